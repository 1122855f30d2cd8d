/*
 * Runs a Disqus OAuth 2.0 authorization-code flow on Android. beginAuthorization registers a
 * broadcast receiver keyed by a random per-instance identifier and launches an activity with the
 * authorize URL. The broadcast's callback URL goes to handleAuthorizationCallbackRequest, which
 * turns a code into authorizationSuccess and an error into cancellation or failure. A code is then
 * posted to the token endpoint by an AuthCodeToAccessTokenTask, and the outcome reaches the
 * listener. The integer mAuthState gates the flow: 0 is idle, 1 is awaiting the callback and 2 is
 * exchanging the code; the success, failure and cancellation handlers return it to 0.
 */
package com.alralor.sdk.disqus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.alralor.sdk.concurrent.Task;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class Authenticator {

    /**
     * Receives each outcome of the flow. onAuthorizationSuccess is followed by the token exchange,
     * whose result arrives through onAccessTokenSuccess or onAccessTokenFailure.
     */
    public interface AuthEventListener {

        public void onAuthorizationSuccess(String authorizationCode);

        public void onAuthorizationFailure(Task.Error error);

        public void onAuthorizationCancelled();

        public void onAccessTokenSuccess(AccessTokenResponse response);

        public void onAccessTokenFailure(Task.Error error);
    }

    /**
     * Posts the authorization code as a form to the token endpoint and parses the JSON reply. On
     * failure it records a Task.Error and returns null.
     */
    private class AuthCodeToAccessTokenTask extends Task<AccessTokenResponse> {

        private String mAuthorizationCode;

        private AuthCodeToAccessTokenTask(String authorizationCode) {
            mAuthorizationCode = authorizationCode;
        }

        @Override
        public AccessTokenResponse run() throws Exception {
            AccessTokenResponse accessToken = null;

            // prepare url and parameters
            HttpPost httpRequest = new HttpPost(URI.create(AccessTokenUrl));
            List<NameValuePair> bodyParamsList = new ArrayList<NameValuePair>(4);
            bodyParamsList.add(new BasicNameValuePair("code", mAuthorizationCode));
            bodyParamsList.add(new BasicNameValuePair("grant_type", "authorization_code"));
            bodyParamsList.add(new BasicNameValuePair("client_secret", getClientSecret()));
            bodyParamsList.add(new BasicNameValuePair("client_id", Authenticator.this.getClientID()));
            // redirect_uri must equal the value sent in the authorize request, which is why both
            // requests use CallbackPath.
            bodyParamsList.add(new BasicNameValuePair("redirect_uri", Authenticator.CallbackPath));

            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(bodyParamsList));
            } catch (UnsupportedEncodingException e1) {
                this.setError(new Task.Error(e1));
            }

            RequestHelper req = new RequestHelper(httpRequest);
            byte[] responseData = req.execute();
            // The helper's error is copied onto the task so that the checks below see it.
            this.setError(req.getError());

            // Without response bytes, or with an error recorded, decoding is skipped and null is
            // returned.
            if (responseData != null && this.getError() == null) {
                String responseString = null;
                try {
                    responseString = new String(responseData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    this.setError(new Task.Error(e));
                }

                if (this.getError() == null && responseString != null) {
                    try {
                        // An absent required key throws JSONException, which becomes the task's
                        // error.
                        accessToken = new AccessTokenResponse(responseString);
                    } catch (JSONException e) {
                        this.setError(new Task.Error(e));
                    }
                }

            }
            return accessToken;

        }

    }

    private static final String AuthorizePath = "https://disqus.com/api/oauth/2.0/authorize";
    private static final String AccessTokenUrl = "https://disqus.com/api/oauth/2.0/access_token/";
    private static final String CallbackPath = "http://127.0.0.1:5000/oauth/callback/";
    private static String TAG = "Authenticator";
    private String mClientID;
    private String mClientSecret;

    private AuthEventListener mListener;
    /**
     * A random value used as the intent category the receiver filters on, and sent to the activity
     * as authenticatorId. A callback broadcast must carry this category to reach this instance's
     * receiver.
     */
    private long mIdentifier;
    /**
     * 0 is idle, 1 is waiting for the authorization callback and 2 is exchanging the code for a
     * token, matching the log messages in beginAuthorization.
     */
    private int mAuthState;
    private Context mContext;

    public Authenticator(Context context, String disqusClientId, String disqusClientSecret) {
        mClientID = disqusClientId;
        mClientSecret = disqusClientSecret;
        mIdentifier = new SecureRandom().nextLong();
        mContext = context;
    }

    public void beginAuthorization() {

        // Only an idle authenticator starts a flow; in any other state the call just logs and
        // returns.
        if (mAuthState == 0) {
            String identifier = String.format("%d", this.mIdentifier);
            IntentFilter filter = new IntentFilter("com.alralor.sdk.disqus.intent.AUTHORIZATION_CALLBACK");
            filter.addCategory(identifier);
            // The receiver is registered before the activity starts, so it is already listening
            // when the callback is sent. It handles one broadcast and then unregisters itself.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            mContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle extras = intent.getExtras();
                    String callbackUrlPath = extras.getString("callbackUrlRequest");
                    handleAuthorizationCallbackRequest(callbackUrlPath);
                    mContext.unregisterReceiver(this);
                }
            }, filter, Context.RECEIVER_NOT_EXPORTED);
            Intent intent = new Intent("com.alralor.sdk.disqus.intent.BEGIN_AUTHORIZATION");
            // Needed because the Context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("authorizationUrl", getAuthorizePath());
            intent.putExtra("authenticatorId", mIdentifier);
            // Set before startActivity, so a repeated call while the activity is up logs instead
            // of opening a second one.
            mAuthState = 1;
            mContext.startActivity(intent);
        } else {
            if (mAuthState == 2) {
                Log.d(TAG, String.format("Disqus Error: Can't begin authorization while loading an access token request"));
            } else if (mAuthState == 1) {
                Log.d(
                    TAG,
                    String
                            .format("Disqus Error: Already waiting for authorization from a controller. call handleAuthorizationResponse() when your OAuth web view loads the response URL"));
            } else {
                Log.d(TAG, String.format("Disqus Error: busy"));
            }
        }
    }

    public boolean handleAuthorizationCallbackRequest(String callbackUrlPath) {
        boolean handled = false;

        try {
            URI callbackUrl = new URI(callbackUrlPath);
            // only the OAuth redirect to the local callback host is handled here
            if (callbackUrl.getHost().equalsIgnoreCase("127.0.0.1")) {
                // extract the query parameters from the url
                List<NameValuePair> urlQueryParams = URLEncodedUtils.parse(callbackUrl, "UTF-8");

                String authorizationCode = null;
                // Parameter names match case-insensitively, and the first occurrence wins.
                for (NameValuePair current : urlQueryParams) {
                    if (current.getName().equalsIgnoreCase("code")) {
                        authorizationCode = current.getValue();
                        break;
                    }
                }
                String error = null;
                for (NameValuePair current : urlQueryParams) {
                    if (current.getName().equalsIgnoreCase("error")) {
                        error = current.getValue();
                        break;
                    }
                }

                // A code takes precedence, so a query carrying both code and error still counts as
                // success.
                if (authorizationCode != null) {
                    authorizationSuccess(authorizationCode);
                } else {
                    if (error != null && error.equalsIgnoreCase("access_denied")) {
                        authorizationCancelled();
                    } else {
                        authorizationFailure(new Task.Error(0, "Authorization Failed"));
                    }
                }

                // the callback was recognized and handled
                handled = true;
            }

        } catch (URISyntaxException e) {
            // A malformed URL is only logged: the method returns false and leaves mAuthState
            // unchanged.
            Log.d(TAG, String.format("Authorization exception: %s", e));
        }

        return handled;
    }

    /*
     * Attempts to exchange an authorization code for an access code
     * 
     * @param authCode The one-time code supplied in the authentication callback.
     */
    public void exchangeAuthCodeForAccessToken(String authCode) {

        // Marks the exchange as in progress, so beginAuthorization refuses to start another flow
        // until a token callback resets the state.
        setAuthState(2);

        AuthCodeToAccessTokenTask task = new AuthCodeToAccessTokenTask(authCode);
        task.registerOnCompleteCallback(new Task.Callback<AccessTokenResponse>() {
            @Override
            public void onTaskSuccess(AccessTokenResponse result) {
                accessTokenSuccess(result);
            }

            @Override
            public void onTaskProgress(Integer progress) {
            }

            // Cancellation and failure both go to accessTokenError; the cancelled flag is not
            // passed on.
            @Override
            public void onTaskFailure(Task.Error error, boolean cancelled) {
                accessTokenError(error);
            }
        });

        task.start();

    }

    /**
     * Builds the authorize URL from client_id, scope, response_type and redirect_uri, form-encoded
     * in UTF-8. For example, scope read,write is sent as read%2Cwrite. The format inserts "/?"
     * between the base path and the query.
     */
    private String getAuthorizePath() {

        String scope = "read,write";
        String responseType = "code";

        List<NameValuePair> queryParams = new ArrayList<NameValuePair>(4);
        queryParams.add(new BasicNameValuePair("client_id", getClientID()));
        queryParams.add(new BasicNameValuePair("scope", scope));
        queryParams.add(new BasicNameValuePair("response_type", responseType));
        queryParams.add(new BasicNameValuePair("redirect_uri", CallbackPath));

        String paramsString = URLEncodedUtils.format(queryParams, "UTF-8");
        return String.format("%s/?%s", AuthorizePath, paramsString);
    }

    /**
     * The listener is notified before the state returns to 0, so a beginAuthorization call made
     * inside onAccessTokenSuccess is refused with a log message. The failure handlers reset the
     * state first.
     */
    public void accessTokenSuccess(AccessTokenResponse response) {
        if (mListener != null) {
            mListener.onAccessTokenSuccess(response);
        }

        mAuthState = 0;

    }

    /**
     * Notifies the listener, then immediately starts the token exchange with the same code.
     */
    public void authorizationSuccess(String authorizationCode) {
        if (mListener != null) {
            mListener.onAuthorizationSuccess(authorizationCode);
        }

        exchangeAuthCodeForAccessToken(authorizationCode);
    }

    public void authorizationFailure(Task.Error error) {
        mAuthState = 0;
        if (mListener != null) {
            mListener.onAuthorizationFailure(error);
        }
    }

    public void authorizationCancelled() {
        mAuthState = 0;
        if (mListener != null) {
            mListener.onAuthorizationCancelled();
        }
    }

    public void accessTokenError(Task.Error error) {

        mAuthState = 0;

        if (mListener != null) {
            mListener.onAccessTokenFailure(error);
        }
    }

    public String getClientID() {
        return mClientID;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    /**
     * Public, so callers can force the state, for example back to 0 to allow a new
     * beginAuthorization.
     */
    public void setAuthState(int authState) {
        this.mAuthState = authState;
    }

    /**
     * May be null; every notification checks for it.
     */
    public void setListener(AuthEventListener listener) {
        this.mListener = listener;
    }

}
