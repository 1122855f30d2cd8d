// Stand-in for Facebook SDK 3: Graph requests answered on the device, with no Facebook service.
// /me returns the user set with Session.setStandInUser (or the default one) while the session is
// open; a delete succeeds. Results arrive on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Map;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final String mMethod;
    private final Callback mCallback;
    private final GraphUserCallback mGraphUserCallback;

    private Request(Session session, String graphPath, String method, Callback callback, GraphUserCallback graphUserCallback) {
        mSession = session;
        mGraphPath = graphPath;
        mMethod = method;
        mCallback = callback;
        mGraphUserCallback = graphUserCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, "me", "GET", null, callback);
    }

    public static Request newDeleteObjectRequest(Session session, String id, Callback callback) {
        return new Request(session, id, "DELETE", callback, null);
    }

    /**
     * Answers on the device after one main-looper post, instead of calling the Graph API and
     * returning a RequestAsyncTask as the SDK does; the error is a plain string, and a closed
     * session gives it even for a delete.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean open = mSession != null && mSession.isOpened();
                Response response = new Response(Request.this, open ? null : "session is not open");
                if (mGraphUserCallback != null) {
                    mGraphUserCallback.onCompleted(open ? new StandInGraphUser(Session.getStandInUser()) : null, response);
                } else if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "{Request: " + mMethod + " " + mGraphPath + "}";
    }

    private static class StandInGraphUser implements GraphUser {
        private final Map<String, Object> mFields;

        StandInGraphUser(Map<String, Object> fields) {
            mFields = fields;
        }

        @Override
        public Map<String, Object> asMap() {
            return mFields;
        }

        @Override
        public String getFirstName() {
            return (String) mFields.get("first_name");
        }

        @Override
        public String getLastName() {
            return (String) mFields.get("last_name");
        }
    }
}
