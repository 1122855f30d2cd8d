/*
 * Holds the account number, subscription type, response code, active flag and expiration date of a
 * Lucie access entry. initWithJSONDictionary reads each key in its own try block. It logs failures
 * at debug level and moves on to the next key. Entitlements calls it on the first element of the
 * "access" array and copies the active flag into AuthToken.
 */
package com.alralor.sdk.lucie.model;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscriber access to a Lucie account.
 * 
 */
public class SubscriberAccess {
    /**
     * Tag for the debug log lines written on each parse failure.
     */
    private static final String TAG = SubscriberAccess.class.getCanonicalName();

    private String mTcsAccountNumber;
    private String mSubscriptionType;
    private boolean mActiveSubscription;
    private Date mExpirationDate;
    private String mResponseCode;

    public String getTcsAccountNumber() {
        return this.mTcsAccountNumber;
    }

    public void setTcsAccountNumber(String mTcsAccountNumber) {
        this.mTcsAccountNumber = mTcsAccountNumber;
    }

    public String getSubscriptionType() {
        return this.mSubscriptionType;
    }

    public void setSubscriptionType(String mSubscriptionType) {
        this.mSubscriptionType = mSubscriptionType;
    }

    public String getResponseCode() {
        return this.mResponseCode;
    }

    public void setResponseCode(String mResponseCode) {
        this.mResponseCode = mResponseCode;
    }

    public boolean isActiveSubscription() {
        return mActiveSubscription;
    }

    public void setActiveSubscription(boolean mActiveSubscription) {
        this.mActiveSubscription = mActiveSubscription;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(Date mExpirationDate) {
        this.mExpirationDate = mExpirationDate;
    }

    public void initWithJSONDictionary(JSONObject accessJson) {
        if (accessJson != null) {
            try {
                mTcsAccountNumber = accessJson.getString("tcsAccountNumber");
            } catch (JSONException e1) {
                Log.d(TAG, "parse tcsAccountNumber: " + e1.getMessage());
            }
            try {
                mSubscriptionType = accessJson.getString("subscriptionType");
            } catch (JSONException e1) {
                Log.d(TAG, "parse subscriptionType: " + e1.getMessage());
            }
            try {
                mResponseCode = accessJson.getString("responseCode");
            } catch (JSONException e1) {
                Log.d(TAG, "parse responseCode: " + e1.getMessage());
            }
            try {
                mActiveSubscription = accessJson.getBoolean("activeSubscription");
            } catch (JSONException e1) {
                Log.d(TAG, "parse activeSubscription: " + e1.getMessage());
            }
            // A present but unparseable date sets the field to null, replacing any earlier value.
            // A missing key leaves the earlier value in place.
            try {
                Date expireDate = null;
                String expiryString = accessJson.getString("expirationDate");
                try {
                    // The pattern expects day name, month name, day, hours on a 1–24 clock,
                    // minutes, seconds, zone and year. SimpleDateFormat uses the default locale,
                    // so the day and month names must be in that locale's language.
                    DateFormat df = new SimpleDateFormat("EEE MMM dd kk:mm:ss z yyyy");
                    expireDate = df.parse(expiryString);
                } catch (ParseException e) {
                    Log.d(TAG, "parse expirationDate: " + e.getMessage());
                }
                mExpirationDate = expireDate;
            } catch (JSONException e) {
                Log.d(TAG, "parse expirationDate: " + e.getMessage());
            }
        }
    }

}
