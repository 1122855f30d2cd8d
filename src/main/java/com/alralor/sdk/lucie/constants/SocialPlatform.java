package com.alralor.sdk.lucie.constants;

/**
 * Social media platform used for Lucie authentication
 * 
 */
public enum SocialPlatform {
    /**
     * The only platform so far; SocialLucieCustomer stores one of these.
     */
    FACEBOOK;
}
