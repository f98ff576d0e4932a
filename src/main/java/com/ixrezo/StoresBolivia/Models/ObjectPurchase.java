/*
 * Empty base class that InformationPurchaseOrder extends; it has no fields or methods.
 */
package com.ixrezo.StoresBolivia.Models;

public class ObjectPurchase {
	
}
