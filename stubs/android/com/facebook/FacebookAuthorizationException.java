// Stand-in for the Facebook SDK 3.x class com.facebook.FacebookAuthorizationException. The SDK is a
// sign-in service that can't be had or reached here: this is what a failed sign-in reports.
package com.facebook;

/**
 * Extends RuntimeException directly, unlike the SDK, where it extends FacebookException.
 */
public class FacebookAuthorizationException extends RuntimeException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
