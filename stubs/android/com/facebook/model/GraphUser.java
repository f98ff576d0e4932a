// Stand-in for the Facebook SDK 3.x interface com.facebook.model.GraphUser (the /me answer). The SDK
// is a sign-in service that can't be had or reached here; only the members LoginActivity calls.
package com.facebook.model;

import org.json.JSONObject;

import java.util.Map;

/**
 * Unlike the SDK's GraphUser, this one doesn't extend GraphObject.
 */
public interface GraphUser {

    String getId();

    String getName();

    /** MM/DD/YYYY, or null when the user's birthday isn't given. */
    String getBirthday();

    JSONObject getInnerJSONObject();

    /** The fields of the answer ("id", "name", "email", "gender", "birthday"), only those given. */
    Map<String, Object> asMap();
}
