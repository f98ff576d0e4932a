// Stand-in for the Facebook SDK 3.x class com.facebook.SessionState. The SDK is a sign-in service
// that can't be had or reached here; only the states the stand-in's Session goes through and the
// two tests LoginActivity calls are kept.
package com.facebook;

public enum SessionState {
    /** Made, not opened yet. */
    CREATED,
    /** Signed in. */
    OPENED,
    /** The sign-in failed (on a phone without Facebook, every sign-in from the button). */
    CLOSED_LOGIN_FAILED,
    /** Signed out. */
    CLOSED;

    /**
     * OPENED_TOKEN_UPDATED, which the SDK also counts as opened, is absent here.
     */
    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
