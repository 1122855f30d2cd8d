/*
 * Reads the app's configuration from Android resources once, in the constructor, and exposes it
 * through getters and setters. Two resource flags pick values independently of each other. dev_env
 * switches the Lucie, Spotlight, Echo, community and Omniture endpoints between dev and prod.
 * dfp_test_mode switches the AdColony app id, app version and news feed zone between test and
 * prod. The constructor also builds the feed's AdColonyConfiguration under
 * ADCOLONY_ALL_FEED_FRAGMGMENT and keeps the Resources so getNewsFeedZoneId can read the zone id
 * again later.
 */
package com.alralor.people.celebwatch.model.dto;

import android.content.Context;
import android.content.res.Resources;

import com.alralor.people.celebwatch.R;
import com.alralor.sdk.lucie.model.LucieConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder for all app configuration data sourced from resources at app initialization.
 * All other configurations including those referencing string configuration can be managed
 * here
 *
 */
public class CelebWatchConfiguration {
    /**
     * Boxed Boolean that stays null until the constructor reads it. isDevInv unboxes it, which
     * throws NullPointerException if it has been set to null.
     */
    protected Boolean devInv = null;
    protected String appStoreName = null;
    protected LucieConfiguration lucieConfiguration;
    protected String spotlightBaseUrl = null;
    protected String echoRegistrationUrl = null;
    protected String spotlightTrackerUrl = null;
    protected String communityUrl = null;
    protected String facebookAppId = null;
    protected String omnitureTrackingServer = null;
    protected String omnitureAccount = null;
    protected String dfpAdColonyEventName = null;
    protected String dfpAdColonyEventValue = null;
    protected boolean showFeedAds = false;
    /**
     * Kept after construction because getNewsFeedZoneId reads from it on every call.
     */
    protected Resources resources;
    /**
     * Used both as the map key for the feed's AdColonyConfiguration and as the placement location
     * passed to that configuration.
     */
    public static final String ADCOLONY_ALL_FEED_FRAGMGMENT = "allfeedfragment";
    protected Map<String, AdColonyConfiguration> mAdColonyConfigurationsMap;
    /**
     * There is no setter, so the value read in the constructor fixes both the zone added to the
     * AdColony configuration and what getNewsFeedZoneId returns.
     */
    protected boolean dfpTestMode = false;
    public CelebWatchConfiguration(Context context) {
        resources = context.getResources();
        appStoreName = resources.getString(R.string.app_store_name);
        devInv = resources.getBoolean(R.bool.dev_env);
        dfpTestMode = resources.getBoolean(R.bool.dfp_test_mode);
        // Only the environment-specific resources differ between the two branches. The Lucie app
        // id, mag code, kiosk id and keys, and the Facebook app id, come from the same resources
        // either way.
        if (devInv) {
            lucieConfiguration = new LucieConfiguration(resources.getString(R.string.lucie_base_url_dev),
                    resources.getString(R.string.lucie_app_id),
                    resources.getString(R.string.lucie_mag_code),
                    resources.getString(R.string.kiosk_app_id),
                    resources.getString(R.string.lucie_create_key),
                    resources.getString(R.string.lucie_secret_key));
            spotlightBaseUrl = resources.getString(R.string.spotlight_base_url_dev);
            spotlightTrackerUrl = resources.getString(R.string.spotlight_tracker_url_dev);
            echoRegistrationUrl = resources.getString(R.string.echo_registration_url_dev);
            communityUrl = resources.getString(R.string.community_base_url_dev);
            facebookAppId = resources.getString(R.string.facebook_app_id);
            omnitureTrackingServer = resources.getString(R.string.omnitureTrackingServer_dev);
            omnitureAccount = resources.getString(R.string.omnitureAccount_dev);

        } else {
            lucieConfiguration = new LucieConfiguration(resources.getString(R.string.lucie_base_url_prod),
                    resources.getString(R.string.lucie_app_id),
                    resources.getString(R.string.lucie_mag_code),
                    resources.getString(R.string.kiosk_app_id),
                    resources.getString(R.string.lucie_create_key),
                    resources.getString(R.string.lucie_secret_key));
            spotlightBaseUrl = resources.getString(R.string.spotlight_base_url_prod);
            spotlightTrackerUrl = resources.getString(R.string.spotlight_tracker_url_prod);
            echoRegistrationUrl = resources.getString(R.string.echo_registration_url_prod);
            communityUrl = resources.getString(R.string.community_base_url_prod);
            facebookAppId = resources.getString(R.string.facebook_app_id);
            omnitureTrackingServer = resources.getString(R.string.omnitureTrackingServer_prod);
            omnitureAccount = resources.getString(R.string.omnitureAccount_prod);

        }
        // The AAT cookie is signed with the secret key, which the constructor above does not set.
        lucieConfiguration.setSecretKey(resources.getString(R.string.lucie_secret_key));
        // Read independently of the AdColony setup below, which is built whether or not this flag
        // is true.
        showFeedAds = resources.getBoolean(R.bool.show_feed_ads);
        String appId;
        String appVersion;
        String zoneId;
        int zoneWidth;
        // AdColony ids follow dfpTestMode, not devInv, so a dev build can use prod AdColony ids
        // and a prod build can use test ones.
        if (dfpTestMode) {
            appId = resources.getString(R.string.test_adcolony_app_id);
            appVersion = resources.getString(R.string.test_app_version_for_adcolony);
        } else {
            appId = resources.getString(R.string.prod_adcolony_app_id);
            appVersion = resources.getString(R.string.prod_app_version_for_adcolony);
        }
        // The app store name becomes the store name and the feed key becomes the placement
        // location; the zone is added next.
        AdColonyConfiguration timeLineAdColonyConfiguration = new AdColonyConfiguration(appStoreName, appVersion, appId, ADCOLONY_ALL_FEED_FRAGMGMENT);
        if (dfpTestMode) {
            zoneId = resources.getString(R.string.test_adcolony_news_feed_zoneid);
            zoneWidth = resources.getInteger(R.integer.test_adcolony_news_feed_zone_width_dp);
        } else {
            zoneId = resources.getString(R.string.prod_adcolony_news_feed_zoneid);
            zoneWidth = resources.getInteger(R.integer.prod_adcolony_news_feed_zone_width_dp);
        }
        // The integer width widens to float here. An empty zone id, or a width of 0 or less, makes
        // addZone skip the zone, and the configuration is still stored below with no zones.
        timeLineAdColonyConfiguration.addZone(zoneId, zoneWidth);
        mAdColonyConfigurationsMap = new HashMap<String, AdColonyConfiguration>();
        mAdColonyConfigurationsMap.put(ADCOLONY_ALL_FEED_FRAGMGMENT, timeLineAdColonyConfiguration);
        // The DFP AdColony event name and value have no dev, test or prod variants and are read
        // the same way in every mode.
        dfpAdColonyEventName = resources.getString(R.string.dfp_adcolony_event_name);
        dfpAdColonyEventValue = resources.getString(R.string.dfp_adcolony_event_value);

    }

    /**
     * Reads the same test or prod resource the constructor used for the feed zone, so the result
     * matches that zone's id whenever the zone was accepted.
     */
    public String getNewsFeedZoneId () {
        String newsFeedZoneId;
        if (dfpTestMode) {
            newsFeedZoneId = resources.getString(R.string.test_adcolony_news_feed_zoneid);
        } else {
            newsFeedZoneId = resources.getString(R.string.prod_adcolony_news_feed_zoneid);
        }
        return newsFeedZoneId;
    }

    public boolean isDevInv() {
        return devInv;
    }

    public void setDevInv(Boolean devInv) {
        this.devInv = devInv;
    }

    public LucieConfiguration getLucieConfiguration() {
        return lucieConfiguration;
    }

    public void setLucieConfiguration(LucieConfiguration lucieConfiguration) {
        this.lucieConfiguration = lucieConfiguration;
    }

    public String getSpotlightBaseUrl() {
        return spotlightBaseUrl;
    }

    public void setSpotlightBaseUrl(String spotlightBaseUrl) {
        this.spotlightBaseUrl = spotlightBaseUrl;
    }

    public String getSpotlightTrackerUrl() {
        return spotlightTrackerUrl;
    }

    public void setSpotlightTrackerUrl(String spotlightTrackerUrl) {
        this.spotlightTrackerUrl = spotlightTrackerUrl;
    }

    public String getEchoRegistrationUrl() {
        return echoRegistrationUrl;
    }

    public void setEchoRegistrationUrl(String echoRegistrationUrl) {
        this.echoRegistrationUrl = echoRegistrationUrl;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public String getOmnitureTrackingServer() {
        return omnitureTrackingServer;
    }

    public void setOmnitureTrackingServer(String omnitureTrackingServer) {
        this.omnitureTrackingServer = omnitureTrackingServer;
    }

    public String getOmnitureAccount() {
        return omnitureAccount;
    }

    public void setOmnitureAccount(String omnitureAccount) {
        this.omnitureAccount = omnitureAccount;
    }

    public String getDfpAdColonyEventName() {
        return dfpAdColonyEventName;
    }

    public void setDfpAdColonyEventName(String dfpAdColonyEventName) {
        this.dfpAdColonyEventName = dfpAdColonyEventName;
    }

    public String getDfpAdColonyEventValue() {
        return dfpAdColonyEventValue;
    }

    public void setDfpAdColonyEventValue(String dfpAdColonyEventValue) {
        this.dfpAdColonyEventValue = dfpAdColonyEventValue;
    }

    public boolean isShowFeedAds() {
        return showFeedAds;
    }

    public void setShowFeedAds(boolean showFeedAds) {
        this.showFeedAds = showFeedAds;
    }

    public String getAppStoreName() {
        return appStoreName;
    }

    public void setAppStoreName(String appStoreName) {
        this.appStoreName = appStoreName;
    }

    /**
     * Only ADCOLONY_ALL_FEED_FRAGMGMENT maps to a configuration. Any other name, including null,
     * which HashMap accepts as a key, returns null.
     */
    public AdColonyConfiguration getAdColonyConfiguration(String fragment_name) {

        return mAdColonyConfigurationsMap.get(fragment_name);
    }
}
