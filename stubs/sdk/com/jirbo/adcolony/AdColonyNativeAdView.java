// Stand-in for AdColony 2.x: a native ad view showing a plain placeholder for its zone. It is
// ready when AdColony.configure was given the zone; it has no advertiser image.
package com.jirbo.adcolony;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class AdColonyNativeAdView extends FrameLayout {
    private final String mZoneId;
    private boolean mReady;

    public AdColonyNativeAdView(Activity activity, String zoneId, int width) {
        super(activity);
        mZoneId = zoneId;
        mReady = AdColony.isConfigured(zoneId);
        TextView placeholder = new TextView(activity);
        placeholder.setText("Native ad " + zoneId);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }

    public boolean isReady() {
        return mReady;
    }

    public ImageView getAdvertiserImage() {
        return null;
    }

    public String getAdvertiserName() {
        return "Advertiser";
    }

    public String getTitle() {
        return "Sponsored video (" + mZoneId + ")";
    }

    public void prepareForListView() {
    }

    public void notifyAddedToListView() {
    }

    public void destroy() {
        mReady = false;
        removeAllViews();
    }
}
