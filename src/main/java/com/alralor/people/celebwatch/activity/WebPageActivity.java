/*
 * Shows the page at the intent's data URI in a WebView with JavaScript enabled, keeping every
 * followed link inside the same view. A progress dialog opens when each page starts loading and
 * closes when it finishes. On each resume the custom action bar is rebuilt with only its back
 * button visible. If the network is unreachable at creation, an offline error is shown and nothing
 * is loaded.
 */
package com.alralor.people.celebwatch.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.sdk.util.NetworkUtils;

public class WebPageActivity extends ActionBarActivity {
    private WebView m_webView;
    private ProgressDialog m_progDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);

        // Built here but shown only by the client's onPageStarted.
        m_progDailog = new ProgressDialog(this);
        m_progDailog.setTitle(getString(R.string.loading));
        m_progDailog.setMessage(getString(R.string.dialog_please_wait));

        // The entire reason for this activity to exist.
        m_webView = (WebView) findViewById(R.id.web_view);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                m_progDailog.show();
            }

            public void onPageFinished(WebView view, String url) {
                m_progDailog.dismiss();
            }

            // Loading the URL in this view and returning true keeps navigation inside this WebView
            // instead of handing links to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        if (!NetworkUtils.isNetworkReachable(this)) {
            ErrorHelper.showOfflineError(this);
        }
        else {
            // Requires the launching intent to carry a data URI; getData() is dereferenced without
            // a check.
            m_webView.loadUrl(getIntent().getData().toString());
        }
    }

    private void drawActionbar() {
        ActionBar bar = getSupportActionBar();
        ViewGroup vg = (ViewGroup) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.main_action_bar_layout, null);

        vg.findViewById(R.id.ivBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The other action bar buttons are hidden, leaving only back.
        vg.findViewById(R.id.ivAddButton).setVisibility(View.GONE);
        vg.findViewById(R.id.ivInfoButton).setVisibility(View.GONE);
        vg.findViewById(R.id.ivSettingsButton).setVisibility(View.GONE);

        // Shows only the custom view, without the default title or home elements.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(vg);
        bar.show();
    }

    @Override
    protected void onDestroy() {
        // Swapping in a plain client stops the page callbacks from reaching the dialog after it is
        // dismissed.
        m_webView.setWebViewClient(new WebViewClient());
        m_progDailog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is rebuilt from the layout on every resume.
        drawActionbar();
    }
}
