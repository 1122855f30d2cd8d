// Stand-in for Adobe mobile measurement: keeps the variables it is given and records each
// trackAppState / trackEvents call as a Hit (a copy of the variables at that moment); nothing is
// sent. Tests read getTrackedHits() / getLastHit() and the configuration getters.
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADMS_Measurement {

    /** One tracking call: appState is null for trackEvents. */
    public static class Hit {
        public final String appState;
        public final String events;
        public final String products;
        public final String channel;
        public final Map<Integer, String> props;
        public final Map<Integer, String> evars;

        Hit(String appState, String events, String products, String channel, Map<Integer, String> props, Map<Integer, String> evars) {
            this.appState = appState;
            this.events = events;
            this.products = products;
            this.channel = channel;
            this.props = new HashMap<Integer, String>(props);
            this.evars = new HashMap<Integer, String>(evars);
        }
    }

    private static ADMS_Measurement sInstance;

    private final List<Hit> mHits = new ArrayList<Hit>();
    private final Map<Integer, String> mProps = new HashMap<Integer, String>();
    private final Map<Integer, String> mEvars = new HashMap<Integer, String>();
    private String mReportSuiteIDs;
    private String mTrackingServer;
    private boolean mSSL;
    private boolean mDebugLogging;
    private boolean mOfflineTrackingEnabled;
    private String mChannel;
    private String mVisitorID;
    private String mEvents;
    private String mProducts;
    private Activity mActivity;

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    /** Null until sharedInstance(Context) has created the instance. */
    public static synchronized ADMS_Measurement sharedInstance() {
        return sInstance;
    }

    public void configureMeasurement(String reportSuiteIDs, String trackingServer) {
        mReportSuiteIDs = reportSuiteIDs;
        mTrackingServer = trackingServer;
    }

    public void setSSL(boolean ssl) {
        mSSL = ssl;
    }

    public void setDebugLogging(boolean debugLogging) {
        // Only stored in this stub; the Adobe library writes its debug messages to the log when
        // this is on.
        mDebugLogging = debugLogging;
    }

    public void setOfflineTrackingEnabled(boolean offlineTrackingEnabled) {
        // Only stored in this stub; with this on, the Adobe library keeps hits made while offline
        // and sends them later.
        mOfflineTrackingEnabled = offlineTrackingEnabled;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void setVisitorID(String visitorID) {
        mVisitorID = visitorID;
    }

    public void startActivity(Activity activity) {
        mActivity = activity;
    }

    public void stopActivity() {
        mActivity = null;
    }

    public void clearVars() {
        mProps.clear();
        mEvars.clear();
        mEvents = null;
        mProducts = null;
    }

    public void setProp(int number, String value) {
        mProps.put(number, value);
    }

    public void setEvar(int number, String value) {
        mEvars.put(number, value);
    }

    public void setEvents(String events) {
        mEvents = events;
    }

    public void setProducts(String products) {
        mProducts = products;
    }

    public void trackAppState(String appState) {
        mHits.add(new Hit(appState, mEvents, mProducts, mChannel, mProps, mEvars));
    }

    public void trackEvents(String events) {
        mHits.add(new Hit(null, events, mProducts, mChannel, mProps, mEvars));
    }

    /** The recorded hits, oldest first; the live list, so tests may clear it. */
    public List<Hit> getTrackedHits() {
        return mHits;
    }

    public Hit getLastHit() {
        return mHits.isEmpty() ? null : mHits.get(mHits.size() - 1);
    }

    public String getReportSuiteIDs() {
        return mReportSuiteIDs;
    }

    public String getTrackingServer() {
        return mTrackingServer;
    }

    public boolean isSSL() {
        return mSSL;
    }

    public String getVisitorID() {
        return mVisitorID;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
