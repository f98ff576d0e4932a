/*
 * Part of the stand-in for the app's backend (see Backend): ratings and favourite stores, kept per user.
 */
package backend;

import static backend.Json.arr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class StoreApi {

	static void register(Backend backend) {
		Data data = backend.data;

		// "<average of the users' rates>/<YES if this user may still rate, else NO>"
		backend.on("JsStores2/getRate", a -> {
			double sum = 0;
			String mayRate = "YES";
			List<Map<String, String>> rates = data.where("ratings", "idStore", a[0]);
			for (Map<String, String> rate : rates) {
				sum += Integer.parseInt(rate.get("rate"));
				if (rate.get("idMobileUser").equals(a[1])) {
					mayRate = "NO";
				}
			}
			return (rates.isEmpty() ? 0 : sum / rates.size()) + "/" + mayRate;
		});

		backend.on("JsStores2/rate", a -> {
			for (Map<String, String> rate : data.where("ratings", "idStore", a[1])) {
				if (rate.get("idMobileUser").equals(a[0])) {
					rate.put("rate", a[2]);
					return "OK";
				}
			}
			data.insert("ratings", Data.row("idStore", a[1], "idMobileUser", a[0], "rate", a[2]));
			return "OK";
		});

		backend.onSigned("JsFavorites2/addFavorite", a -> {
			if (favorite(data, a[0], a[1]) == null) {
				data.insert("favorites", Data.row("idMobileUser", a[0], "idStore", a[1]));
			}
			return "OK";
		});

		backend.onSigned("JsFavorites2/removeFavorite", a -> {
			Map<String, String> favorite = favorite(data, a[0], a[1]);
			if (favorite == null) {
				return "NotFound";
			}
			data.delete("favorites", favorite);
			return "Deleted";
		});

		backend.on("JsFavorites2/favoriteList", a -> {
			List<Object> stores = new ArrayList<Object>();
			for (Map<String, String> favorite : data.where("favorites", "idMobileUser", a[0])) {
				Map<String, String> store = data.one("stores", "idStore", favorite.get("idStore"));
				if (store.get("idCity").equals(a[1])) {
					stores.add(arr(CatalogApi.storeRow(data, store, "o__supportsDelivery")));
				}
			}
			return stores;
		});
	}

	private static Map<String, String> favorite(Data data, String idMobileUser, String idStore) {
		for (Map<String, String> favorite : data.where("favorites", "idMobileUser", idMobileUser)) {
			if (favorite.get("idStore").equals(idStore)) {
				return favorite;
			}
		}
		return null;
	}
}
