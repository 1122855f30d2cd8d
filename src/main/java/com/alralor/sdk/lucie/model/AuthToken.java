package com.alralor.sdk.lucie.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Authentication token returned by Lucie
 */
public class AuthToken {
    /**
     * Scalars start at zero, false or null; the nested objects and URL list below start as empty
     * instances, so their getters return null only after a setter was given null.
     */
    private long mNextAuthCheckInSeconds;
    private String token;
    private boolean passwordExpired;
    private boolean defaultPassword;
    private String mCommunityId;
    /**
     * Created eagerly because Entitlements fills these in place through their getters instead of
     * setting new objects.
     */
    private LucieSubscriber mLucieSubscriber = new LucieSubscriber();
    /**
     * Kept apart from SubscriberAccess; Entitlements copies it from the access entry once, and
     * later changes to that object do not update it.
     */
    private boolean mSubscriberIsActive;
    private SubscriberTier mSubscriberTier = new SubscriberTier();
    private SubscriberAccess mSubscriberAccess = new SubscriberAccess();

    private List<String> mSubscriptionUrls = new ArrayList<String>();

    /**
     * Time in seconds to check the token again
     * 
     * @return
     */
    public long getNextAuthCheckInSeconds() {
        return this.mNextAuthCheckInSeconds;
    }

    /**
     * Stored as given, with no range check; zero or negative values are kept.
     */
    public void setNextAuthCheckInSeconds(long nextAuthCheckInSeconds) {
        this.mNextAuthCheckInSeconds = nextAuthCheckInSeconds;
    }

    /**
     * String token id
     * 
     * @return
     */
    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Has the password expired
     * 
     * @return
     */
    public boolean isPasswordExpired() {
        return this.passwordExpired;
    }

    public void setPasswordExpired(boolean passwordExpired) {
        this.passwordExpired = passwordExpired;
    }

    /**
     * Is the password the default password
     * 
     * @return
     */
    public boolean isDefaultPassword() {
        return this.defaultPassword;
    }

    public void setDefaultPassword(boolean defaultPassword) {
        this.defaultPassword = defaultPassword;
    }

    /**
     * Community id
     * 
     * @return
     */
    public String getCommunityId() {
        return this.mCommunityId;
    }

    public void setCommunityId(String communityId) {
        this.mCommunityId = communityId;
    }

    public LucieSubscriber getLucieSubscriber() {
        return this.mLucieSubscriber;
    }

    public void setLucieSubscriber(LucieSubscriber lucieSubscriber) {
        this.mLucieSubscriber = lucieSubscriber;
    }

    /**
     * True if the subscription is active
     * 
     * @return
     */
    public boolean isSubscriberActive() {
        return this.mSubscriberIsActive;
    }

    /**
     * Set whether the subscription is active
     * 
     * @param subscriberIsActive
     */
    public void setSubscriberActive(boolean subscriberIsActive) {
        this.mSubscriberIsActive = subscriberIsActive;
    }

    /**
     * Subscriber tier of this token
     * 
     * @return
     */
    public SubscriberTier getSubscriberTier() {
        return this.mSubscriberTier;
    }

    public void setSubscriberTier(SubscriberTier mSubscriberTier) {
        this.mSubscriberTier = mSubscriberTier;
    }

    /**
     * Get the level of access for this token
     * 
     * @return
     */
    public SubscriberAccess getSubscriberAccess() {
        return this.mSubscriberAccess;
    }

    public void setSubscriberAccess(SubscriberAccess mSubscriberAccess) {
        this.mSubscriberAccess = mSubscriberAccess;
    }

    /**
     * Return the subscription urls
     * 
     * @return
     */
    public List<String> getSubscriptionUrls() {
        // Returns the stored list itself, so changes by the caller alter this token.
        return this.mSubscriptionUrls;
    }

    /**
     * Keeps the given reference; null is accepted and then returned by the getter.
     */
    public void setSubscriptionUrls(List<String> mSubscriptionUrls) {
        this.mSubscriptionUrls = mSubscriptionUrls;
    }
}
