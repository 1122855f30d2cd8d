/*
 * Background task returning the string map from the Lucie service's getSubscriptionsUrls, using
 * the kiosk manager's Lucie adapter and the configuration held by ServiceFactory, which must be
 * set before the task runs.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.lucie.adapters.LucieDynamicSettingsAdapter;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.service.TILucieService;
import com.alralor.sdk.net.KioskManager;

import java.util.Map;

public class GetDynamicTextTask extends Task<Map<String, String>> {

    @Override
    protected Map<String, String> run() throws Exception {

        LucieConfiguration mLucieConfiguration = ServiceFactory.getLucieConfiguration();

        TILucieService lucieService = KioskManager.getInstance().getLucieAdapter();
        LucieDynamicSettingsAdapter dataAdapter = new LucieDynamicSettingsAdapter();
        Map<String, String> urlMap = lucieService.getSubscriptionsUrls(mLucieConfiguration, dataAdapter);

        return urlMap;
    }
}
