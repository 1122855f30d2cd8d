// Stand-in for the MAST ad SDK: holds the handler told about a MASTAdView's activity events.
package com.MASTAdView;

public class MASTAdDelegate {

    public interface AdActivityEventHandler {
        void onAdAttachedToActivity(MASTAdView adView);

        void onAdDetachedFromActivity(MASTAdView adView);

        boolean onAdClicked(MASTAdView adView, String urlString);

        void onAdExpanded(MASTAdView adView, int width, int height);

        void onAdResized(MASTAdView adView, int width, int height);

        void onAdCollapsed(MASTAdView adView);
    }

    private AdActivityEventHandler mAdActivityEventHandler;

    public void setAdActivityEventHandler(AdActivityEventHandler handler) {
        mAdActivityEventHandler = handler;
    }

    public AdActivityEventHandler getAdActivityEventHandler() {
        return mAdActivityEventHandler;
    }
}
