/*
 * Background task that creates a Lucie customer from a configuration already carrying the new
 * customer and password, returning the AuthToken from the Lucie service.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.lucie.adapters.DataAdapter;
import com.alralor.sdk.lucie.adapters.NewCustomerJsonAdapter;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.service.TILucieService;

public class NewLucieCustomerTask extends Task<AuthToken> {

    private LucieConfiguration mLucieConfiguration;

    public NewLucieCustomerTask(LucieConfiguration configuration) {
        mLucieConfiguration = configuration;
    }

    /**
     * Rejects a null configuration with an error of code 0 before run is reached.
     */
    @Override
    protected Error validatePreRunState() {
        if (mLucieConfiguration == null) {
            return new Error(0, "Lucie configuration must not be null");
        }
        return null;
    }

    @Override
    protected AuthToken run() throws Exception {
        // Uses the shared TILucieService instance rather than the kiosk manager's adapter, and a
        // NewCustomerJsonAdapter to read the reply.
        TILucieService lucieService = TILucieService.getInstance();
        DataAdapter dataAdapter = new NewCustomerJsonAdapter();
        AuthToken authToken = lucieService.createLucieCustomer(mLucieConfiguration, dataAdapter);
        return authToken;
    }
}
