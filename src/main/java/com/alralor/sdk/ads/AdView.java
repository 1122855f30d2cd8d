/*
 * Shows one AdCreative as a child view. setAdCreative stores the creative and calls reloadContent,
 * which removes the previous content view, builds a new one chosen by ad type, adds it with
 * fill-parent params and sends an impression request to the tracking URL. Text and image content
 * views route clicks through onClick to the registered AdEventListener. Rich media content is
 * handed to a MASTAdView as rich-media AdData. The current child is kept in mContentView so the
 * next reload can remove it.
 */
package com.alralor.sdk.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.MASTAdView.MASTAdDelegate;
import com.MASTAdView.MASTAdView;
import com.MASTAdView.core.AdData;
import com.alralor.sdk.net.DataFetcherTask;

public class AdView extends LinearLayout implements View.OnClickListener {

    private AdEventListener mAdEventListener;
    private AdCreative mAdCreative;
    private View mContentView;
    private int mTextAdColor;

    /**
     * The previous content view is always dropped first, so a null creative leaves the layout
     * empty and tracks nothing.
     */
    public void reloadContent() {
        if(mContentView != null) {
            removeView(mContentView);
            mContentView = null;
        }

        if(mAdCreative != null) {
            int contentType = mAdCreative.getAdType();

            switch(contentType) {
                // Built as a text button like type 1, but with a fixed background color and 12sp
                // text instead of a transparent background.
                case -2:
                    Button advertisementAd = textAdContentView(getContext());
                    advertisementAd.setBackgroundDrawable(new ColorDrawable(-2202));
                    advertisementAd.setTextSize(12.0f);
                    advertisementAd.setLayoutParams(getContentViewLayoutParams());
                    advertisementAd.setOnClickListener(this);
                    advertisementAd.setText(mAdCreative.getStringContent());
                    addView(advertisementAd);
                    mContentView = advertisementAd;
                    break;
                case 1:
                    Button textAd = textAdContentView(getContext());
                    textAd.setBackgroundResource(android.R.color.transparent);
                    textAd.setLayoutParams(getContentViewLayoutParams());
                    textAd.setOnClickListener(this);
                    textAd.setText(mAdCreative.getStringContent());
                    // The first text button's default color is captured and reused for later text
                    // buttons. A stored value of 0 counts as unset.
                    if (mTextAdColor == 0) {
                        mTextAdColor = textAd.getCurrentTextColor();
                    }
                    textAd.setTextColor(mTextAdColor);
                    addView(textAd);
                    mContentView = textAd;
                    break;
                // getBitmapContent decodes byte content on each reload and may return null, which
                // leaves the button without an image.
                case 2:
                    ImageAdView imageAd = imageAdContentView(getContext());
                    imageAd.setImageBitmap(mAdCreative.getBitmapContent());
                    imageAd.setBackgroundResource(android.R.color.transparent);
                    imageAd.setAdjustViewBounds(true);
                    imageAd.setLayoutParams(getContentViewLayoutParams());
                    imageAd.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageAd.setOnClickListener(this);
                    addView(imageAd);
                    mContentView = imageAd;
                    break;
                case 4:
                    // rich media ad rendered by the MAST ad view
                    final MASTAdView mastAdView = new MASTAdView(getContext());
                    // Only the expand event changes anything: it stretches the ad's web view to
                    // fill its parent. The other events only log or do nothing.
                    mastAdView.getAdDelegate().setAdActivityEventHandler(new MASTAdDelegate.AdActivityEventHandler() {
                        public void onAdAttachedToActivity(MASTAdView adView) {
                            Log.d("AdView", String.format("event: attached to activities"));
                        }

                        public void onAdDetachedFromActivity(MASTAdView adView) {
                        }

                        // Returns false for every click. This view's onClick is never attached to
                        // the MAST view, so AdEventListener hears nothing of rich media clicks.
                        public boolean onAdClicked(MASTAdView adView, String urlString) {
                            return false;
                        }

                        public void onAdExpanded(MASTAdView adView, int width, int height) {
                            Log.d("AdView", String.format("event: expanded: %d %d", width, height));
                            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);

                            adView.getAdWebView().setLayoutParams(rl);
                        }

                        public void onAdResized(MASTAdView adView, int width, int height) {
                            Log.d("AdView", String.format("event: resized: %d %d", width, height));
                        }

                        public void onAdCollapsed(MASTAdView adView) {
                        }
                    });
                    mastAdView.setLayoutParams(getContentViewLayoutParams());

                    addView(mastAdView);

                    // The cast relies on type 4 content being a String, which isValid checks.
                    String richMediaString = (String) mAdCreative.getContent();
                    AdData adData = new AdData();
                    adData.setAdTypeByName("richmedia");
                    adData.richContent = richMediaString;
                    mastAdView.setResult(adData);
                    mContentView = mastAdView;

                    break;
                // Unknown types add no view, but layout is still requested and the impression is
                // still tracked.
                default:
                    break;
            }

            requestLayout();
            trackImpression();
        }
    }

    /**
     * Protected factories let a subclass supply its own button or image view for text and image
     * ads.
     */
    protected Button textAdContentView(Context context) {
        return new Button(context);
    }

    protected ImageAdView imageAdContentView(Context context) {
        return new ImageAdView(context);
    }


    /**
     * Sends a background request to the tracking URL only while online. The response is not read
     * here, and a null URL skips tracking.
     */
    private void trackImpression() {
        if(AdUtils.isOnline(getContext()) && mAdCreative != null) {
            String trackUrl = mAdCreative.getTrackUrl();
            if (trackUrl != null) {
                DataFetcherTask downloader = new DataFetcherTask(trackUrl);
                downloader.start();
            }
        }
    }

    /**
     * Every content view fills this layout in both directions with zero margins.
     */
    private LinearLayout.LayoutParams getContentViewLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        return layoutParams;
    }

    public View getContentView() {
        return mContentView;
    }

    public AdCreative getAdCreative() {
        return mAdCreative;
    }

    /**
     * Setting the same creative again still rebuilds the view and tracks another impression.
     */
    public void setAdCreative(AdCreative adCreative) {
        this.mAdCreative = adCreative;
        this.reloadContent();
    }

    public AdEventListener getAdEventListener() {
        return mAdEventListener;
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.mAdEventListener = adEventListener;
    }

    /**
     * Text and image content views share this handler and pass the AdView itself, not the clicked
     * child, to the listener.
     */
    @Override
    public void onClick(View v) {
        if(mAdEventListener != null) {
            mAdEventListener.onClick(this);
        }
    }

    protected AdView(Context context) {
        super(context);
    }


    public interface AdEventListener {
        public abstract void onClick(AdView adView);
        /**
         * The no-op defaults let a listener implement only onClick.
         */
        default void onExpand(AdView adView) {}
        default void onCollapse(AdView adView) {}
    }

    /**
     * An image button whose height follows the image's aspect ratio at the width it is given.
     */
    private class ImageAdView extends ImageButton {

        public ImageAdView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            Drawable drawable = this.getDrawable();
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // scale the height to keep the image's aspect ratio at full width
            if(drawable != null) {
                int intrinsicWidth = drawable.getIntrinsicWidth();

                // A zero or unknown intrinsic width keeps the size from super.onMeasure. Example:
                // a 640x100 image at width 320 measures 320x50, whatever the height spec.
                if (intrinsicWidth > 0) {
                    int height = drawable.getIntrinsicHeight() * width / intrinsicWidth;

                    setMeasuredDimension(width, height);
                }
            }
        }
    }
}
