/*
 * Part of the stand-in for the app's backend (see Backend): cities, store categories, stores, products and their
 * pictures, offers, ads, highlighted stores, recently viewed products, the map's stores and the searches.
 */
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class CatalogApi {

	static void register(Backend backend) {
		Data data = backend.data;

		backend.on("JsCities2/getCities", a -> cities(data));
		backend.on("JsCities2/getCitiesForShipping", a -> cities(data));

		backend.on("JsStoreCategories2/getStoreCategories", a -> {
			List<Object> categories = new ArrayList<Object>();
			for (Map<String, String> category : data.where("storeCategories", "idCity", a[0])) {
				String id = category.get("idStoreCategory");
				categories.add(obj("StoreCategory", obj("idStoreCategory", id, "name", category.get("name")),
						"0", obj("totalStores", String.valueOf(data.where("stores", "idStoreCategory", id).size()))));
			}
			return obj("categories", categories);
		});

		backend.on("JsStores2/getStoresByCategory", a -> {
			List<Object> stores = new ArrayList<Object>();
			for (Map<String, String> store : data.where("stores", "idStoreCategory", a[0])) {
				stores.add(arr(storeRow(data, store, "__supportsDelivery")));
			}
			return obj("stores", stores);
		});

		backend.on("JsStores2/highlightedStores", a -> {
			List<Object> stores = new ArrayList<Object>();
			for (Map<String, String> store : data.where("stores", "idCity", a[0])) {
				if ("1".equals(store.get("highlighted"))) {
					stores.add(arr(storeRow(data, store, "__supportsDelivery")));
				}
			}
			return obj("highlighted", stores);
		});

		backend.on("JsStores2/getPictures", a -> {
			List<Object> pictures = new ArrayList<Object>();
			for (Map<String, String> picture : data.where("storePictures", "idStore", a[0])) {
				pictures.add(obj("StorePicture", obj("picture", picture.get("picture"))));
			}
			return obj("pictures", pictures);
		});

		backend.on("JsStores2/getStoresByCity", a -> {
			List<Object> stores = new ArrayList<Object>();
			for (Map<String, String> store : data.where("stores", "idCity", a[0])) {
				double[] range = priceRange(data, store);
				stores.add(obj("Store", obj("idStore", store.get("idStore"), "latitude", store.get("latitude"),
						"longitude", store.get("longitude"), "name", store.get("name"), "address", store.get("address"),
						"phone", store.get("phone"), "cellPhone", store.get("cellPhone"),
						"description", store.get("description"), "whoWeAre", store.get("whoWeAre")),
						"0", obj("__totalProducts", String.valueOf(productsOf(data, store).size()),
						"__maxPrice", String.valueOf(range[1]), "__minPrice", String.valueOf(range[0]),
						"__imageUrl", store.get("imageUrl"), "__currency", store.get("currency"),
						"__supportsDelivery", store.get("supportsDelivery"),
						"__attentionSchedule", store.get("attentionSchedule"))));
			}
			return obj("stores", stores);
		});

		backend.on("JsProductCategories2/getProductCategories", a -> {
			List<Object> categories = new ArrayList<Object>();
			for (Map<String, String> category : data.where("productCategories", "idStore", a[0])) {
				String id = category.get("idProductCategory");
				String count = String.valueOf(data.where("products", "idProductCategory", id).size());
				categories.add(obj("ProductCategory", obj("idProductCategory", id, "name", category.get("name"),
						"idStore", category.get("idStore"), "numProduct", count), "0", obj("totalProducts", count)));
			}
			return obj("categories", categories);
		});

		backend.on("JsOffers2/getOffers", a -> {
			List<Object> offers = new ArrayList<Object>();
			for (Map<String, String> product : data.where("products", "idStore", a[0])) {
				if (!product.get("offerPrice").isEmpty()) {
					Map<String, String> store = data.one("stores", "idStore", product.get("idStore"));
					offers.add(arr(obj("o__idProduct", product.get("idProduct"), "o__productName", product.get("name"),
							"o__idStore", product.get("idStore"), "o__idProductCategory", product.get("idProductCategory"),
							"o__productDescription", product.get("description"), "o__price", product.get("price"),
							"o__shippingPrice", product.get("shippingPrice"), "o__productImageUrl", product.get("imageUrl"),
							"o__offerPrice", product.get("offerPrice"), "o__storeName", store.get("name"),
							"__currency", store.get("currency"))));
				}
			}
			return offers;
		});

		backend.on("JsProducts2/getProductsPaginate", a -> {
			List<Map<String, String>> products = page(data.where("products", "idProductCategory", a[0]), a[1], a[2]);
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, String> product : products) {
				rows.add(obj("Product", obj("idProduct", product.get("idProduct"), "name", product.get("name"),
						"description", product.get("description"), "price", product.get("price"),
						"shippingPrice", product.get("shippingPrice")),
						"0", obj("imageUrl", product.get("imageUrl"), "offerPrice", offer(product))));
			}
			return obj("products", rows);
		});

		backend.on("JsProducts2/getAllPictures", a -> {
			List<Object> pictures = new ArrayList<Object>();
			for (Map<String, String> picture : data.where("productPictures", "idProduct", a[0])) {
				pictures.add(obj("ProductPicture", obj("picture", picture.get("picture"))));
			}
			return obj("pictures", pictures);
		});

		backend.on("JsProducts2/recentlyVisited", a -> {
			List<Map<String, String>> visits = new ArrayList<Map<String, String>>(data.where("visits", "idMobileUser", a[1]));
			Collections.reverse(visits);
			List<String> seen = new ArrayList<String>();
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, String> visit : visits) {
				Map<String, String> product = data.one("products", "idProduct", visit.get("idProduct"));
				if (product == null || seen.contains(product.get("idProduct"))) {
					continue;
				}
				Map<String, String> store = data.one("stores", "idStore", product.get("idStore"));
				if (!store.get("idCity").equals(a[0])) {
					continue;
				}
				seen.add(product.get("idProduct"));
				rows.add(obj("Product", obj("idProduct", product.get("idProduct"), "idStore", product.get("idStore"),
						"price", product.get("price"), "shippingPrice", product.get("shippingPrice"),
						"description", product.get("description"), "name", product.get("name")),
						"0", obj("imageUrl", product.get("imageUrl"), "offerPrice", offer(product)),
						"Store", obj("supportsDelivery", store.get("supportsDelivery"))));
			}
			return obj("products", rows);
		});

		backend.on("JsProducts2/productVisited", a -> {
			data.insert("visits", Data.row("idMobileUser", a[1], "idProduct", a[0]));
			return "Reg";
		});

		backend.on("JsAdvertising2/getAdsForBanner", a -> {
			List<Object> ads = new ArrayList<Object>();
			for (Map<String, String> ad : data.where("ads", "idCity", a[1])) {
				ads.add(obj("Advertising", advertising(ad), "0", obj()));
			}
			return obj("ads", ads);
		});

		backend.on("JsAdvertising2/getAddForConfirmView", a -> {
			List<Map<String, String>> ads = data.where("ads", "idCity", a[1]);
			return ads.isEmpty() ? obj() : obj("ads", obj("Advertising", advertising(ads.get(0))));
		});

		backend.on("JsStores2/searchAllStores", a -> {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, String> store : page(search(data, "stores", a), a[4], a[5])) {
				double[] range = priceRange(data, store);
				rows.add(obj("Store", obj("idStore", store.get("idStore"), "latitude", store.get("latitude"),
						"longitude", store.get("longitude"), "storeName", store.get("name"),
						"storeAddress", store.get("address"), "storePhone", store.get("phone"),
						"storeCellPhone", store.get("cellPhone"), "description", store.get("description"),
						"whoWeAre", store.get("whoWeAre")),
						"0", obj("__totalProducts", String.valueOf(productsOf(data, store).size()),
						"__maxPrice", String.valueOf(range[1]), "__minPrice", String.valueOf(range[0]),
						"__currency", store.get("currency"), "picture", store.get("imageUrl"),
						"__supportsDelivery", store.get("supportsDelivery"),
						"__attentionSchedule", store.get("attentionSchedule"))));
			}
			return obj("stores", rows);
		});

		backend.on("JsStores2/searchAllProducts", a -> {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, String> product : page(search(data, "products", a), a[4], a[5])) {
				Map<String, String> store = data.one("stores", "idStore", product.get("idStore"));
				rows.add(obj("Product", obj("idProduct", product.get("idProduct"), "productName", product.get("name"),
						"description", product.get("description"), "price", product.get("price"),
						"shippingPrice", product.get("shippingPrice")),
						"0", obj("offerPrice", offer(product), "picture", product.get("imageUrl")),
						"Store", obj("storeName", store.get("name"), "latitude", store.get("latitude"),
						"longitude", store.get("longitude"), "supportsDelivery", store.get("supportsDelivery"))));
			}
			return obj("products", rows);
		});
	}

	private static Object cities(Data data) {
		List<Object> cities = new ArrayList<Object>();
		for (Map<String, String> city : data.rows("cities")) {
			cities.add(obj("City", obj("idCity", city.get("idCity"), "name", city.get("name"),
					"latitude", city.get("latitude"), "longitude", city.get("longitude"))));
		}
		return obj("cities", cities);
	}

	/** A store as the "__" lists carry it; the favourites list names its delivery field o__supportsDelivery. */
	static Map<String, Object> storeRow(Data data, Map<String, String> store, String deliveryKey) {
		double[] range = priceRange(data, store);
		return obj("__idStore", store.get("idStore"), "__totalProducts", String.valueOf(productsOf(data, store).size()),
				"__latitude", store.get("latitude"), "__longitude", store.get("longitude"),
				"__maxPrice", String.valueOf(range[1]), "__minPrice", String.valueOf(range[0]),
				"__name", store.get("name"), "__address", store.get("address"), "__phone", store.get("phone"),
				"__cellPhone", store.get("cellPhone"), "__description", store.get("description"),
				"__whoWeAre", store.get("whoWeAre"), "__imageUrl", store.get("imageUrl"),
				deliveryKey, store.get("supportsDelivery"), "__attentionSchedule", store.get("attentionSchedule"),
				"__currency", store.get("currency"));
	}

	static List<Map<String, String>> productsOf(Data data, Map<String, String> store) {
		return data.where("products", "idStore", store.get("idStore"));
	}

	/** The lowest and highest price of the store's priced products. */
	private static double[] priceRange(Data data, Map<String, String> store) {
		double min = 0;
		double max = 0;
		for (Map<String, String> product : productsOf(data, store)) {
			double price = Double.parseDouble(product.get("price"));
			if (price > 0) {
				min = min == 0 ? price : Math.min(min, price);
				max = Math.max(max, price);
			}
		}
		return new double[] {min, max};
	}

	/** The offer price, or JSON null where there is no offer. */
	static String offer(Map<String, String> product) {
		return product.get("offerPrice").isEmpty() ? null : product.get("offerPrice");
	}

	private static Map<String, Object> advertising(Map<String, String> ad) {
		return obj("idAdvertising", ad.get("idAdvertising"), "imageUrl", ad.get("imageUrl"),
				"bigImageUrl", ad.get("bigImageUrl").isEmpty() ? null : ad.get("bigImageUrl"),
				"videoUrl", ad.get("videoUrl").isEmpty() ? null : ad.get("videoUrl"));
	}

	/** Page number (from 0) of the given size. */
	static <T> List<T> page(List<T> all, String number, String size) {
		int from = Integer.parseInt(number) * Integer.parseInt(size);
		int to = Math.min(all.size(), from + Integer.parseInt(size));
		return from >= to ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, to));
	}

	/**
	 * Stores or products of the city whose name or description holds the text (segments: city, Base64 text,
	 * latitude, longitude), nearest first when a position is given.
	 */
	private static List<Map<String, String>> search(Data data, String table, String[] a) {
		String text = a[1].isEmpty() ? "" : Backend.decode(a[1]).trim().toLowerCase();
		final double latitude = Double.parseDouble(a[2]);
		final double longitude = Double.parseDouble(a[3]);
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : data.rows(table)) {
			Map<String, String> store = "stores".equals(table) ? row : data.one("stores", "idStore", row.get("idStore"));
			String words = (row.get("name") + " " + row.get("description")).toLowerCase();
			if (store.get("idCity").equals(a[0]) && words.contains(text)) {
				found.add(row);
			}
		}
		if (latitude != 0 || longitude != 0) {
			Collections.sort(found, Comparator.comparingDouble(row -> {
				Map<String, String> store = "stores".equals(table) ? row : data.one("stores", "idStore", row.get("idStore"));
				double dLat = Double.parseDouble(store.get("latitude")) - latitude;
				double dLng = Double.parseDouble(store.get("longitude")) - longitude;
				return dLat * dLat + dLng * dLng;
			}));
		}
		return found;
	}
}
