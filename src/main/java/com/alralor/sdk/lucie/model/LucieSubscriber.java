/*
 * Holds a subscriber's id, type and active flag. These are filled either from a JSON object or
 * directly through init. initWithJSONDictionary checks each key with has before reading it, so
 * absent keys leave their fields unchanged. A null dictionary changes nothing.
 */
package com.alralor.sdk.lucie.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get information for a Lucie subscriber
 * 
 */
public class LucieSubscriber {

    /**
     * JSON keys read by initWithJSONDictionary.
     */
    private static final String SUBSCRIBER_ACTIVE = "subscriberIsActive";
    private static final String SUBSCRIBER_TYPE = "subscriberType";
    private static final String SUBSCRIBER_ID = "subscriberId";

    private String mSubscriberId;
    private String mSubscriberType;
    private boolean mSubscriberIsActive;

    public void initWithJSONDictionary(JSONObject dictionary) {
        if (dictionary != null) {
            if (dictionary.has(SUBSCRIBER_ID)) {
                try {
                    setSubscriberId(dictionary.getString(SUBSCRIBER_ID));
                } catch (JSONException e) {
                }
            }

            if (dictionary.has(SUBSCRIBER_TYPE)) {
                try {
                    setSubscriberType(dictionary.getString(SUBSCRIBER_TYPE));
                } catch (JSONException e1) {

                }
            }

            if (dictionary.has(SUBSCRIBER_ACTIVE)) {
                try {
                    boolean isActive = false;
                    // The flag arrives as text. "Y" or "y" gives true, and any other value, such
                    // as "N" or "true", gives false. A present key therefore always overwrites the
                    // old flag.
                    if (dictionary.getString(SUBSCRIBER_ACTIVE).equalsIgnoreCase("Y")) {
                        isActive = true;
                    }
                    setSubscriberIsActive(isActive);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Takes the type before the id, an order that differs from the setters it calls; this path
     * does no JSON parsing.
     */
    public void init(String subscriberType, String subscriberId, boolean subscriberIsActive) {
        setSubscriberId(subscriberId);
        setSubscriberType(subscriberType);
        setSubscriberIsActive(subscriberIsActive);
    }

    public boolean isSubscriberIsActive() {
        return this.mSubscriberIsActive;
    }

    public void setSubscriberIsActive(boolean mSubscriberIsActive) {
        this.mSubscriberIsActive = mSubscriberIsActive;
    }

    public String getSubscriberType() {
        return this.mSubscriberType;
    }

    public void setSubscriberType(String mSubscriberType) {
        this.mSubscriberType = mSubscriberType;
    }

    public String getSubscriberId() {
        return this.mSubscriberId;
    }

    public void setSubscriberId(String mSubscriberId) {
        this.mSubscriberId = mSubscriberId;
    }

}
