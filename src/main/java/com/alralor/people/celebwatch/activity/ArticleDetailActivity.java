/*
 * Shows one news article read from the local content store by its "content_id" extra. onCreate
 * fills in the headline, the lead photo with its caption and credit, the author and time line, an
 * HTML body in a WebView and one row for each linked celebrity. onResume resumes the WebView, sets
 * the action bar title, requests a banner ad and records tracking. When the body finishes loading,
 * a script reports the page height back through the "webView" JavaScript bridge, and
 * WebSetHeightInterface resizes the view so the outer ScrollView scrolls the whole article. Images
 * use a cache owned by this activity, which onDestroy releases after unregistering the photo load
 * handler.
 */
package com.alralor.people.celebwatch.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.squareup.picasso.Picasso;
import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.DateUtils;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.Media;
import com.alralor.people.celebwatch.model.NewsArticle;
import com.alralor.people.celebwatch.model.dto.CelebViewHolder;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.service.ContentService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.CommunityHelper;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.ShareHelper;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.people.celebwatch.widget.ImageView;
import com.alralor.sdk.ads.AdView;
import com.alralor.sdk.dfp.DFPAdCallBack;
import com.alralor.sdk.dfp.DFPAdController;
import com.alralor.sdk.dfp.DfpAdUnit;
import com.alralor.sdk.net.ImageCache;
import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.util.CustomLog;
import com.alralor.sdk.util.EventHandler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ArticleDetailActivity extends
                                   BaseFragmentActivity
        implements View.OnClickListener, AdView.AdEventListener {

    /**
     * Image cache for this activity, named after this class; created in onCreate and its bitmaps
     * recycled in onDestroy.
     */
    ImageCache m_imageCache;

    /**
     * Links the lead photo view to m_imageCache; onDestroy calls unbindAll on it before the
     * cache's bitmaps are recycled.
     */
    ImageCacheBinding m_imageCacheBinding;
    private String TAG = ArticleDetailActivity.class.getSimpleName();


    /**
     * Null when no content_id extra was given or the lookup threw SQLException; the binding in
     * onCreate and the title, ad and tracking steps in onResume are then skipped.
     */
    private NewsArticle m_newsArticle;
    private TextView m_titleTextView;
    private TextView m_captionTextView;
    private TextView m_creditTextView;
    private ImageView m_photoImageView;
    private TextView m_authorTextView;
    private WebView m_bodyWebView;
    private ProgressBar m_loadingBodyProgressBar;
    private ImageButton m_twitterShare;
    private ImageButton m_facebookShare;
    private ImageButton m_emailShare;
    private ScrollView m_scrollView;
    /**
     * Kept in a field so onDestroy can unregister this same instance from the photo view's success
     * event.
     */
    private EventHandler<Bitmap> m_photoLoadHandler;
    private CelebrityService m_celebrityService;
    private LinearLayout m_celebsPlaceholder;
    /**
     * Container that the DFP controller draws the banner into.
     */
    private LinearLayout mAdView;

    /**
     * The ad unit, controller and callback are created by the first reloadBannerAd call and reused
     * on every later resume.
     */
    private DFPAdController mDfpAdController;
    private DfpAdUnit mDfpAdUnit;
    private ArticleDetailDFPAdCallBack mArticleDetailDFPAdCallBack;
    private ShareHelper mShareHelper;

    /**
     * CREDIT_PREFIX is used only for a media item's credit; BY_PREFIX and DIVIDER join the author
     * and the time.
     */
    public static final String CREDIT_PREFIX = "CREDIT: ";
    public static final String BY_PREFIX = "By ";
    public static final String DIVIDER = " | ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.article_detail);
        NavigationUtils.connectInfoButtonInActivity(this);
        // A missing or empty id skips the lookup and leaves m_newsArticle null.
        String contentId = getIntent().getStringExtra("content_id");
        if (contentId != null && contentId.length() > 0) {
            ContentService contentService = new ContentService();
            try {
                // The cast assumes the stored content for this id is a NewsArticle; content of any
                // other type throws ClassCastException here, and that exception is not caught.
                m_newsArticle = (NewsArticle) contentService.getContent(contentId);
            }
            catch (SQLException e) {
                Log.e("SocialPostDetailActivity." +
                      "SocialPostDetailActivity.onCreate",
                      String.format("Failed to load Social Post for ID %s",
                                    contentId),
                      e);
                // finish() only schedules the close, so onCreate keeps running with m_newsArticle
                // null: views are still looked up, but none of them are filled.
                finish();
            }
        }
        m_imageCache = new ImageCache(this, ArticleDetailActivity.class.getName());
        m_imageCacheBinding = new ImageCacheBinding(this,
                                                    m_imageCache);

        // Built before the null check, so it receives m_newsArticle even when that is null.
        mShareHelper = new ShareHelper(this,m_newsArticle);
        mAdView = (LinearLayout)findViewById(R.id.ad_view);
        m_titleTextView = (TextView) findViewById(R.id.txt_title);
        View captionLayout = findViewById(R.id.layout_caption);
        m_captionTextView = (TextView) findViewById(R.id.txt_caption);
        m_creditTextView = (TextView) findViewById(R.id.txt_credit);
        m_photoImageView = (com.alralor.people.celebwatch.widget.ImageView) findViewById(
                R.id.img_photo);
        m_authorTextView = (TextView) findViewById(R.id.txt_celeb_name);
        m_bodyWebView = (WebView) findViewById(R.id.web_body);
        m_celebsPlaceholder = (LinearLayout) findViewById(R.id.layout_article_celebs_placeholder);
        m_loadingBodyProgressBar = (ProgressBar) findViewById(R.id.loading_body);
        m_facebookShare=(ImageButton)findViewById(R.id.ivFacebookShare);
        m_facebookShare.setOnClickListener(this);
        m_twitterShare=(ImageButton)findViewById(R.id.ivTwitterShare);
        m_twitterShare.setOnClickListener(this);
        m_emailShare=(ImageButton)findViewById(R.id.ivEmailShare);
        m_emailShare.setOnClickListener(this);
        m_scrollView = (ScrollView) findViewById(R.id.layout_scroll_view);
        // Attached before any setImageUrl call further down.
        m_photoImageView.setImageCacheBinding(m_imageCacheBinding);

        m_photoImageView.setShowsLoadingIndicator(true);
        // When the photo finishes loading, the view's height is switched to WRAP_CONTENT so it
        // fits the bitmap, and the scroll view is put back at the top.
        m_photoLoadHandler = new EventHandler<Bitmap>() {
            @Override
            public void onEvent(Object sender,
                                Bitmap aParams) {
                // The event can arrive off the main thread, so the layout change is posted to the
                // UI thread.
                ArticleDetailActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams =
                                ArticleDetailActivity.this.m_photoImageView.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ArticleDetailActivity.this.m_photoImageView.setLayoutParams(layoutParams);
                        ArticleDetailActivity.this.m_scrollView.scrollTo(0, 0);
                    }
                });

            }
        };
        m_photoImageView.getOnImageLoadSuccess()
                .registerHandler(m_photoLoadHandler);
        m_bodyWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        m_bodyWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Must stay enabled: the height script run in onPageFinished and the "webView" bridge both
        // depend on JavaScript.
        m_bodyWebView.getSettings().setJavaScriptEnabled(true);
        m_bodyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_bodyWebView.getSettings().setNeedInitialFocus(false);
        m_bodyWebView.setWebViewClient(new ArticleBodyWebViewClient());
        m_bodyWebView.setWebChromeClient(new ArticleBodyWebChromeClient());
        // Registered before the body is loaded so the page script can call webView.setHeight once
        // loading finishes; this name must match the one used in onPageFinished.
        m_bodyWebView.addJavascriptInterface(new WebSetHeightInterface(m_bodyWebView), "webView");
        if (m_newsArticle != null) {
            if (m_newsArticle.getHeadline() != null) {
                m_titleTextView.setText(Html.fromHtml(m_newsArticle.getHeadline()));
            }

            if (m_newsArticle.getBody() != null) {
                Log.d("ArticleDetailActivity.onCreate",
                      "m_newsArticle.getBody() = " + m_newsArticle.getBody());
                // The article_html resource is used as a format string, and the raw body replaces
                // its format specifier; relative links and images in the body resolve against
                // people_base_url.
                String html = getResources().getString(R.string.article_html);
                m_bodyWebView.loadDataWithBaseURL(getResources().getString(R.string.people_base_url),
                                                  String.format(html,
                                                                m_newsArticle.getBody()),
                                                  "text/html",
                                                  "utf-8",
                                                  null);
            }
            // The caption, the credit and their container start hidden and are shown only when the
            // chosen image source supplies that text.
            m_captionTextView.setVisibility(View.GONE);
            m_creditTextView.setVisibility(View.GONE);
            captionLayout.setVisibility(View.GONE);
            Media firstMediaItem;
            // Only the first media item is used. With no media the article thumbnail is tried, and
            // with neither the photo view is hidden.
            if (m_newsArticle.getMedias().size() > 0) {
                firstMediaItem = m_newsArticle.getMedias()
                        .get(0);
            }
            else {
                firstMediaItem = null;
            }
            if (firstMediaItem != null) {
                m_photoImageView.setImageUrl(firstMediaItem.getUrl());

                if (firstMediaItem.getCaption() != null) {
                    captionLayout.setVisibility(View.VISIBLE);
                    m_captionTextView.setVisibility(View.VISIBLE);
                    m_captionTextView.setText(Html.fromHtml(firstMediaItem.getCaption()));
                }

                if (firstMediaItem.getCredit() != null) {
                    captionLayout.setVisibility(View.VISIBLE);
                    m_creditTextView.setVisibility(View.VISIBLE);
                    // Joining the Spanned result to the prefix keeps only its plain text, so a
                    // credit of "<b>Staff</b>" shows as "CREDIT: Staff".
                    m_creditTextView.setText(CREDIT_PREFIX + Html.fromHtml(firstMediaItem.getCredit()));
                }
            }
            else if (m_newsArticle.getThumbnailUrl() != null) {

                // The thumbnail branch shows the article's own credit without CREDIT_PREFIX and
                // never shows a caption.
                m_photoImageView.setImageUrl(m_newsArticle.getThumbnailUrl());
                if (m_newsArticle.getCredit() != null) {
                    captionLayout.setVisibility(View.VISIBLE);
                    m_creditTextView.setVisibility(View.VISIBLE);
                    m_creditTextView.setText(Html.fromHtml(m_newsArticle.getCredit()));
                }
            }
            else {
                m_photoImageView.setVisibility(View.GONE);
            }

            String author = m_newsArticle.getAuthor();
            // h is the 1-12 hour, so a local time of 14:05 prints as "2:05PM" and 12:30 as
            // "12:30PM". The AM/PM marker follows the device's default locale.
            SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yy h:mma");
            String timePosted = timeFormat.format(DateUtils.getLocalDate(m_newsArticle.getModifiedAt()));
            if (author != null) {
                // The parsed HTML is flattened to plain text by the concatenation; an author of
                // "staff" gives "By STAFF | " followed by the formatted time.
                String authorName = BY_PREFIX + Html.fromHtml(author.toUpperCase());
                m_authorTextView.setText(authorName + DIVIDER + timePosted);
            }
            else {
                // Without an author, the line holds only the time.
                m_authorTextView.setText(timePosted);
            }

            // Used by getCelebRow and by the follow buttons; it is only created when an article
            // exists.
            m_celebrityService = new CelebrityService();


            List<Celebrity> celebrities = m_newsArticle.getCelebrities();
            // Entries that are null or have an empty name get no row.
            if (!celebrities.isEmpty()) {
                // Inflate the rows for each of the celebrities in the list
                for (final Celebrity celebrity : celebrities) {
                    if (celebrity != null && celebrity.getName() != null && celebrity.getName()
                            .length() > 0) {
                        // The row's content comes from the stored celebrity record fetched by id,
                        // but clicking the row opens the detail screen with the list's own
                        // Celebrity object.
                        View celebListItem = getCelebRow(celebrity);
                        celebListItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NavigationUtils.startCelebrityDetailActivity(ArticleDetailActivity.this, celebrity);

                            }
                        });
                        m_celebsPlaceholder.addView(celebListItem);
                    }
                }


            }

            // With two or more children the placeholder stays visible; with zero or one child,
            // counting any children declared in the layout itself, it is hidden.
            if (m_celebsPlaceholder.getChildCount() <= 1) {
                m_celebsPlaceholder.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // WebView.onPause is called through reflection so the body WebView pauses along with
            // the activity; each of the four failures is only logged and the pause carries on.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(m_bodyWebView, (Object[]) null);

        }
        catch (ClassNotFoundException cnfe) {
            Log.e("ArticleDetailActivity.ArticleDetailActivity.onPause", "", cnfe);
        }
        catch (NoSuchMethodException nsme) {
            Log.e("ArticleDetailActivity.ArticleDetailActivity.onPause", "", nsme);
        }
        catch (InvocationTargetException ite) {
            Log.e("ArticleDetailActivity.ArticleDetailActivity.onPause", "", ite);
        }
        catch (IllegalAccessException iae) {
            Log.e("ArticleDetailActivity.ArticleDetailActivity.onPause", "", iae);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Same reflective call as in onPause, except that here one catch handles any exception
            // and logs it.
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(m_bodyWebView, (Object[]) null);
        }
        catch (Exception e) {
            Log.e("ArticleDetailActivity.ArticleDetailActivity.onResume", "", e);
        }
        if (m_newsArticle == null) {
            return;
        }
        // Skipped when m_newsArticle is null. This runs on every resume, so each time the activity
        // comes back the ad is requested again, the page returns to the top and the view is
        // tracked again.
        if (!TextUtils.isEmpty(m_newsArticle.getHeadline())) {
            // The action bar title is the headline parsed from HTML, set only when the headline is
            // non-empty.
            getSupportActionBar().setTitle(Html.fromHtml(m_newsArticle.getHeadline()));
        }
        reloadBannerAd();
        try {
            // Records the article's id with the tracker and syncs at once; an IOException from
            // either call is printed, and onResume still scrolls and tracks afterwards.
            CelebrityTrackerApplication.getSpotlightTracker(this).track(m_newsArticle.getLilyId());
            CelebrityTrackerApplication.getSpotlightTracker(this).sync(null);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        m_scrollView.scrollTo(0, 0);

        TrackingHelper.trackArticleDetailView(this, m_newsArticle.getSubChannel(), m_newsArticle.getHeadline());
    }

    /**
     * Results returned to this activity are not handled here, and super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_details_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the info, share and home items; any other id is passed to the
        // superclass.
        boolean processed;
        switch (item.getItemId()) {
            case R.id.menu_info:
                NavigationUtils.startTermsOfServiceActivity(this);
                processed = true;
                break;
            case R.id.menu_share:
                mShareHelper.share();

                processed = true;
                break;
            case android.R.id.home:
                // The action bar's Up button behaves as Back.
                this.onBackPressed();
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }


    /**
     * Creates the ad unit, controller and callback only when they are still null, then asks the
     * controller for a new ad on every call. When dfp_test_mode is true, the call that creates the
     * unit also adds one custom targeting key/value pair taken from string resources.
     */
    private void reloadBannerAd() {
        CustomLog.d(TAG,
                    "loadAd()");

        Bundle dfpCustomTargetBundle;
        dfpCustomTargetBundle = null;

        if (mDfpAdUnit == null) {
            Resources resources;
            resources = getResources();

            boolean testDfp = resources.getBoolean(R.bool.dfp_test_mode);
            if (testDfp) {
                String dfpTestModeCustomParamName =
                        resources.getString(R.string.dfp_ad_test_target_custom_parm_name);
                String dfpTestModeCustomParamVal =
                        resources.getString(R.string.dfp_ad_test_target_custom_parm_val);

                dfpCustomTargetBundle= new Bundle();
                dfpCustomTargetBundle.putString(dfpTestModeCustomParamName, dfpTestModeCustomParamVal);
            }

            final String adTag = getString(R.string.dfp_ad_zone_article);
            
            int bannerAdWidthDp = getResources().getInteger(R.integer.dfp_ad_banner_width_dp);
            int bannerAdHeightDp = getResources().getInteger(R.integer.dfp_ad_banner_height_dp);
            // Width and height are read from integer resources in dp and define a custom banner
            // size for the article ad zone.
            AdSize customAdSize = new AdSize(bannerAdWidthDp, bannerAdHeightDp);

            mDfpAdUnit = new DfpAdUnit(adTag, customAdSize, null);
        }

        if (mDfpAdController == null) {
            // The controller is tied to mAdView and to the unit created above.
            mDfpAdController = new DFPAdController(mAdView, mDfpAdUnit);
        }

        if (mArticleDetailDFPAdCallBack == null) {
            mArticleDetailDFPAdCallBack = new ArticleDetailDFPAdCallBack();
        }
        mDfpAdController.getAd(this,
                               dfpCustomTargetBundle,
                               mArticleDetailDFPAdCallBack);
    }

    /**
     * Called from the ad callback when the banner fails to load; it does nothing in this class,
     * and subclasses can override it.
     */
    protected void onFooterAdLoadFail(final View adViewHolder,
                                      final DfpAdUnit dfpAdUnit) {
    }



    @Override
    protected  void onDestroy() {
        super.onDestroy();
        // Unregisters the handler first so no further success events reach this activity, then
        // drops the bindings before their bitmaps are recycled.
        m_photoImageView.getOnImageLoadSuccess()
                .unRegisterHandler(m_photoLoadHandler);
        m_imageCacheBinding.unbindAll();
        m_imageCache.recycleBitmaps();
    }

    public void onExpand(AdView adView) {

    }

    public void onCollapse(AdView adView) {

    }

    @Override
    public void onClick(AdView adView) {
        // Opens the ad creative's URL in WebPageActivity; naming the class explicitly bypasses
        // intent resolution, so no other app is offered.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adView.getAdCreative()
                                                                       .getUrl()), this,
                                 WebPageActivity.class));
    }

    /**
     * Only a failed load triggers any action; the other ad events are ignored.
     */
    protected class ArticleDetailDFPAdCallBack
            implements DFPAdCallBack {

        protected final String TAG =
                ArticleDetailDFPAdCallBack.class.getSimpleName();

        @Override
        public void onAdFailedToLoad(final View adViewHolder,
                                     final DfpAdUnit dfpAdUnit) {
            CustomLog.e(TAG,
                        "onAdFailedToLoad(): hiding adView");
            onFooterAdLoadFail(adViewHolder, dfpAdUnit);

        }

        @Override
        public void onAdLoaded(final View adViewHolder,
                               final DfpAdUnit dfpAdUnit) {

        }

        @Override
        public void onAdLeftApplication(final View adViewHolder,
                                        final DfpAdUnit dfpAdUnit) {

        }

        @Override
        public void onAdClose(final View adViewHolder,
                              final DfpAdUnit dfpAdUnit) {

        }

        @Override
        public void onAdOpened(final View adViewHolder,
                               final DfpAdUnit dfpAdUnit) {

        }

    }

    @Override
    public void onClick(View v) {
        // Each share button calls the ShareHelper built in onCreate; other view ids are ignored.
        switch (v.getId()) {
            case R.id.ivFacebookShare:
                mShareHelper.shareWithFacebook();
                break;
            case R.id.ivTwitterShare:
                mShareHelper.shareWithTwitter();
                break;
            case R.id.ivEmailShare:
                mShareHelper.shareWithEmail();
                break;
            default:
                break;
        }
    }

    /**
     * Logs JavaScript alerts raised by the body, then hands them to the default handling.
     */
    private class ArticleBodyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("ArticleDetailActivity$ArticleBodyWebChromeClient.onJsAlert","message = " + message);
            return super.onJsAlert(view, url, message, result);
        }
    }

    // Resizes the body web view to the height reported by the page script
    private class WebSetHeightInterface {
        /**
         * The view to resize, which is the same WebView the page script runs in.
         */
        private WebView m_webView;

        private WebSetHeightInterface(WebView aWebView) {
            m_webView = aWebView;
        }

        @JavascriptInterface
        public void setHeight(final int height) {
            Log.d("ArticleDetailActivity$ArticleBodyWebViewClient$WebSetHeightInterface.setHeight",
                  String.format("currentHeight = %d, newHeight = %d",
                                m_bodyWebView.getHeight(),
                                height));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new params object replaces the old one, so layout rules set on the view
                    // are not carried over; 20 is added to the reported height, so a page
                    // reporting 800 makes the view 820 tall.
                    m_webView.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            height + 20));
                }
            });
        }
    }

    private class ArticleBodyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            boolean result;
            // URLs beginning with "vnd" are sent to another app through ACTION_VIEW, and true is
            // returned so the WebView does not load them, even when no app was found; all other
            // URLs get the default handling.
            if (url.startsWith("vnd")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    Log.e("ArticleDetailActivity$ArticleBodyWebViewClient.shouldOverrideUrlLoading", "", e);
                }
                result = true;
            }else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view,
                                   String url) {
            super.onPageFinished(view, url);

            Log.d("ArticleDetailActivity$ArticleBodyWebViewClient.onPageFinished", String.format("currentHeight = %d",view.getHeight()));

            // Runs script in the loaded page that passes document.body.offsetHeight to
            // WebSetHeightInterface.setHeight through the "webView" name registered in onCreate.
            view.loadUrl("javascript: webView.setHeight( document.body.offsetHeight );");

            // Once the body has rendered, the spinner is hidden and the page returns to the top.
            m_loadingBodyProgressBar.setVisibility(View.GONE);
            m_scrollView.scrollTo(0,0);
        }

        @Override
        public void onReceivedError(WebView view,
                                    int errorCode,
                                    String description,
                                    String failingUrl) {
            super.onReceivedError(view,
                                  errorCode,
                                  description,
                                  failingUrl);
            // Load errors are only logged.
            Log.e("ArticleDetailActivity$ArticleBodyWebViewClient." +
                          "ArticleDetailActivity$ArticleBodyWebViewClient.onReceivedError",
                  String.format("Http Error: code = %d, error = %s, url = %s",
                                errorCode,
                                description,
                                failingUrl));

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d("ArticleDetailActivity$ArticleBodyWebViewClient.onLoadResource","url = " + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            Log.d("ArticleDetailActivity$ArticleBodyWebViewClient.onScaleChanged","oldScale = " + oldScale+", newScale = " + newScale);
            super.onScaleChanged(view, oldScale, newScale);
        }
    }
    /**
     * Returns an inflated row; if the lookup by id throws SQLException or returns null, celebData
     * is null and the row comes back without any content bound.
     */
    private View getCelebRow(Celebrity celebrity){

        View celebRowView = newCelebRow();
        Celebrity celebData = null;
        try {
            celebData = m_celebrityService.getCelebrity(celebrity.getCelebrityId());
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        CelebViewHolder viewHolder = (CelebViewHolder) celebRowView.getTag();
        bindCelebView(celebData,viewHolder);
        return celebRowView;
    }

    private View newCelebRow() {

        // Inflated with a null root, so the layout_ attributes on the row's root element are
        // ignored.
        View rowView = getLayoutInflater().inflate(R.layout.celebrity_list_item, null, false);
        CelebViewHolder celebHolder = new CelebViewHolder();
        CelebViewHolder.cacheViewFromCelebListRow(rowView, celebHolder);
        // The holder is stored in the view's tag so getCelebRow can read it back.
        rowView.setTag(celebHolder);
        return rowView;
    }


    /**
     * Does nothing when celebData is null, which leaves the row with its default content.
     */
    private void bindCelebView(final Celebrity celebData , final CelebViewHolder viewHolder) {
        if (celebData != null) {
            // Assumes getImage_med() is non-null; Picasso loads the profile picture
            // asynchronously.
            Picasso.with(this)
                    .load(celebData.getImage_med()
                                  .getUrl())
                    .into(viewHolder.celebProfilePic);

            String celebName = celebData.getName();
            viewHolder.celebName.setText(Html.fromHtml(celebName));

            // show whether the celebrity is currently followed
            if (celebData.isFollowed()) {
                viewHolder.addRemoveButton.setBackgroundResource(R.drawable.check_img);
            } else {
                viewHolder.addRemoveButton.setBackgroundResource(R.drawable.add_img);
            }
            viewHolder.celebProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationUtils.startCelebrityDetailActivity(ArticleDetailActivity.this, celebData);
                }
            });

            // Signed-in users toggle the follow through CommunityHelper, others change the local
            // store through m_celebrityService. The button image flips only if that call returns
            // without SQLException, and the preferences' refresh-needed flag is then set.
            viewHolder.addRemoveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        IUserPreferences userPreferences = ServiceFactory.getUserPreferences();
                        if (celebData.isFollowed()) {
                            if (userPreferences.isAuthenticated()) {
                                CommunityHelper.toggleCelebrityFollowed(ArticleDetailActivity.this, celebData);
                            } else {
                                m_celebrityService.unFollowCelebrity(celebData);
                            }
                            viewHolder.addRemoveButton.setBackgroundResource(R.drawable.add_img);
                        } else {
                            if (userPreferences.isAuthenticated()) {
                                CommunityHelper.toggleCelebrityFollowed(ArticleDetailActivity.this, celebData);
                            } else {
                                m_celebrityService.followCelebrity(celebData);
                            }
                            viewHolder.addRemoveButton.setBackgroundResource(R.drawable.check_img);
                        }
                        if (!userPreferences.isRefreshNeeded()) {
                            userPreferences.setRefreshNeeded(true);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
