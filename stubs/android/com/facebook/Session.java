// Stand-in for the Facebook SDK 3.x class com.facebook.Session. The SDK is a sign-in service (its
// own login screen, the Facebook app and servers) that can't be had or reached here, so it is not
// rebuilt: this stand-in signs nobody in by itself. A tap on LoginButton ends in a closed session
// with a FacebookAuthorizationException, as on a phone without Facebook. Only a test's own call to
// openActiveSessionForTest opens a session, for the user the test names; Request.newMeRequest then
// answers that user. Callbacks are those registered through UiLifecycleHelper (while its activity
// is resumed) and run on the main thread, as the SDK's do.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Session {

    /** Told of every change of the session's state. */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    /**
     * Static and shared by every session here, unlike the SDK, where each Session keeps its own
     * callbacks and addCallback is an instance method.
     */
    private static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    private SessionState state;
    private final GraphUser user;

    private Session(SessionState state, GraphUser user) {
        this.state = state;
        this.user = user;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public synchronized SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return getState().isOpened();
    }

    public boolean isClosed() {
        return getState().isClosed();
    }

    /** Signs out: the session is closed and the callbacks are told so. */
    public void closeAndClearTokenInformation() {
        // Only the state changes here; the SDK's method also clears the cached token and the
        // Facebook cookies and caches before closing.
        synchronized (this) {
            if (state.isClosed())
                return;
            state = SessionState.CLOSED;
        }
        notifyCallbacks(this, SessionState.CLOSED, null);
    }

    /**
     * For tests only: opens a session for the user the test names, makes it the active session and
     * tells the registered callbacks (on the main thread). email, gender and birthday may be null:
     * like the Graph answer, the user then has no such field.
     */
    public static Session openActiveSessionForTest(String id, String name, String email, String gender,
                                                   String birthday) {
        JSONObject me = new JSONObject();
        try {
            me.put("id", id);
            me.put("name", name);
            if (email != null)
                me.put("email", email);
            if (gender != null)
                me.put("gender", gender);
            if (birthday != null)
                me.put("birthday", birthday);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Session session = new Session(SessionState.OPENED, new NamedUser(me));
        synchronized (Session.class) {
            activeSession = session;
        }
        notifyCallbacks(session, SessionState.OPENED, null);
        return session;
    }

    /** For tests only: forgets the active session and the callbacks that screens of earlier tests left registered. */
    public static synchronized void resetForTest() {
        activeSession = null;
        callbacks.clear();
    }

    /**
     * What a tap on LoginButton (com.facebook.widget) ends in here: no Facebook app and no
     * reachable server, so the sign-in asking for these permissions fails and the new active
     * session is closed with a FacebookAuthorizationException.
     */
    public static void openActiveSessionFromLoginButton(List<String> readPermissions) {
        // readPermissions is ignored: whatever is asked, the new session is always closed with a
        // failed login, where the SDK would open Facebook's own sign-in.
        Session session = new Session(SessionState.CLOSED_LOGIN_FAILED, null);
        synchronized (Session.class) {
            activeSession = session;
        }
        notifyCallbacks(session, SessionState.CLOSED_LOGIN_FAILED,
                new FacebookAuthorizationException("No se pudo iniciar sesión: Facebook no está disponible"));
    }

    /** A session made when the screen starts and none exists yet, as UiLifecycleHelper does. */
    static synchronized void createActiveSessionIfNone() {
        if (activeSession == null)
            activeSession = new Session(SessionState.CREATED, null);
    }

    static synchronized void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    static synchronized void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** The signed-in user, null unless the session is open. */
    synchronized GraphUser getUser() {
        return state.isOpened() ? user : null;
    }

    private static void notifyCallbacks(final Session session, final SessionState state, final Exception exception) {
        final List<StatusCallback> toCall;
        synchronized (Session.class) {
            toCall = new ArrayList<StatusCallback>(callbacks);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : toCall) {
                    callback.call(session, state, exception);
                }
            }
        });
    }

    /** The /me answer for the user a test names. */
    private static class NamedUser implements GraphUser {

        private final JSONObject json;

        NamedUser(JSONObject json) {
            this.json = json;
        }

        @Override
        public String getId() {
            return json.optString("id", null);
        }

        @Override
        public String getName() {
            return json.optString("name", null);
        }

        @Override
        public String getBirthday() {
            return json.optString("birthday", null);
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return json;
        }

        @Override
        public Map<String, Object> asMap() {
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.opt(key));
            }
            return map;
        }
    }
}
