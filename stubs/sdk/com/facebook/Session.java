// Stand-in for Facebook SDK 3: a sign-in session with no Facebook service behind it. Opening it
// (through LoginButton) moves it to OPENED with a made-up access token; state changes reach the
// callbacks of resumed UiLifecycleHelpers on the main looper. Tests can set the user that the /me
// request returns with setStandInUser.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session sActiveSession;
    private static final List<StatusCallback> sActiveSessionCallbacks = new ArrayList<StatusCallback>();
    private static Map<String, Object> sStandInUser;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    private List<String> mPermissions = new ArrayList<String>();

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Opens the active session (a new one when there is none or it is closed) for the given read
     * permissions, and makes it active.
     */
    public static Session openActiveSession(Context context, List<String> permissions) {
        Session session = sActiveSession;
        if (session == null || session.isClosed()) {
            session = new Session(context);
            setActiveSession(session);
        }
        session.mPermissions = new ArrayList<String>(permissions);
        session.mAccessToken = "standin-" + UUID.randomUUID();
        session.setState(SessionState.OPENED);
        return session;
    }

    /** Test hook: the fields (e.g. email, first_name, last_name) of the user /me returns; null restores the default user. */
    public static void setStandInUser(Map<String, Object> fields) {
        sStandInUser = fields == null ? null : new HashMap<String, Object>(fields);
    }

    static Map<String, Object> getStandInUser() {
        if (sStandInUser != null) {
            return new HashMap<String, Object>(sStandInUser);
        }
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("id", "1");
        user.put("first_name", "Test");
        user.put("last_name", "User");
        user.put("email", "test.user@example.com");
        return user;
    }

    static void addActiveSessionCallback(StatusCallback callback) {
        sActiveSessionCallbacks.add(callback);
    }

    static void removeActiveSessionCallback(StatusCallback callback) {
        sActiveSessionCallbacks.remove(callback);
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        setState(SessionState.CLOSED);
    }

    private void setState(final SessionState state) {
        mState = state;
        if (this != sActiveSession) {
            return;
        }
        for (final StatusCallback callback : new ArrayList<StatusCallback>(sActiveSessionCallbacks)) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
        }
    }
}
