/*
 * Parses the community server's profile reply into id, name and email, which only toString reads
 * back.
 */
package com.alralor.sdk.community.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's community profile, read from {"profile":{"id","name","email"}}.
 */
public class CommunityProfile {
    private String mId;
    private String mName;
    private String mEmail;

    public CommunityProfile(String json) throws JSONException {
        // getJSONObject throws JSONException when the text has no "profile" object, so no
        // half-filled profile is built; a missing key inside it gives null.
        final JSONObject profile = new JSONObject(json).getJSONObject("profile");
        mId = profile.optString("id", null);
        mName = profile.optString("name", null);
        mEmail = profile.optString("email", null);
    }

    @Override
    public String toString() {
        return String.format("CommunityProfile{id=%s, name=%s, email=%s}", mId, mName, mEmail);
    }
}
