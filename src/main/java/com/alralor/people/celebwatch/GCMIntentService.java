/*
 * Binds the library push service to this app by passing the package name to its constructor.
 */
package com.alralor.people.celebwatch;

public class GCMIntentService extends com.alralor.sdk.gcm.GCMIntentService {

    public GCMIntentService () {
        super ("com.alralor.people.celebwatch");
    }

}
