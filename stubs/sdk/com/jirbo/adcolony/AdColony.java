// Stand-in for AdColony 2.x: remembers the zones it was configured with; no ads are fetched.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
    private static final Set<String> sZoneIds = new HashSet<String>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        sZoneIds.addAll(Arrays.asList(zoneIds));
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    static boolean isConfigured(String zoneId) {
        return sZoneIds.contains(zoneId);
    }
}
