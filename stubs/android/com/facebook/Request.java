// Stand-in for the Facebook SDK 3.x class com.facebook.Request. The SDK is a sign-in service that
// can't be had or reached here (see Session): the /me request answers the user of the session, the
// one a test opened with Session.openActiveSessionForTest, or null when the session isn't open.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    /** Gets the /me answer. */
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Answers the session's user to the callback, later, on the main thread. */
    public void executeAsync() {
        // No network call is made, unlike the SDK, whose executeAsync sends the request over HTTP
        // and returns a RequestAsyncTask; here nothing is returned and the user comes from the
        // local session.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = session != null ? session.getUser() : null;
                if (callback != null)
                    callback.onCompleted(user, new Response());
            }
        });
    }
}
