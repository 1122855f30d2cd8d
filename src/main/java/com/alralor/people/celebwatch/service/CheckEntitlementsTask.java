/*
 * Background task that asks the Lucie service obtained from KioskManager for the user's
 * entitlements, using the app's Lucie configuration and the stored Lucie token. It parses the
 * reply with a JSON entitlements adapter and returns the auth token it carries.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.lucie.adapters.DataAdapter;
import com.alralor.sdk.lucie.adapters.EntitlementsJsonDataAdapter;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.Entitlements;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.service.TILucieService;
import com.alralor.sdk.net.KioskManager;

public class CheckEntitlementsTask extends Task<AuthToken>
{

    @Override
    protected AuthToken run() throws Exception
    {
        LucieConfiguration mLucieConfiguration = ServiceFactory.getLucieConfiguration();
        TILucieService lucieService = KioskManager.getInstance().getLucieAdapter();
        DataAdapter dataAdapter = new EntitlementsJsonDataAdapter();
        // The cast expects the adapter to yield an Entitlements object, and getUserPreferences
        // must not return null here, since its result is dereferenced directly.
        Entitlements entitlements = (Entitlements) lucieService.getEntitlements(mLucieConfiguration, ServiceFactory.getUserPreferences().getLucieToken(),
                dataAdapter);
        AuthToken authToken = entitlements.getAuthToken();
        return authToken;
    }

}
