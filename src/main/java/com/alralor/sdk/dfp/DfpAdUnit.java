/*
 * Holds an ad unit's tag, an optional custom AdSize, a fallback standard AdSize and an
 * interstitial flag for DFPAdController. The custom size takes precedence over the standard size,
 * both when a banner's size is chosen and when the size is formatted for logs.
 */
package com.alralor.sdk.dfp;

import com.google.android.gms.ads.AdSize;

/**
 * Specific minimum information for a DfpAdUnit:
 *  - tag
 *  - adSize (if not standard)
 *
 */

public class DfpAdUnit {
    protected String mAdTag;
    protected AdSize mCustomAdSize;
    protected AdSize mStandardSize;
    protected boolean mInterstitial;

    /**
     * The standard size defaults to SMART_BANNER, so a null adSize still leaves a usable banner
     * size.
     */
    public DfpAdUnit( String tag, AdSize adSize  ) {
        this.mAdTag = tag;
        this.mCustomAdSize = adSize;
        this.mStandardSize = AdSize.SMART_BANNER ;
        this.mInterstitial = false;
    }

    public DfpAdUnit( String tag, AdSize adSize , AdSize standardAdSize ) {
        this.mAdTag = tag;
        this.mCustomAdSize = adSize;
        this.mStandardSize = standardAdSize ;
        this.mInterstitial = false;
    }

    /**
     * Both sizes are null here, so getFormattedAdSize returns "undefined".
     */
    public DfpAdUnit( String tag, boolean interstitial  ) {
        this.mAdTag = tag;
        this.mCustomAdSize = null;
        this.mStandardSize = null ;
        this.mInterstitial = interstitial;
    }



    public String getAdTag() {
        return mAdTag;
    }

    public AdSize getCustomAdSize() {
        return mCustomAdSize;
    }

    /**
     * Custom Ad Size
     *
     * @param adSize - custom ad size
     */
    public void setCustomAdSize(AdSize adSize) {
        this.mCustomAdSize = adSize;
    }

    public AdSize getStandardSize() {
        return mStandardSize;
    }

    public void setStandardSize(AdSize StandardSize) {
        this.mStandardSize = StandardSize;
    }



    /**
     * Leaves mStandardSize null, so a null adSize leaves the unit with no size at all.
     */
    public DfpAdUnit(String tag, AdSize adSize, boolean interstitial) {
        this.mAdTag = tag;
        this.mCustomAdSize = adSize;
        this.mInterstitial = interstitial;
    }

    public boolean isInterstitial() {
        return mInterstitial;
    }

    /**
     * For example, with a custom size set it returns "custom: " plus that size's toString();
     * otherwise "standard: " plus the standard size; with neither set it returns "undefined".
     */
    public String getFormattedAdSize() {
        String formattedAdSize = "undefined";
        if (mCustomAdSize != null) {
            formattedAdSize = "custom: " + mCustomAdSize.toString();
        } else if (mStandardSize != null) {
            formattedAdSize = "standard: " + mStandardSize.toString();
        }

        return formattedAdSize;
    }

}
