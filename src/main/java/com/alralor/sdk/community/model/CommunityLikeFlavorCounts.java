package com.alralor.sdk.community.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like counts of one resource, read from a JSON object keyed by the flavor names the likes are
 * sent with (love, sad, funny, wow, angry). A missing count reads as 0.
 */
public class CommunityLikeFlavorCounts {
    private int mLove;
    private int mSad;
    private int mFunny;
    private int mWow;
    private int mAngry;

    public CommunityLikeFlavorCounts(String json) throws JSONException {
        final JSONObject root = new JSONObject(json);
        mLove = root.optInt("love");
        mSad = root.optInt("sad");
        mFunny = root.optInt("funny");
        mWow = root.optInt("wow");
        mAngry = root.optInt("angry");
    }

    public int getLove() {
        return mLove;
    }

    public int getSad() {
        return mSad;
    }

    public int getFunny() {
        return mFunny;
    }

    public int getWow() {
        return mWow;
    }

    public int getAngry() {
        return mAngry;
    }
}
