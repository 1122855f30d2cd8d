package com.alralor.people.celebwatch.model.dto;

import com.alralor.sdk.ads.AdCreative;

/**
 * Base class to capture ad view data
 */
public abstract class AdViewData {
    /**
     * Stays null until setAdCreative is called; subclasses read it directly.
     */
    protected AdCreative mAdCreative;
    public AdCreative getAdCreative() {
        return mAdCreative;
    }

    public void setAdCreative(AdCreative adCreative) {
        mAdCreative = adCreative;
    }
}
