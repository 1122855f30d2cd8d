package com.alralor.sdk.disqus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Started by Authenticator with BEGIN_AUTHORIZATION: shows the authorize page in a WebView and,
 * when the page redirects to the local callback host, hands that URL back in the
 * AUTHORIZATION_CALLBACK broadcast whose category is the authenticator's id.
 */
public class AuthorizationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String identifier = String.format("%d", getIntent().getLongExtra("authenticatorId", 0));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Authenticator handles only the redirect to its callback host
                if (!"127.0.0.1".equals(Uri.parse(url).getHost())) {
                    return false;
                }
                Intent callback = new Intent("com.alralor.sdk.disqus.intent.AUTHORIZATION_CALLBACK");
                callback.addCategory(identifier);
                callback.setPackage(getPackageName());
                callback.putExtra("callbackUrlRequest", url);
                sendBroadcast(callback);
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("authorizationUrl"));
    }
}
