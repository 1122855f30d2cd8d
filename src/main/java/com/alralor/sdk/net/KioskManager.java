package com.alralor.sdk.net;

import com.alralor.sdk.lucie.service.TILucieService;

/**
 * Hands out the shared Lucie service. The service keeps no configuration of its own; callers pass
 * the LucieConfiguration held by ServiceFactory to each call.
 */
public class KioskManager {

    private static final KioskManager sharedInstance = new KioskManager();

    private KioskManager() {
    }

    public static KioskManager getInstance() {
        return sharedInstance;
    }

    public TILucieService getLucieAdapter() {
        return TILucieService.getInstance();
    }
}
