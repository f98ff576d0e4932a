/*
 * Part of the stand-in for the app's backend (see Backend): each user's open cart, the purchase that turns it into
 * an order, the order history and the user's shipping addresses.
 */
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class CartApi {

	static void register(Backend backend) {
		Data data = backend.data;

		backend.on("JsShoppingCart2/temporalPurchaseOrder", a -> {
			Map<String, String> cart = cart(data, a[0]);
			if (cart == null || lines(data, cart).isEmpty()) {
				return arr();
			}
			Map<String, String> user = data.one("users", "idMobileUser", a[0]);
			// The currency is that of the store of the cart's first product.
			Map<String, String> first = data.one("products", "idProduct", lines(data, cart).get(0).get("idProduct"));
			return arr(arr(obj("o__idPurchaseOrder", cart.get("idPurchaseOrder"), "o__date", cart.get("date"),
					"o__idMobileUser", a[0], "o__email", user.get("email"),
					"o__numProducts", String.valueOf(lines(data, cart).size()),
					"numStores", String.valueOf(stores(data, cart)), "subtotal", subtotal(data, cart),
					"o__currency", data.one("stores", "idStore", first.get("idStore")).get("currency"),
					"o__idShippingCity", user.get("idCity"))));
		});

		backend.on("JsShoppingCart2/getOrderDetailProductsList", a -> {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, String> line : data.where("orderLines", "idPurchaseOrder", a[0])) {
				Map<String, String> product = data.one("products", "idProduct", line.get("idProduct"));
				Map<String, String> store = data.one("stores", "idStore", product.get("idStore"));
				rows.add(arr(obj("o__idProduct", product.get("idProduct"),
						"o__idProductCategory", product.get("idProductCategory"), "o__idStore", product.get("idStore"),
						"o__storeName", store.get("name"), "o__productName", product.get("name"),
						"o__productDescription", product.get("description"), "o__imageUrl", product.get("imageUrl"),
						"o__price", line.get("price"), "o__shippingPrice", line.get("shippingPrice"),
						"o__quantity", line.get("quantity"), "o__orderStatus", line.get("orderStatus"))));
			}
			return rows;
		});

		backend.on("JsShoppingCart2/getShippingPrice", a -> {
			double total = 0;
			for (Map<String, String> line : data.where("orderLines", "idPurchaseOrder", a[0])) {
				total += Double.parseDouble(line.get("shippingPrice"));
			}
			return arr(arr(obj("o__shippingTotal", String.format(Locale.US, "%.2f", total))));
		});

		backend.on("JsShoppingCart2/isProductInCart", a -> line(data, cart(data, a[0]), a[1]) == null ? "NotFound" : "Found");

		// Sets the line's quantity, adding the product to the user's cart (opened on the first product) if need be.
		backend.onSigned("JsShoppingCart2/addToCart", a -> {
			Map<String, String> product = data.one("products", "idProduct", a[1]);
			if (product == null) {
				return "Error";
			}
			Map<String, String> cart = cart(data, a[0]);
			if (cart == null) {
				cart = data.insert("orders", Data.row("idMobileUser", a[0], "state", "open", "date", now(),
						"orderStatus", "1"));
			}
			Map<String, String> line = line(data, cart, a[1]);
			if (line != null) {
				line.put("quantity", a[2]);
				return "ProductEdited";
			}
			data.insert("orderLines", Data.row("idPurchaseOrder", cart.get("idPurchaseOrder"), "idProduct", a[1],
					"quantity", a[2], "orderStatus", "1", "price", product.get("price"),
					"shippingPrice", product.get("shippingPrice")));
			return "ProductAdded";
		});

		backend.onSigned("JsShoppingCart2/removeFromCart", a -> {
			Map<String, String> line = line(data, cart(data, a[0]), a[1]);
			if (line == null) {
				return "NotFound";
			}
			data.delete("orderLines", line);
			return "Deleted";
		});

		backend.onSigned("JsShoppingCart2/emptyCart", a -> {
			Map<String, String> cart = cart(data, a[0]);
			if (cart == null) {
				return "NotFound";
			}
			for (Map<String, String> line : lines(data, cart)) {
				data.delete("orderLines", line);
			}
			data.delete("orders", cart);
			return "Deleted";
		});

		backend.onSigned("JsShoppingCart2/purchaseShoppingCart", a -> {
			Map<String, String> order = data.one("orders", "idPurchaseOrder", a[0]);
			if (order == null || !"open".equals(order.get("state")) || lines(data, order).isEmpty()) {
				return "Error";
			}
			order.put("state", "purchased");
			order.put("date", now());
			order.put("idShipping", a[1]);
			return "Purchased";
		});

		backend.on("JsShoppingCart2/purchaseOrderList", a -> {
			List<Object> rows = new ArrayList<Object>();
			Map<String, String> user = data.one("users", "idMobileUser", a[0]);
			for (Map<String, String> order : data.where("orders", "idMobileUser", a[0])) {
				if ("purchased".equals(order.get("state"))) {
					Map<String, String> address = data.one("shipping", "idShipping", order.get("idShipping"));
					rows.add(arr(obj("o__idPurchaseOrder", order.get("idPurchaseOrder"),
							"o__addressName", address == null ? "" : address.get("name"),
							"subtotal", subtotal(data, order), "o__date", order.get("date"),
							"o__numProducts", String.valueOf(lines(data, order).size()),
							"numStores", String.valueOf(stores(data, order)), "orderStatus", order.get("orderStatus"),
							"o__email", user.get("email"))));
				}
			}
			return rows;
		});

		backend.on("JsConfiguration2/shippingList", a -> {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, String> address : data.where("shipping", "idMobileUser", a[0])) {
				Map<String, String> city = data.one("cities", "idCity", address.get("idCity"));
				rows.add(obj("Shipping", obj("idShipping", address.get("idShipping"), "name", address.get("name"),
						"address", address.get("address"), "number", address.get("number"), "phone", address.get("phone"),
						"latitude", address.get("latitude"), "longitude", address.get("longitude"),
						"aditional", address.get("aditional"), "area", address.get("area"),
						"preferred", address.get("preferred")),
						"City", obj("cityName", city == null ? "" : city.get("name"))));
			}
			return obj("shipping", rows);
		});

		backend.onSigned("JsConfiguration2/addShipping", a -> {
			Map<String, String> address = data.insert("shipping", Data.row("idMobileUser", a[0]));
			fill(data, address, a, 1);
			return "Added/" + address.get("idShipping");
		});

		backend.onSigned("JsConfiguration2/editShipping", a -> {
			Map<String, String> address = data.one("shipping", "idShipping", a[0]);
			if (address == null || !address.get("idMobileUser").equals(a[1])) {
				return "Error/" + a[0];
			}
			fill(data, address, a, 2);
			return "Edited/" + a[0];
		});

		backend.on("JsConfiguration2/removeShipping", a -> {
			Map<String, String> address = data.one("shipping", "idShipping", a[0]);
			if (address == null) {
				return "NotFound";
			}
			data.delete("shipping", address);
			return "Removed";
		});
	}

	/** The address's fields from the segments name, address, number, area, additional (Base64), phone, preferred,
	 *  city, latitude, longitude; a preferred address takes the star from the user's others. */
	private static void fill(Data data, Map<String, String> address, String[] a, int from) {
		String[] names = {"name", "address", "number", "area", "aditional"};
		for (int i = 0; i < names.length; i++) {
			address.put(names[i], Backend.decode(a[from + i]));
		}
		address.put("phone", a[from + 5]);
		address.put("preferred", a[from + 6]);
		address.put("idCity", a[from + 7]);
		address.put("latitude", a[from + 8]);
		address.put("longitude", a[from + 9]);
		if ("1".equals(a[from + 6])) {
			for (Map<String, String> other : data.where("shipping", "idMobileUser", address.get("idMobileUser"))) {
				if (other != address) {
					other.put("preferred", "0");
				}
			}
		}
	}

	/** The user's open order, or null. */
	static Map<String, String> cart(Data data, String idMobileUser) {
		for (Map<String, String> order : data.where("orders", "idMobileUser", idMobileUser)) {
			if ("open".equals(order.get("state"))) {
				return order;
			}
		}
		return null;
	}

	private static List<Map<String, String>> lines(Data data, Map<String, String> order) {
		return data.where("orderLines", "idPurchaseOrder", order.get("idPurchaseOrder"));
	}

	private static Map<String, String> line(Data data, Map<String, String> order, String idProduct) {
		if (order != null) {
			for (Map<String, String> line : lines(data, order)) {
				if (line.get("idProduct").equals(idProduct)) {
					return line;
				}
			}
		}
		return null;
	}

	/** What the order's products cost, without shipping. */
	private static String subtotal(Data data, Map<String, String> order) {
		double subtotal = 0;
		for (Map<String, String> line : lines(data, order)) {
			subtotal += Math.max(0, Double.parseDouble(line.get("price"))) * Integer.parseInt(line.get("quantity"));
		}
		return String.format(Locale.US, "%.2f", subtotal);
	}

	private static int stores(Data data, Map<String, String> order) {
		Set<String> stores = new HashSet<String>();
		for (Map<String, String> line : lines(data, order)) {
			stores.add(data.one("products", "idProduct", line.get("idProduct")).get("idStore"));
		}
		return stores.size();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
