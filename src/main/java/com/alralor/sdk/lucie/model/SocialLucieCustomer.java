/*
 * Describes a new customer who signs up through a social platform. The constructor passes an empty
 * email to NewLucieCustomer and records the platform. The token issued by that platform is stored
 * separately through its setter.
 */
package com.alralor.sdk.lucie.model;

import com.alralor.sdk.lucie.constants.SocialPlatform;

public class SocialLucieCustomer extends NewLucieCustomer {

    /**
     * Passed to the superclass in place of an email address.
     */
    public static final String EMPTY_EMAIL_ID = "";

    private SocialPlatform socialPlatform;
    private String platformAuthToken;

    public SocialLucieCustomer(SocialPlatform socialPlatform) {
        super(EMPTY_EMAIL_ID);

        this.socialPlatform = socialPlatform;
    }

    public SocialPlatform getSocialPlatform() {
        return this.socialPlatform;
    }

    public void setSocialPlatform(SocialPlatform socialPlatform) {
        this.socialPlatform = socialPlatform;
    }

    public String getPlatformAuthToken() {
        return this.platformAuthToken;
    }

    public void setPlatformAuthToken(String socialAuthToken) {
        this.platformAuthToken = socialAuthToken;
    }
}
