// Stand-in for the Facebook SDK 3.x class com.facebook.Response. The SDK is a sign-in service that
// can't be had or reached here; the app only receives this object in Request.GraphUserCallback and
// reads nothing from it.
package com.facebook;

/**
 * Carries no graph object, error or connection, unlike the SDK's Response.
 */
public class Response {

    Response() {
    }
}
