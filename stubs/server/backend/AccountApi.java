/*
 * Part of the stand-in for the app's backend (see Backend): users, their sign-in and status, passwords and profiles.
 * The app sends e-mails, passwords and texts as Base64; the users' passwords are kept as typed.
 */
package backend;

import java.util.Map;

class AccountApi {

	static void register(Backend backend) {
		Data data = backend.data;

		// "<Status>/<idMobileUser>": OK, Pending or Blocked for the right password, Error otherwise.
		backend.onSigned("JsMobileUser2/signIn", a -> {
			Map<String, String> user = data.one("users", "email", Backend.decode(a[0]));
			if (user == null || !user.get("password").equals(Backend.decode(a[1]))) {
				return "Error/-1";
			}
			return user.get("status") + "/" + user.get("idMobileUser");
		});

		// Segments: name, address, invoice name, nit, phone, cell, e-mail, city name, 2, gender, birthday, 1, password.
		backend.onSigned("JsMobileUser2/addAccountRequest", a -> {
			String email = Backend.decode(a[6]);
			Map<String, String> user = data.one("users", "email", email);
			if (user != null) {
				return user.get("status") + "/" + user.get("idMobileUser");
			}
			user = data.insert("users", Data.row("email", email, "password", Backend.decode(a[12]), "status", "OK",
					"fullName", Backend.decode(a[0]), "address", Backend.decode(a[1]),
					"invoiceName", Backend.decode(a[2]), "nit", a[3], "phone", a[4], "cellPhone", a[5],
					"idCity", cityId(data, Backend.decode(a[7])), "gender", a[9], "birthday", a[10],
					"typeAccount", "1"));
			return "Added/" + user.get("idMobileUser");
		});

		backend.on("JsMobileUser2/forgotMyPassword", a -> {
			Map<String, String> user = data.one("users", "email", Backend.decode(a[0]));
			return user == null ? "NotUser" : user.get("status");
		});

		backend.onSigned("JsMobileUser2/changePassword", a -> {
			Map<String, String> user = data.one("users", "idMobileUser", a[0]);
			if (user == null || !user.get("password").equals(Backend.decode(a[1]))) {
				return "wrongPassword";
			}
			user.put("password", Backend.decode(a[2]));
			return "OK";
		});

		// Segments: id, full name, address, invoice name, gender, birthday, account type, nit, phone, cell, e-mail,
		// city name, 1. An empty field arrives as "+".
		backend.onSigned("JsConfiguration2/saveConfiguration", a -> {
			Map<String, String> user = data.one("users", "idMobileUser", a[0]);
			if (user == null) {
				return "Error";
			}
			user.put("fullName", text(a[1]));
			user.put("address", text(a[2]));
			user.put("invoiceName", text(a[3]));
			user.put("gender", a[4]);
			user.put("birthday", a[5]);
			user.put("typeAccount", a[6]);
			user.put("nit", plain(a[7]));
			user.put("phone", plain(a[8]));
			user.put("cellPhone", plain(a[9]));
			user.put("email", text(a[10]));
			user.put("idCity", cityId(data, text(a[11]).trim()));
			return "Saved/" + a[0];
		});

		backend.on("JsConfiguration2/getServerTime", a -> String.valueOf(System.currentTimeMillis() / 1000));

		// Segments: social network, Facebook id, name, e-mail, gender, birthday (MM/DD/YYYY); "+" where there is none.
		// "OK/<id>" for a Facebook user seen before, "Added/<id>" for a new one.
		backend.onSigned("JsMobileUser2/registerSocialUser", a -> {
			String idFacebook = Backend.decode(a[1]);
			Map<String, String> user = data.one("users", "idFacebook", idFacebook);
			if (user != null) {
				return user.get("status") + "/" + user.get("idMobileUser");
			}
			String[] birthday = text(a[5]).split("/");
			user = data.insert("users", Data.row("idFacebook", idFacebook, "fullName", text(a[2]),
					"email", text(a[3]).trim(), "gender", plain(a[4]), "status", "OK", "typeAccount", a[0],
					"birthday", birthday.length == 3 ? birthday[2] + "-" + Integer.parseInt(birthday[0]) + "-"
							+ Integer.parseInt(birthday[1]) : ""));
			return "Added/" + user.get("idMobileUser");
		});

		backend.on("JsConfiguration2/getConfiguration", a -> {
			Map<String, String> user = data.one("users", "idMobileUser", a[0]);
			if (user == null) {
				return Json.obj();
			}
			Map<String, String> city = data.one("cities", "idCity", user.get("idCity"));
			return Json.obj("MobileUser", Json.obj("idMobileUser", user.get("idMobileUser"),
					"fullName", user.get("fullName"), "email", user.get("email"), "birthday", user.get("birthday"),
					"gender", user.get("gender"), "typeAccount", user.get("typeAccount")),
					"configuration", Json.obj("address", user.get("address"), "idCity", user.get("idCity"),
					"cityName", city == null ? "" : city.get("name"), "invoiceName", user.get("invoiceName"),
					"nit", user.get("nit"), "phone", user.get("phone"), "cellPhone", user.get("cellPhone"),
					"shippingAddress", "", "shippingPhone", "", "idShippingCity", null, "shippingObservation", ""));
		});
	}

	private static String text(String base64) {
		return "+".equals(base64) ? "" : Backend.decode(base64);
	}

	private static String plain(String segment) {
		return "+".equals(segment) ? "" : segment;
	}

	/** The id of the city with that name, or "" when there is none. */
	static String cityId(Data data, String name) {
		Map<String, String> city = data.one("cities", "name", name);
		return city == null ? "" : city.get("idCity");
	}
}
