/*
 * Holds the keys under which Lucie names the URLs it returns with a subscription. Each constant's
 * value is the key text itself, in lower case with underscores, except the license agreement key,
 * which is written with dots instead.
 */
package com.alralor.sdk.lucie.constants;

/**
 * Names Url's that can/will be returned in a subscription.
 * 
 */
public class LucieSubscriptionUrlNames {
    public static final String MICROSITE_MOBILE_SUBSCRIPTION_URL = "microsite_mobile_subscription_url";
    public static final String WES_MOBILE_SUBSCRIPTION_URL = "wes_mobile_subscription_url";
    public static final String MOBILE_SUBOFFER_OVERLAY = "mobile_suboffer_overlay";
    public static final String MOBILE_SUBOFFER_BTM = "mobile_suboffer_btm";
    public static final String MOBILE_SUBOFFER_PATTERN = "mobile_suboffer_pattern";
    public static final String MOBILE_LOGIN_PATTERN = "mobile_login_pattern";
    public static final String TCS_CUSTOMER_SERVICE_URL = "tcs_customer_service_url";
    public static final String CGI_MOBILE_LICENSE_AGREEMENT = "cgi.mobile.license.agreement";
}
