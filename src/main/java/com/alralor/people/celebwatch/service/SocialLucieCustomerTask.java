/*
 * Background task that registers a Lucie customer from a social platform and returns the resulting
 * AuthToken. Its pre-run check rejects the request unless the configuration holds a
 * SocialLucieCustomer with a platform and a platform token. run then calls
 * createSocialLucieCustomer on the shared TILucieService with a NewCustomerJsonAdapter.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.lucie.adapters.DataAdapter;
import com.alralor.sdk.lucie.adapters.NewCustomerJsonAdapter;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.model.SocialLucieCustomer;
import com.alralor.sdk.lucie.service.TILucieService;

public class SocialLucieCustomerTask extends Task<AuthToken> {

    private LucieConfiguration mLucieConfiguration;

    public SocialLucieCustomerTask(LucieConfiguration lucieConfiguration) {
        mLucieConfiguration = lucieConfiguration;
    }

    /**
     * Checks run in order and the first failure is returned, each with code 0. A null customer
     * fails the instanceof test, so the casts below never see null.
     */
    @Override
    protected Error validatePreRunState() {
        if (mLucieConfiguration == null) {
            return new Error(0, "Lucie configuration must not be null");
        }
        if(!(mLucieConfiguration.getNewCustomer() instanceof SocialLucieCustomer)){
            return new Error(0, "Customer must be of type SocialLucieCustomer");
        }
        if(((SocialLucieCustomer)mLucieConfiguration.getNewCustomer()).getSocialPlatform() == null){
            return new Error(0, "Social plateform must be defined for the customer");
        }
        String platformAuthToken = ((SocialLucieCustomer)mLucieConfiguration.getNewCustomer()).getPlatformAuthToken();
        // An empty token is rejected the same as a null one.
        if(platformAuthToken == null || platformAuthToken.isEmpty()){
            return new Error(0, "Platform auth token must not be null");
        }
        return null;
    }

    @Override
    protected AuthToken run() throws Exception {
        TILucieService lucieService = TILucieService.getInstance();
        DataAdapter dataAdapter = new NewCustomerJsonAdapter();
        AuthToken authToken = lucieService.createSocialLucieCustomer(mLucieConfiguration, dataAdapter);
        return authToken;
    }
}
