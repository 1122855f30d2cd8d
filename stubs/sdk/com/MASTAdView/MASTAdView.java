// Stand-in for the MAST ad SDK: a view that shows the rich media HTML of the AdData it is given
// in a WebView, with no ad server behind it; attach and detach are reported to the delegate's
// handler.
package com.MASTAdView;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.MASTAdView.core.AdData;

public class MASTAdView extends FrameLayout {
    private final MASTAdDelegate mAdDelegate = new MASTAdDelegate();
    private final WebView mAdWebView;

    public MASTAdView(Context context) {
        super(context);
        mAdWebView = new WebView(context);
        addView(mAdWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MASTAdDelegate getAdDelegate() {
        return mAdDelegate;
    }

    public WebView getAdWebView() {
        return mAdWebView;
    }

    public void setResult(AdData adData) {
        mAdWebView.loadDataWithBaseURL(null, adData.richContent, "text/html", "UTF-8", null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdDelegate.getAdActivityEventHandler() != null) {
            mAdDelegate.getAdActivityEventHandler().onAdAttachedToActivity(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAdDelegate.getAdActivityEventHandler() != null) {
            mAdDelegate.getAdActivityEventHandler().onAdDetachedFromActivity(this);
        }
        super.onDetachedFromWindow();
    }
}
