/*
 * Holds the result of an OAuth token exchange. The constructor parses JSON object text into the
 * access and refresh tokens, the expiry, the username and the user id, and toString renders all
 * five for logging.
 */
package com.alralor.sdk.disqus;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccessTokenResponse {

    private String mAccessToken;
    private String mRefreshToken;
    private long mExpiresIn;
    private String mUsername;
    private String mUserID;

    /**
     * Null string fields print as "(null)". The prefix comes from Object.toString, which gives the
     * class name and hash code.
     */
    @Override
    public String toString() {
        String accessToken = (mAccessToken != null) ? mAccessToken : "(null)";
        String refreshToken = (mRefreshToken != null) ? mRefreshToken : "(null)";
        String username = (mUsername != null) ? mUsername : "(null)";
        String userId = (mUserID != null) ? mUserID : "(null)";
        
        return String.format(
            "%s: accessToken=%s, refreshToken=%s, expiresIn=%d, username=%s, userId=%s",
            super.toString(),
            accessToken,
            refreshToken,
            mExpiresIn,
            username,
            userId
        );
    }
    
    /**
     * A null argument leaves every field at its default: null strings and a zero expiry. Otherwise
     * each of the five keys is read with a strict getter, so a missing key throws JSONException. A
     * top-level value that is not an object fails the cast with ClassCastException.
     */
    public AccessTokenResponse(String jsonString) throws JSONException {
        if (jsonString != null) {
            JSONTokener jsonTokener = new JSONTokener(jsonString);
            
            // the response is expected to be a JSON object
            JSONObject theObject = (JSONObject) jsonTokener.nextValue();
            if (theObject != null) {
                setAccessToken(theObject.getString("access_token"));
                setRefreshToken(theObject.getString("refresh_token"));
                setExpiresIn(theObject.getLong("expires_in"));
                setUsername(theObject.getString("username"));
                setUserID(theObject.getString("user_id"));
            }
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    public void setRefreshToken(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }

    public void setExpiresIn(long mExpiresIn) {
        this.mExpiresIn = mExpiresIn;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public void setUserID(String mUserID) {
        this.mUserID = mUserID;
    }
    

    
}
