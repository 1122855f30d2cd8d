package com.alralor.sdk.dfp;

import android.view.View;

/**
 * tagHolder is the controller's holder view and may be null. On load failure, an implementation
 * that is given here decides the holder's visibility, because the listener then leaves it alone.
 */
public interface DFPAdCallBack {

    /**
     * Called when an ad is clicked and going to start a new Activity that will
     * leave the application (e.g. breaking out to the Browser or Maps
     * application).
     */
    public void onAdLeftApplication(View tagHolder, DfpAdUnit dfpAdUnit);

    /**
     * Called when an ad fails to load.
     */
    public void onAdFailedToLoad(View tagHolder, DfpAdUnit dfpAdUnit);

    /**
     * Called when an ad opens an overlay that covers the screen.
     */
    public void onAdOpened(View tagHolder, DfpAdUnit dfpAdUnit);

    /**
     * Called when an ad is received.
     */
    public void onAdLoaded(View tagHolder, DfpAdUnit dfpAdUnit);

    /**
     * Called when an ad closes an overlay that covers the screen.
     */
    public void onAdClose(View tagHolder, DfpAdUnit dfpAdUnit);

}
