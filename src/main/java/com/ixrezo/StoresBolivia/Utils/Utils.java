/*
 * Every network call goes through fetchStringFromWS, which the JSON helpers and the signed calls
 * build on. registerNewUser builds a path of encoded segments and ends it with a server timestamp,
 * which is the local clock plus the delta that calculateServerTimeDelta learnt, so that call
 * should come first. It then signs the path without the host, appends the signature and prepends
 * SERVER_URL. Results are kept in the preferences file named by config_access_key, read through
 * appContext, so appContext must be set before registerNewUser or syncUserConfiguration can store
 * anything. logout clears the same keys through the context it is given. The remaining statics are
 * values one screen sets and another reads.
 */
package com.ixrezo.StoresBolivia.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.util.Base64;

import com.facebook.Session;
import com.google.android.gms.maps.model.LatLng;
import com.ixrezo.StoresBolivia.PersonalInfoActivity;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.SignAndCreateAccount;
import com.ixrezo.StoresBolivia.Models.City;
import com.ixrezo.StoresBolivia.Models.ShippingAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers and state of the whole app: the web service calls, the signing of the signed
 * calls, the server clock, the Facebook user's registration and profile sync, the logout, and the
 * flags the screens hand to each other. Everything is static.
 */
public class Utils {

    /**
     * Application context, set by the screens in onResume. The helpers below read the
     * preferences through it.
     */
    public static Context appContext;

    /** Key of the HMAC-SHA256 signature of the signed calls; the server checks with the same key. */
    public static final String HMAC_KEY = "StoresBolivia-ws-signing-key";

    /**
     * Each path below is appended to this base; the register and configuration paths end in "/" so
     * the next segment follows directly.
     */
    private static final String SERVER_URL = "http://www.shopnet.example/admin";
    private static final String SERVER_TIME_URL = "/JsConfiguration2/getServerTime";
    private static final String REGISTER_SOCIAL_USER_URL = "/JsMobileUser2/registerSocialUser/";
    private static final String GET_CONFIGURATION_URL = "/JsConfiguration2/getConfiguration/";

    /**
     * Keys in the config_access_key preferences file; logout removes all five.
     */
    private static final String ID_MOBILE_USER_KEY = "ID_MOBILE_USER_KEY";
    private static final String IS_LOGGED_IN_KEY = "IS_LOGGED_IN_KEY";
    private static final String IS_LOGGED_WITH_FACEBOOK = "IS_LOGGED_WITH_FACEBOOK";
    private static final String PASSWORD_USER = "PASSWORD_USER";
    private static final String ID_SHIPPING_ADDRESS = "ID_SHIPPING_ADDRESS";

    /**
     * Milliseconds. The read timeout bounds each wait for data, not the whole body.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /** Seconds to add to the local clock to get the server's, learnt by calculateServerTimeDelta. */
    private static volatile long serverTimeDelta = 0;

    /**
     * Only generateNumber draws from it, inside a synchronized block on this same object.
     */
    private static final Random random = new Random();
    /** Keys of the summary rows; negative, so they never equal a product id. */
    private static final AtomicInteger sumarizeKey = new AtomicInteger(0);

    /**
     * Volatile, so a value written on one thread is read fresh on another. Only logout resets any
     * of them, and only login, loginWithFacebook and shippingAddress.
     */
    private static volatile boolean login = false;
    private static volatile boolean loginWithFacebook = false;
    private static volatile boolean enableButton = false;
    private static volatile boolean enterConfiguration = false;
    private static volatile boolean showCheckBox = false;
    private static volatile boolean bougthCart = false;
    private static volatile boolean filterByRestaurante = false;
    private static volatile String path_video = null;
    private static volatile String cityNameConfiguration = "";
    private static volatile ShippingAddress shippingAddress = null;
    private static FragmentManager fragmentManager = null;

    /**
     * GETs the URL and answers its body as UTF-8 text, trimmed; null when the call fails or the
     * server answers anything but 200.
     */
    public static String fetchStringFromWS(String url) {
        HttpURLConnection connection = null;
        try {
            // openConnection does not connect yet; the request is sent when getResponseCode asks
            // for the status.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Any other status, even another 2xx such as 204, gives null, so callers see it as a
            // plain failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The whole body is gathered in memory in 4 KB chunks, with no size limit.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                // The trim lets callers such as parseLong and split("/") work on a body that ends
                // in a newline.
                return new String(body.toByteArray(), "UTF-8").trim();
            } finally {
                // This inner finally runs before the outer one, so the stream is closed before the
                // connection is dropped.
                in.close();
            }
        } catch (Exception e) {
            // A malformed URL, a timeout and an I/O error all end here, so callers cannot tell
            // them from a non-200 answer.
            return null;
        } finally {
            // connection stays null only when the URL could not be built or opened.
            if (connection != null)
                connection.disconnect();
        }
    }

    /** The body of the URL parsed as a JSON object; null on failure or when it isn't one. */
    public static JSONObject fetchJSONObjectFromWS(String url) {
        String response = fetchStringFromWS(url);
        if (response == null)
            return null;
        try {
            // A body that is a JSON array or plain text fails here and also gives null, as a
            // network failure does.
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The body of the URL parsed as a JSON array; null on failure or when it isn't one. */
    public static JSONArray fetchJSONArrayFromWS(String url) {
        String response = fetchStringFromWS(url);
        if (response == null)
            return null;
        try {
            // Likewise, a JSON object or plain text body gives null here.
            return new JSONArray(response);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * HMAC-SHA256 of the path (from "/Js..." up to the timestamp, no host) with HMAC_KEY, in
     * URL-safe Base64 without padding or line breaks, so it can be the last path segment.
     */
    public static String calculateHMACSignature(String path) {
        try {
            // A new Mac on each call, so concurrent callers share no Mac state.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HMAC_KEY.getBytes("UTF-8"), "HmacSHA256"));
            byte[] signature = mac.doFinal(path.getBytes("UTF-8"));
            // URL_SAFE swaps '+' and '/' for '-' and '_', so the signature adds no path separator.
            // The 32-byte digest becomes 43 characters once the padding is dropped.
            return Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (GeneralSecurityException e) {
            // Every Java platform has HmacSHA256.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support.
            throw new IllegalStateException(e);
        }
    }

    /** The server's clock in epoch seconds: the local clock plus the learnt delta. */
    public static long getCurrentServerTimestamp() {
        // The integer division drops milliseconds. The delta is 0 until calculateServerTimeDelta
        // succeeds, so until then this is just the local clock in seconds.
        return System.currentTimeMillis() / 1000 + serverTimeDelta;
    }

    /**
     * Asks the server for its clock (epoch seconds as text) and keeps the difference to the local
     * clock for getCurrentServerTimestamp. A failed call keeps the previous delta; an interrupted
     * thread makes no call.
     */
    public static void calculateServerTimeDelta() {
        // isInterrupted leaves the flag set, so the caller can still see it afterwards.
        if (Thread.currentThread().isInterrupted())
            return;
        // The clock readings bracket the call so that its midpoint can be used below.
        long before = System.currentTimeMillis();
        String response = fetchStringFromWS(SERVER_URL + SERVER_TIME_URL);
        long after = System.currentTimeMillis();
        // No answer: the previous delta, possibly still 0, stays.
        if (response == null)
            return;
        try {
            // With before = 10000 ms, after = 12000 ms and a body of "15", the midpoint is 22000 /
            // 2000 = 11 s and the delta 4. A later getCurrentServerTimestamp at local second 20
            // then answers 24.
            long serverSeconds = Long.parseLong(response);
            // The server read its clock somewhere during the call: its middle is the best guess.
            serverTimeDelta = serverSeconds - (before + after) / 2000;
        } catch (NumberFormatException e) {
            // Not a clock: the previous delta stays.
        }
    }

    /**
     * Registers the user of a social network (1 = Facebook) with the server, or finds the one
     * already registered. The answer is "Status/idMobileUser": "Added" is a new user (0), "OK" one
     * registered before (1); for both the id is stored as ID_MOBILE_USER_KEY and the login marked
     * as a Facebook one. Anything else, or no answer, is an error (-1).
     */
    public static int registerNewUser(int idSocialNetwork, String idFacebook, String fullName, String email,
                                      String gender, String birthday) {
        // The path is built without the host first, because the signature covers only the path.
        StringBuilder urlBuilder = new StringBuilder();
        // Segment order: network, id, name, email, gender, birthday, timestamp. A missing email
        // becomes "+" and a female gender "F", as in
        // ".../1/<id>/<name>/+/F/<birthday>/<timestamp>".
        urlBuilder.append(REGISTER_SOCIAL_USER_URL)
                .append(idSocialNetwork).append("/")
                .append(encodeSegment(idFacebook)).append("/")
                .append(encodeSegment(fullName)).append("/")
                .append(encodeSegment(email)).append("/")
                .append(genderSegment(gender)).append("/")
                .append(encodeSegment(birthday)).append("/")
                .append(getCurrentServerTimestamp());

        // The signed text ends at the timestamp. The signature and SERVER_URL are added after it,
        // so neither is part of it.
        String hmacSignature = calculateHMACSignature(urlBuilder.toString());
        urlBuilder.append("/").append(hmacSignature);
        // insert at 0 puts the host in front of the path that was signed.
        urlBuilder.insert(0, SERVER_URL);

        // An unreachable server or a non-200 answer reaches here as null.
        String response = fetchStringFromWS(urlBuilder.toString());
        if (response == null)
            return -1;

        // "Added/57" splits into ["Added", "57"] and gives status 0. An empty body gives [""] and
        // falls to -1 below.
        String[] parts = response.split("/");
        int status;
        if (parts[0].equals("Added"))
            status = 0;
        else if (parts[0].equals("OK"))
            status = 1;
        else
            return -1;
        // Both checks must pass: a bare "OK" or "Added/" gives -1, and so does a missing
        // appContext, even after a good answer.
        if (parts.length < 2 || parts[1].isEmpty() || appContext == null)
            return -1;

        // Both values go in one synchronous commit on the calling thread. IS_LOGGED_IN_KEY and the
        // static flags are not touched here.
        getPreferences().edit()
                .putString(ID_MOBILE_USER_KEY, parts[1])
                .putBoolean(IS_LOGGED_WITH_FACEBOOK, true)
                .commit();
        return status;
    }

    /**
     * Fetches the profile of the stored user and writes it to the preferences that
     * PersonalInfoActivity and ListPurchaseOrder read, with the types they read them.
     *
     * @return 0 OK, -1 no user id stored, -2 the profile could not be had.
     */
    public static int syncUserConfiguration() {
        // A missing context gives -2, the same code as a failed fetch, not -1.
        if (appContext == null)
            return -2;
        SharedPreferences preferences = getPreferences();
        // "-1" is the default for an absent id. "+" is what encodeSegment sends for an empty
        // value, so it also counts as no user.
        String idMobileUser = preferences.getString(ID_MOBILE_USER_KEY, "-1");
        if (idMobileUser.isEmpty() || idMobileUser.equals("-1") || idMobileUser.equals("+"))
            return -1;

        // The id is appended as stored, without encoding.
        JSONObject answer = fetchJSONObjectFromWS(SERVER_URL + GET_CONFIGURATION_URL + idMobileUser);
        if (answer == null)
            return -2;
        // Without the user object nothing is written and the old profile stays.
        JSONObject mobileUser = answer.optJSONObject(PersonalInfoActivity.MOBILE_USER_OBJECT_JSON);
        if (mobileUser == null)
            return -2;
        // A user who never saved a configuration has none yet: every field of it is empty.
        JSONObject configuration = answer.optJSONObject(PersonalInfoActivity.USER_CONFIGURATION_OBJECT_JSON);
        if (configuration == null)
            configuration = new JSONObject();

        // text never answers null, so the comparisons below need no null checks.
        String address = text(configuration, PersonalInfoActivity.ADDRESS_JSON);
        String phone = text(configuration, PersonalInfoActivity.PHONE_JSON);
        String shippingAddress = text(configuration, PersonalInfoActivity.SHIPPING_ADDRESS_JSON);
        // Example: phone P, address A, empty shipping address and shipping phone P give true;
        // shipping address B gives false.
        String shippingPhone = text(configuration, PersonalInfoActivity.SHIPPING_PHONE_JSON);
        // The account's address serves for shipping when no other one was given.
        boolean useAccountInfoForShipping = (shippingAddress.isEmpty() || shippingAddress.equals(address))
                && (shippingPhone.isEmpty() || shippingPhone.equals(phone));
        // A missing or non-numeric account type is -1 and is stored as "1".
        int typeAccount = number(mobileUser, PersonalInfoActivity.TYPE_ACCOUNT_JSON);

        // City ids are stored with putInt and everything else as strings. A missing city id is
        // stored as -1. Keys not listed here, such as IS_USER_CONFIGURED_YET, keep their old
        // values.
        preferences.edit()
                .putString(PersonalInfoActivity.FULL_NAME_MOBILE_USER_KEY, text(mobileUser, PersonalInfoActivity.FULL_NAME_JSON))
                .putString(PersonalInfoActivity.EMAIL_MOBILE_USER_KEY, text(mobileUser, PersonalInfoActivity.EMAIL_JSON))
                .putString(PersonalInfoActivity.BIRTHDAY_KEY, text(mobileUser, PersonalInfoActivity.BIRTHDAY_JSON))
                .putString(PersonalInfoActivity.GENDER_KEY, gender(text(mobileUser, PersonalInfoActivity.GENDER_JSON)))
                .putString(PersonalInfoActivity.TYPE_ACCOUNT, String.valueOf(typeAccount == -1 ? 1 : typeAccount))
                .putString(PersonalInfoActivity.ADDRESS_MOBILE_USER_KEY, address)
                .putInt(PersonalInfoActivity.USER_CITY_ID_KEY, number(configuration, PersonalInfoActivity.CITY_ID_JSON))
                .putString(PersonalInfoActivity.CITY_KEY, text(configuration, PersonalInfoActivity.JSON_CITY_NAME))
                .putString(PersonalInfoActivity.INVOICE_NAME_MOBILE_USER_KEY, text(configuration, PersonalInfoActivity.INVOICE_NAME_JSON))
                .putString(PersonalInfoActivity.NIT_MOBILE_USER_KEY, text(configuration, PersonalInfoActivity.NIT_JSON))
                .putString(PersonalInfoActivity.PHONE_MOBILE_USER_KEY, phone)
                .putString(PersonalInfoActivity.CELL_MOBILE_USER_KEY, text(configuration, PersonalInfoActivity.CELL_PHONE_JSON))
                .putBoolean(PersonalInfoActivity.USE_ACCOUNT_INFO_FOR_SHIPPING_KEY, useAccountInfoForShipping)
                .putString(PersonalInfoActivity.SHIPPING_ADDRESS_KEY, shippingAddress)
                .putInt(PersonalInfoActivity.SHIPPING_CITY_ID_KEY, number(configuration, PersonalInfoActivity.SHIPPING_CITY_ID_JSON))
                .putString(PersonalInfoActivity.SHIPPING_PHONE_KEY, shippingPhone)
                .putString(PersonalInfoActivity.SHIPPING_OBS_KEY, text(configuration, PersonalInfoActivity.SHIPPING_OBSERVATION_JSON))
                .commit();
        return 0;
    }

    /**
     * Forgets the signed-in user (login flags, id, password and profile), closes the Facebook
     * session if one is open, and goes back to the start screen as a new task.
     */
    public static void logout(Context context) {
        // Uses the given context rather than appContext, so it also works when appContext was
        // never set; it is the same preferences file getPreferences opens.
        context.getSharedPreferences(context.getString(R.string.config_access_key), Context.MODE_PRIVATE).edit()
                .remove(IS_LOGGED_IN_KEY)
                .remove(IS_LOGGED_WITH_FACEBOOK)
                .remove(ID_MOBILE_USER_KEY)
                .remove(PASSWORD_USER)
                .remove(ID_SHIPPING_ADDRESS)
                .remove(PersonalInfoActivity.IS_USER_CONFIGURED_YET)
                .remove(PersonalInfoActivity.FULL_NAME_MOBILE_USER_KEY)
                .remove(PersonalInfoActivity.EMAIL_MOBILE_USER_KEY)
                .remove(PersonalInfoActivity.BIRTHDAY_KEY)
                .remove(PersonalInfoActivity.GENDER_KEY)
                .remove(PersonalInfoActivity.TYPE_ACCOUNT)
                .remove(PersonalInfoActivity.ADDRESS_MOBILE_USER_KEY)
                .remove(PersonalInfoActivity.USER_CITY_ID_KEY)
                .remove(PersonalInfoActivity.CITY_KEY)
                .remove(PersonalInfoActivity.INVOICE_NAME_MOBILE_USER_KEY)
                .remove(PersonalInfoActivity.NIT_MOBILE_USER_KEY)
                .remove(PersonalInfoActivity.PHONE_MOBILE_USER_KEY)
                .remove(PersonalInfoActivity.CELL_MOBILE_USER_KEY)
                .remove(PersonalInfoActivity.USE_ACCOUNT_INFO_FOR_SHIPPING_KEY)
                .remove(PersonalInfoActivity.SHIPPING_ADDRESS_KEY)
                .remove(PersonalInfoActivity.SHIPPING_CITY_ID_KEY)
                .remove(PersonalInfoActivity.SHIPPING_PHONE_KEY)
                .remove(PersonalInfoActivity.SHIPPING_OBS_KEY)
                .commit();
        // The other static flags, such as enableButton and the city name, keep their values.
        login = false;
        loginWithFacebook = false;
        shippingAddress = null;

        // There is no active session when Facebook was never used in this process.
        Session session = Session.getActiveSession();
        // Besides closing the session, the cached token is cleared.
        if (session != null && !session.isClosed())
            session.closeAndClearTokenInformation();

        Intent intent = new Intent(context, SignAndCreateAccount.class);
        // CLEAR_TASK only takes effect together with NEW_TASK: the back stack is emptied, so Back
        // cannot return to a signed-in screen. NEW_TASK also lets a non-Activity context start the
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // An Activity context is finished as well; any other context has nothing to finish.
        if (context instanceof Activity)
            ((Activity) context).finish();
    }

    /** Metres between two points on the Earth (haversine, mean radius 6371 km). */
    public static double distance(LatLng a, LatLng b) {
        // The trigonometric functions need radians.
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        // h is the haversine of the central angle between the points.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Two points one degree of latitude apart on the same meridian give h ≈ 7.6e-5, about
        // 111195 m. The min keeps rounding from pushing asin's argument past 1 for nearly opposite
        // points.
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** A number to append after '?' so that an image URL differs from call to call. */
    public static int generateNumber() {
        synchronized (random) {
            // The result lies in 0 to Integer.MAX_VALUE - 1, never negative. Two calls may still
            // repeat a number.
            return random.nextInt(Integer.MAX_VALUE);
        }
    }

    /** A new key for a summary row on each call: -1, -2, ... (product ids are positive). */
    public static int getGenerateForSumarize() {
        // The first call answers -1 and the next -2. After Integer.MIN_VALUE the counter would
        // wrap to positive values.
        return sumarizeKey.decrementAndGet();
    }

    public static void setLogin(boolean login) {
        Utils.login = login;
    }

    public static void setLoginWithFacebook(boolean loginWithFacebook) {
        Utils.loginWithFacebook = loginWithFacebook;
    }

    public static boolean getLoginWithFacebook() {
        return loginWithFacebook;
    }

    /** The chosen city's name becomes the configured city name. */
    public static void setCity(City city) {
        // city must not be null.
        cityNameConfiguration = city.getCityName();
    }

    public static void setCityNameConfiguration(String cityNameConfiguration) {
        Utils.cityNameConfiguration = cityNameConfiguration;
    }

    /** The name given last, by setCity or setCityNameConfiguration ("" before any). */
    public static String getCityNameConfiguration() {
        return cityNameConfiguration;
    }

    public static void setEnableButton(boolean enableButton) {
        Utils.enableButton = enableButton;
    }

    public static boolean getEnableButton() {
        return enableButton;
    }

    public static void setEnterConfiguration(boolean enterConfiguration) {
        Utils.enterConfiguration = enterConfiguration;
    }

    public static boolean getEnterConfiguration() {
        return enterConfiguration;
    }

    public static void setShippingAddress(ShippingAddress shippingAddress) {
        Utils.shippingAddress = shippingAddress;
    }

    public static ShippingAddress getShippingAddress() {
        return shippingAddress;
    }

    public static void setShowCheckBox(boolean showCheckBox) {
        Utils.showCheckBox = showCheckBox;
    }

    public static boolean getShowCheckBox() {
        return showCheckBox;
    }

    public static void setBougthCart(boolean bougthCart) {
        Utils.bougthCart = bougthCart;
    }

    public static boolean getBougthCart() {
        return bougthCart;
    }

    public static void setPath_video(String path_video) {
        Utils.path_video = path_video;
    }

    public static String getPath_video() {
        return path_video;
    }

    public static void setFragmentManager(FragmentManager fragmentManager) {
        Utils.fragmentManager = fragmentManager;
    }

    public static FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public static void setFilterByRestaurante(boolean filterByRestaurante) {
        Utils.filterByRestaurante = filterByRestaurante;
    }

    private static SharedPreferences getPreferences() {
        // appContext must be set; registerNewUser and syncUserConfiguration check for it before
        // calling this.
        return appContext.getSharedPreferences(appContext.getString(R.string.config_access_key), Context.MODE_PRIVATE);
    }

    /**
     * A text path segment as the app encodes them: URL-safe Base64 of the trimmed UTF-8 text, no
     * line breaks; an empty or missing value is sent as "+" (an encoded space), as PersonalInfoSaver does.
     */
    private static String encodeSegment(String value) {
        try {
            // "+" is how URLEncoder writes a space, so null, "" and blank text all become "+".
            if (value == null || value.trim().isEmpty())
                return URLEncoder.encode(" ", "UTF-8");
            // Unlike the signature, padding stays: 5 bytes encode to 8 characters ending in "=". "
            // Ana " and "Ana" encode the same.
            return Base64.encodeToString(value.trim().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "M" or "F" as the app sends genders, "+" when the given one is neither. */
    private static String genderSegment(String gender) {
        // "female" gives "F"; "other", "" or null give "+".
        String letter = gender(gender);
        return letter.isEmpty() ? "+" : letter;
    }

    /** "M" for male, "F" for female (any case, English or Spanish, or the letter), else "". */
    private static String gender(String gender) {
        if (gender == null)
            return "";
        // Any surrounding spaces and upper case are ignored: " Masculino " gives "M".
        String g = gender.trim().toLowerCase();
        if (g.equals("m") || g.equals("male") || g.equals("masculino"))
            return "M";
        if (g.equals("f") || g.equals("female") || g.equals("femenino"))
            return "F";
        return "";
    }

    /** A JSON field as text: "" when it is missing or null. */
    private static String text(JSONObject object, String key) {
        // isNull is true both for a missing key and for a JSON null. Checking it first keeps a
        // JSON null from coming out as text.
        if (object.isNull(key))
            return "";
        return object.optString(key, "").trim();
    }

    /** A JSON field (number or numeric text) as an int: -1 when it is missing or not a whole number. */
    private static int number(JSONObject object, String key) {
        try {
            // 12 and "12" give 12; "12.5", "" and a missing key give -1, as does a real value of
            // -1.
            return Integer.parseInt(text(object, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
