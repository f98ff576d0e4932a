// Stand-in for the Facebook SDK 3.x class com.facebook.UiLifecycleHelper. The SDK is a sign-in
// service that can't be had or reached here (see Session). As in the SDK, the helper makes a session
// when the screen is created and none exists, and the activity's StatusCallback hears the session's
// changes while the activity is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    /**
     * The activity is ignored here, while the SDK builds its session from it.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * The bundle is ignored here, while the SDK first tries to restore a saved session from it.
     */
    public void onCreate(Bundle savedInstanceState) {
        Session.createActiveSessionIfNone();
    }

    public void onResume() {
        if (callback != null)
            Session.addCallback(callback);
    }

    public void onPause() {
        if (callback != null)
            Session.removeCallback(callback);
    }

    public void onDestroy() {
        if (callback != null)
            Session.removeCallback(callback);
    }

    /**
     * The SDK hands its login screen's result to the session here. The stand-in starts no login
     * screen, so no result is ever meant for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The SDK saves the session in the bundle here. The stand-in's session lives in memory for the
     * whole process, so there is nothing to save.
     */
    public void onSaveInstanceState(Bundle outState) {
    }
}
