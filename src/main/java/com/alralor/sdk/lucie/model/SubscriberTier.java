/*
 * Holds the bundle id, edition type, tier level and available app ids from a Lucie "tiersInfo"
 * object. initWithJSONDictionary reads each key in its own try block. It logs failures at debug
 * level, so one bad key does not stop the others from loading.
 */
package com.alralor.sdk.lucie.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscriber Tier and Access
 */
public class SubscriberTier {
    private static final String TAG = SubscriberTier.class.getCanonicalName();
    /**
     * Package-private fields; all are null until initWithJSONDictionary runs.
     */
    List<String> mAvailableApps;
    String mBundleId;
    String mEditionType;
    String mTierLevel;

    public String getTierLevel() {
        return this.mTierLevel;
    }

    public void setTierLevel(String mTierLevel) {
        this.mTierLevel = mTierLevel;
    }

    public String getBundleId() {
        return this.mBundleId;
    }

    public void setBundleId(String mBundleId) {
        this.mBundleId = mBundleId;
    }

    public String getEditionType() {
        return this.mEditionType;
    }

    public void setEditionType(String mEditionType) {
        this.mEditionType = mEditionType;
    }

    public List<String> getAvailableApps() {
        return this.mAvailableApps;
    }

    public void setAvailableApps(List<String> mAvailableApps) {
        this.mAvailableApps = mAvailableApps;
    }

    public void initWithJSONDictionary(JSONObject tiersInfo) {
        if (tiersInfo != null) {
            try {
                mBundleId = tiersInfo.getString("bundleId");
            } catch (JSONException e1) {
                Log.d(TAG, "parse bundleId: " + e1.getMessage());
            }
            try {
                mEditionType = tiersInfo.getString("editionType");
            } catch (JSONException e1) {
                Log.d(TAG, "parse editionType: " + e1.getMessage());
            }
            try {
                mTierLevel = tiersInfo.getString("tierLevel");
            } catch (JSONException e1) {
                Log.d(TAG, "parse tierLevel: " + e1.getMessage());
            }
            try {
                // Replaced before the key is read, so a missing "availableAppIds" key leaves an
                // empty list rather than null and drops any earlier list.
                mAvailableApps = new ArrayList<String>();

                // Ids are comma-separated and not trimmed. "a,,b," splits to "a", "" and "b"
                // (split drops trailing empties), and the empty string is skipped below, giving
                // [a, b]. "a, b" keeps " b" with its leading space.
                String[] availableApps = tiersInfo.getString("availableAppIds").split(",");
                if (availableApps != null) {
                    final int count = availableApps.length;
                    for (int idx = 0; idx < count; idx++) {
                        String app = availableApps[idx];
                        // Skips the empty strings that consecutive or leading commas produce.
                        if (!TextUtils.isEmpty(app)) {
                            mAvailableApps.add(app);
                        }
                    }
                }
            } catch (JSONException e1) {
                Log.d(TAG, "parse availableApps: " + e1.getMessage());
            }
        }
    }

}
