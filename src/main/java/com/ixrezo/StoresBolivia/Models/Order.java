/*
 * A value holder set once in the constructor: only getters are exposed, so an Order never changes
 * after creation.
 */
package com.ixrezo.StoresBolivia.Models;

/**
 * One past order as MyOrderAdapter shows it: its code, its price in Bs and its date, kept as
 * received.
 */
public class Order {

	private String code;
	private double price;
	private String date;

	public Order(String code, double price, String date) {
		this.code = code;
		this.price = price;
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public double getPrice() {
		return price;
	}

	public String getDate() {
		return date;
	}
}
