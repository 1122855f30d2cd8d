// Stand-in for Google Mobile Ads: receives app events (name, data) sent by an ad creative.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String data);
}
