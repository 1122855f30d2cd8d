package com.alralor.sdk.lucie.adapters;

/**
 * The new-customer and social-customer replies (returnAuthToken=Y, returnCustInfo=Y) have the
 * same shape as the sign-in reply, so they are parsed the same way into an AuthToken.
 */
public class NewCustomerJsonAdapter extends LoginResponseJsonAdapter {
}
