package com.alralor.people.celebwatch.utils;

import android.app.Activity;

import com.alralor.people.celebwatch.model.dto.AdColonyConfiguration;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyNativeAdView;

/**
 * Configures AdColony for one screen's zones and makes the native ad views for them.
 */
public class AdColonyController {

    private final Activity mActivity;
    private final AdColonyConfiguration mConfiguration;

    public AdColonyController(Activity activity, AdColonyConfiguration configuration) {
        mActivity = activity;
        mConfiguration = configuration;
        String zones = configuration.getZoneList(",");
        if (zones != null) {
            AdColony.configure(activity, "version:" + configuration.getAppVersion() + ",store:" + configuration.getStoreName(),
                    configuration.getAppId(), zones.split(","));
        }
    }

    /**
     * A native ad view for the zone, as wide as the zone is configured (in dp); null for a zone the
     * configuration does not have.
     */
    public AdColonyNativeAdView createAdColonyNativeAdView(String zoneId) {
        AdColonyConfiguration.AdColonyZone zone = mConfiguration.getZoneConfig(zoneId);
        if (zone == null) {
            return null;
        }
        int width = (int) (zone.getWidth() * mActivity.getResources().getDisplayMetrics().density);
        return new AdColonyNativeAdView(mActivity, zoneId, width);
    }
}
