package com.alralor.people.celebwatch.activity.reg;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.widget.WebAppInterface;

/**
 * Hosts the web sign-up flow. The page reports back through WebAppInterface.HostContext.
 */
public class FreeTrialSignupActivity extends RegistrationBaseActivity implements WebAppInterface.HostContext {

    private WebView mWebView;
    private static final String OBJECT_NAME_FOR_JAVASCRIPT = "PeopleAndroid";

    private String CAME_FROM_TRIAL_SIGN_UP = "cameFromTrialSignUp";

    
    // ///////////////////////////////////////////////
    //
    // LIFECYCLE
    //
    // ///////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.free_trial_signup);
        mWebView = (WebView) findViewById(R.id.free_trial_webview);
        mWebView.loadUrl(getString(R.string.free_trial_signup_url));
        mWebView.setWebViewClient(new FreeTrialClient());

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the page to reach the bridge object registered below.
        webSettings.setJavaScriptEnabled(true);

        // expose a reference to this object to the javascript
        // see below for ways we call functions into this class
        mWebView.addJavascriptInterface(new WebAppInterface(this), OBJECT_NAME_FOR_JAVASCRIPT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    

    // ///////////////////////////////////////////////
    //
    // WEBVIEW
    //
    // ///////////////////////////////////////////////

    private class FreeTrialClient extends WebViewClient {

        /*
         * Links within the sign-up site are loaded in the webview as well,
         * since the page can call into this class. Links to other sites
         * are opened in a web browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isSignupSiteUrl(url)) {
                // Returning false lets the WebView load the URL itself, so the page can still call
                // into this activity.
                return false;
            }
            // Returning true below means the WebView never loads this URL. If no app can handle
            // it, the link is simply dropped.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no application can open this link
            }
            return true;
        }
    }

    /**
     * True only for http or https URLs whose host equals the sign-up URL's host, ignoring case. A
     * null URL or a URL with no host gives false. Every URL gives false if the sign-up URL itself
     * has no host.
     */
    private boolean isSignupSiteUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri signup = Uri.parse(getString(R.string.free_trial_signup_url));
        String scheme = target.getScheme();
        String host = target.getHost();
        return host != null && host.equalsIgnoreCase(signup.getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    // ///////////////////////////////////////////////
    //
    // ANDROID RECEIVES CALLS FROM WEB
    //
    // ///////////////////////////////////////////////

    @Override
    public void registrationComplete() {
        // Called from the page's script once sign-up succeeds, and moves the user on to sign-in.
        startActivity(new Intent(this, RegistrationSignInActivity.class).putExtra(CAME_FROM_TRIAL_SIGN_UP, true));
    }

    @Override
    public void registrationCancel() {
    }

}
