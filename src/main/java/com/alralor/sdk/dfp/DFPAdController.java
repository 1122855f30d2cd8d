/*
 * Loads Google Mobile Ads publisher banners and interstitials for one ad unit into a holder view,
 * and passes the SDK's listener events on to an optional DFPAdCallBack. getAd and
 * getInterstitialAd either reuse an ad object cached in the holder's tag under
 * R.string.id_ad_tag_key or create one from the DfpAdUnit. They then attach a fresh DFPAdListener,
 * build a request with optional targeting extras and start loading. The mDownloadInProcess flag is
 * set before each load and cleared by the inner listener on load or failure. While it is set, any
 * further getAd or getInterstitialAd call does nothing.
 */
package com.alralor.sdk.dfp;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.alralor.sdk.R;
import com.alralor.sdk.util.CustomLog;

/**
 * Controls access to an ad tag.
 * It makes it easy to keep common configurations across the ad calls (for example the current App context) ,
 * while the app can provide a dynamic page level bundle and callback objects.
 *
 */

public class DFPAdController {
    protected static final String TAG = DFPAdController.class.getSimpleName();
    // Change this to our own test devices
    protected static final String DFP_TEST_DEVICE_ID = null;

    /**
     * May be null; the ad is then still created and loaded, but it is not added, cached in a tag
     * or shown.
     */
    protected ViewGroup mAdViewHolder;
    protected DfpAdUnit mDfpAdUnit;
    protected AppEventListener mAppEventListener;
    /**
     * Replaced by every load that is started, so it always holds the most recent request built.
     */
    protected PublisherAdRequest mAdRequest;
    /**
     * Shared by the banner and interstitial paths, so a pending banner load also blocks
     * interstitial requests, and the reverse.
     */
    protected boolean mDownloadInProcess = false;

    public DFPAdController(ViewGroup mAdViewHolder, DfpAdUnit dfpAdUnit) {
        this.mAdViewHolder = mAdViewHolder;
        this.mDfpAdUnit = dfpAdUnit;
        this.mAppEventListener = null;
    }

    public DFPAdController(ViewGroup mAdViewHolder, DfpAdUnit dfpAdUnit, AppEventListener mAppEventListener) {
        this.mAdViewHolder = mAdViewHolder;
        this.mDfpAdUnit = dfpAdUnit;
        this.mAppEventListener = mAppEventListener;
    }

    public AppEventListener getAppEventListener() {
        return mAppEventListener;
    }

    /**
     * Only applied to banners, and only on the next getAd call; the interstitial path never
     * installs an app event listener.
     */
    public void setAppEventListener(AppEventListener DfpMessagesAppEventListener) {
        this.mAppEventListener = DfpMessagesAppEventListener;
    }

    /**
     * Returns silently without loading when a previous load has not yet finished or failed.
     */
    @TargetApi(4)
    public void getAd(Context context, Bundle dfpCustomTargetingBundle, DFPAdCallBack callBack){
        if (! mDownloadInProcess) {
            PublisherAdView publisherAdView = null;
            boolean existingPublisherAdView = false;

            DFPAdListener dfpAdListener = null;
            if (null == dfpAdListener) {
                // A new listener is made on every call, so events go to the callback passed to
                // this call and not to one from an earlier call.
                dfpAdListener = new DFPAdListener(mAdViewHolder, mDfpAdUnit, callBack);
            }

            if (mAdViewHolder != null) {
                // If the tag holds an interstitial, the cast throws ClassCastException, which is
                // caught; publisherAdView stays null and a new banner is built.
                try
                    {
                        publisherAdView = (PublisherAdView)mAdViewHolder.getTag(R.string.id_ad_tag_key );
                    }   catch (Exception e){
                    // Nothing to do
                }
            }
            // A reused banner keeps the unit id and sizes it was created with; only its listeners,
            // visibility and request change below.
            if ( publisherAdView != null ) {
                existingPublisherAdView = true;
            } else {
                publisherAdView = new PublisherAdView(context);
                publisherAdView.setAdUnitId(mDfpAdUnit.getAdTag());
                // A custom size takes precedence; for example, a unit built with (tag, null) falls
                // back to its standard size, SMART_BANNER by default.
                AdSize cas = mDfpAdUnit.getCustomAdSize();
                if ( cas != null ) {
                    publisherAdView.setAdSizes(cas);
                } else {
                    publisherAdView.setAdSizes( mDfpAdUnit.getStandardSize());
                }
            }

            // Only a newly created view is added, since adding a view that already has a parent
            // makes Android throw IllegalStateException.
            if (!existingPublisherAdView && mAdViewHolder != null) {
                mAdViewHolder.addView(publisherAdView);
            }

            // Kept hidden until DFPAdListener.onAdLoaded makes it visible again.
            publisherAdView.setVisibility(View.GONE);
            publisherAdView.setAdListener(dfpAdListener);
            // Setting null explicitly clears any app event listener that an earlier call left on a
            // reused view.
            if (mAppEventListener != null) {
                publisherAdView.setAppEventListener(mAppEventListener);
            } else {
                publisherAdView.setAppEventListener(null);
            }
            if (mAdViewHolder != null) {
                // Caches the view so that the next getAd on this holder reuses it instead of
                // adding another child.
                mAdViewHolder.setTag(R.string.id_ad_tag_key, publisherAdView);
            }

            PublisherAdRequest.Builder publisherAdBuilder = new PublisherAdRequest.Builder();
            if (dfpCustomTargetingBundle != null) {
                // Targeting keys reach the request as AdMob network extras built from the caller's
                // bundle.
                publisherAdBuilder.addNetworkExtras(new AdMobExtras(dfpCustomTargetingBundle));
            }

            if (DFP_TEST_DEVICE_ID != null) {
                publisherAdBuilder.addTestDevice( DFP_TEST_DEVICE_ID ).build();
            }
            mAdRequest = publisherAdBuilder.build();
            CustomLog.d(TAG, "calling publisherAdView.loadAd() for tag:" + mDfpAdUnit.getAdTag() + " size: " + mDfpAdUnit.getFormattedAdSize() + "url:" + mAdRequest.getContentUrl());
            // Set before loadAd and cleared only by onAdLoaded or onAdFailedToLoad; if neither
            // fires, loads stay blocked until setDownloadInProcess(false).
            mDownloadInProcess = true;
            publisherAdView.loadAd(mAdRequest);

        }
    }



    /**
     * With a null callback, events are only logged, and a failed load hides the holder.
     */
    public void getAd(Context context ) {
        getAd(context, null, null);
    }

    public void getAd(Context context, Bundle dfpCustomTargetingBundle) {
        getAd(context, dfpCustomTargetingBundle, null);
    }

    // Support for interstitials
    @TargetApi(4)
    public void getInterstitialAd(Context context, Bundle dfpCustomTargetingBundle, DFPAdCallBack callBack){
        // Follows the same steps as getAd, except that nothing is added to the holder and no app
        // event listener is set. Storing the interstitial in the tag replaces any cached banner,
        // so a later getAd on the same holder builds and adds a new banner view.
        if (! mDownloadInProcess) {
            PublisherInterstitialAd interstitialAd = null;

            DFPAdListener dfpAdListener = null;
            if (null == dfpAdListener) {
                dfpAdListener = new DFPAdListener(mAdViewHolder, mDfpAdUnit, callBack);
            }

            if (mAdViewHolder != null) {
                try
                {
                    interstitialAd = (PublisherInterstitialAd)mAdViewHolder.getTag(R.string.id_ad_tag_key );
                }   catch (Exception e){
                    // Nothing to do
                }
            }
            if ( interstitialAd != null ) {
            } else {
                interstitialAd = new PublisherInterstitialAd(context);
                interstitialAd.setAdUnitId(mDfpAdUnit.getAdTag());
            }
            interstitialAd.setAdListener(dfpAdListener);
            if (mAdViewHolder != null) {
                mAdViewHolder.setTag(R.string.id_ad_tag_key, interstitialAd);
            }

            PublisherAdRequest.Builder publisherAdBuilder = new PublisherAdRequest.Builder();
            if (dfpCustomTargetingBundle != null) {
                publisherAdBuilder.addNetworkExtras(new AdMobExtras(dfpCustomTargetingBundle));
            }

            if (DFP_TEST_DEVICE_ID != null) {
                publisherAdBuilder.addTestDevice( DFP_TEST_DEVICE_ID ).build();
            }
            mAdRequest = publisherAdBuilder.build();
            CustomLog.d(TAG, "calling publisherAdView.loadAd() for tag:" + mDfpAdUnit.getAdTag() + " size: " + mDfpAdUnit.getFormattedAdSize());
            mDownloadInProcess = true;
            // Only loads the interstitial; this class never calls show() on it.
            interstitialAd.loadAd(mAdRequest);

        }
    }

    public void getInterstitialAd(Context context, Bundle dfpCustomTargetingBundle ) {
        getInterstitialAd(context, dfpCustomTargetingBundle, null);
    }

    public void getInterstitialAd(Context context ) {
        getInterstitialAd(context, null, null);
    }


    /**
     * This is an inner, non-static class so that it can reset the enclosing controller's
     * mDownloadInProcess flag when a load ends.
     */
    protected class DFPAdListener extends AdListener {
        protected final String TAG = DFPAdListener.class.getSimpleName();
        protected ViewGroup mAdViewHolder;
        protected DFPAdCallBack mDFPAdCallBack;
        protected DfpAdUnit mDfpAdUnit;

        public DFPAdListener(ViewGroup adViewHolder, DfpAdUnit dfpAdUnit, DFPAdCallBack adCallback) {
            mAdViewHolder = adViewHolder;
            mDfpAdUnit = dfpAdUnit;
            mDFPAdCallBack = adCallback;
        }

        @Override
        public void onAdLoaded() {
            CustomLog.d(TAG, "onAdLoaded() for tag:" + mDfpAdUnit.getAdTag() + " size: " + mDfpAdUnit.getFormattedAdSize() );
            super.onAdLoaded();
            // Cleared before the callback runs, so the callback can start another load at once.
            DFPAdController.this.mDownloadInProcess = false;
            if (mAdViewHolder != null) {
                // The holder is always shown; the banner cached in the tag is also reset to
                // VISIBLE after getAd hid it, while an interstitial in the tag is left alone.
                mAdViewHolder.setVisibility(View.VISIBLE);
                Object holderTag = mAdViewHolder.getTag(R.string.id_ad_tag_key);
                if (holderTag instanceof PublisherAdView) {
                    ((PublisherAdView)holderTag).setVisibility(View.VISIBLE);
                }
            }
            if (mDFPAdCallBack != null) {
                mDFPAdCallBack.onAdLoaded(mAdViewHolder, mDfpAdUnit);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            String errorMessage = String.format("onAdFailedToLoad() for tag: %s %s [%d]-%s", mDfpAdUnit.getAdTag(), mDfpAdUnit.getFormattedAdSize(), errorCode, getErrorReason(errorCode));
            CustomLog.e(TAG, errorMessage );
            super.onAdFailedToLoad(errorCode);
            // Cleared on failure as well, so a new request can be made after an error.
            DFPAdController.this.mDownloadInProcess = false;
            // When a callback is present, the holder's visibility is left to it; only without one
            // is the holder hidden.
            if (mDFPAdCallBack != null) {
                mDFPAdCallBack.onAdFailedToLoad(mAdViewHolder, mDfpAdUnit);
            } else if (mAdViewHolder != null) {
                mAdViewHolder.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdLeftApplication() {
            CustomLog.d(TAG, "onAdLeftApplication()");
            super.onAdLeftApplication();
            if (mDFPAdCallBack != null) {
                mDFPAdCallBack.onAdLeftApplication(mAdViewHolder, mDfpAdUnit);
            }
        }

        @Override
        public void onAdOpened() {
            CustomLog.d(TAG, "onAdOpened()");
            super.onAdOpened();
            if (mDFPAdCallBack != null) {
                mDFPAdCallBack.onAdOpened(mAdViewHolder, mDfpAdUnit);
            }
        }

        @Override
        public void onAdClosed() {
            CustomLog.d(TAG, "onAdClosed()");
            super.onAdClosed();
            if (mDFPAdCallBack != null) {
                mDFPAdCallBack.onAdClose(mAdViewHolder, mDfpAdUnit);
            }
        }

        /**
         * Maps the four PublisherAdRequest error codes to labels for the log line; for example,
         * ERROR_CODE_NO_FILL gives "No fill", and any other code gives "Unknown error".
         */
        private String getErrorReason(int errorCode) {
            String errorReason = "";
            switch(errorCode) {
                case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorReason = "Internal error";
                    break;
                case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorReason = "Invalid request";
                    break;
                case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorReason = "Network Error";
                    break;
                case PublisherAdRequest.ERROR_CODE_NO_FILL:
                    errorReason = "No fill";
                    break;
                default:
                    errorReason = "Unknown error";
                    break;
            }
            return errorReason;
        }
    }


    public ViewGroup getAdViewHolder() {
        return mAdViewHolder;
    }

    public void setAdViewHolder(ViewGroup adViewHolder) {
        mAdViewHolder = adViewHolder;
    }

    public DfpAdUnit getDfpAdUnit() {
        return mDfpAdUnit;
    }

    /**
     * Only affects ads created after this call; a banner reused from the tag keeps its old unit
     * id, and a listener already attached keeps the old unit.
     */
    public void setDfpAdUnit(DfpAdUnit mDfpAdUnit) {
        this.mDfpAdUnit = mDfpAdUnit;
    }

    public PublisherAdRequest getAdRequest() {
        return mAdRequest;
    }

    public void setAdRequest(PublisherAdRequest mAdRequest) {
        this.mAdRequest = mAdRequest;
    }

    public boolean isDownloadInProcess() {
        return mDownloadInProcess;
    }

    /**
     * Setting false lets loading start again when no listener event arrived; setting true blocks
     * every getAd and getInterstitialAd call.
     */
    public void setDownloadInProcess(boolean mDownloadInProcess) {
        this.mDownloadInProcess = mDownloadInProcess;
    }
}
