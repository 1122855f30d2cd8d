/*
 * Boots the app and runs its push notifications. onCreate starts crash reporting and builds the
 * configuration. It then fills the shared ServiceFactory with the database connection source,
 * Lucie configuration, user preferences and community service, and starts the refresh and purge
 * tasks. It also binds the GCM service and registers this object as its listener. Echo
 * registration is tracked by mRegisteredWithEchoServer, mRegistrationPending and
 * mGCMUnregisterCallback: an unregister leads to onGCMUnregistration, then the callback, then
 * registerWithEchoNotificationServer. The connectivity receiver restarts Crashlytics and
 * registration when the network returns. Incoming messages become status bar notifications and
 * stored breaking news.
 */
package com.alralor.people.celebwatch;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.model.BreakingNews;
import com.alralor.people.celebwatch.model.ContentGroup;
import com.alralor.people.celebwatch.model.dto.CelebWatchConfiguration;
import com.alralor.people.celebwatch.service.CelebritiesRefreshTask;
import com.alralor.people.celebwatch.service.ContentPurgeTask;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.service.SpotlightImpressionTracker;
import com.alralor.people.celebwatch.utils.CacheDatabaseHelper;
import com.alralor.people.celebwatch.utils.CommunityHelper;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.people.celebwatch.utils.UserPreferences;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.community.model.CommunityException;
import com.alralor.sdk.gcm.GCMNotificationHelper;
import com.alralor.sdk.gcm.GCMSettings;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.util.AppConfiguration;
import com.alralor.sdk.util.CustomLog;
import com.alralor.sdk.util.NetworkUtils;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class CelebrityTrackerApplication extends Application implements GCMIntentService.Listener {

    private static final String TAG = CelebrityTrackerApplication.class.getSimpleName();

    /**
     * Created on first use by getDatabaseHelper and released in onTerminate through
     * OpenHelperManager.
     */
    private CacheDatabaseHelper m_databaseHelper = null;
    private List<ContentGroup> m_contentGroups;
    /**
     * Set in onCreate and cleared in onTerminate, so getInstance returns null outside that span.
     */
    private static CelebrityTrackerApplication theInstance = null;
    /**
     * Changed only through incrementActivityCount and decrementActivityCount; zero means no
     * activity is counted.
     */
    private int mActivityCount;
    private String mGCMSenderId;
    private String mEchoRegistrationUrl;
    private GCMIntentService.GCMBinder mGCMBinder;
    private ServiceConnection mGCMServiceConnection;
    /**
     * Set when the GCM service connects with notifications on but no network, so the connectivity
     * receiver knows it must start registration; cleared when the service disconnects.
     */
    private boolean mGCMWaitingForNetwork;
    /**
     * Created only when setupEchoNotificationServer starts an unregister, so onGCMUnregistration
     * can chain a new registration.
     */
    private GCMUnregisterCallback mGCMUnregisterCallback;
    /**
     * True from the moment an unregister starts until the unregister callback starts the new
     * registration.
     */
    private boolean mRegistrationPending;
    /**
     * Derived in onGCMRegistration from whether a registration id exists, and set false on
     * unregistration.
     */
    private boolean mRegisteredWithEchoServer = false;

    private CelebWatchConfiguration mCelebWatchConfig = null;
    private boolean mCrashlyticsStarted = false;

    /**
     * Registered in onCreate for connectivity changes and unregistered in onTerminate.
     */
    private BroadcastReceiver mInternetConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent aIntent) {
            String action = aIntent.getAction ();
            boolean noConnectivity = aIntent.getBooleanExtra (ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            
            // A Crashlytics start that failed earlier is retried here once the network is present.
            if (!noConnectivity && !mCrashlyticsStarted) {
            	startCrashlytics();
            }

            String reason = aIntent.getStringExtra (ConnectivityManager.EXTRA_REASON);
            boolean isFailover = aIntent.getBooleanExtra (ConnectivityManager.EXTRA_IS_FAILOVER, false);

            trackCurrentNetworkState ();

            // Registration that was put off in onServiceConnected because the device was offline
            // resumes here.
            if (mGCMWaitingForNetwork && NetworkUtils.isNetworkReachable (getApplicationContext ())) {
                setupEchoNotificationServer ();
            }
        }
    };

    public static CelebrityTrackerApplication getInstance () { return theInstance; }

    /**
     * The first call fetches the helper from OpenHelperManager inside a lock held on this object;
     * later calls return the cached instance.
     */
    public CacheDatabaseHelper getDatabaseHelper () {
        if (m_databaseHelper == null) {
            synchronized (this) {
                if (m_databaseHelper == null) {
                    m_databaseHelper = OpenHelperManager.getHelper (this, CacheDatabaseHelper.class);
                }
            }
        }
        return m_databaseHelper;
    }

    public GCMIntentService.GCMBinder getGCMBinder () {
        return mGCMBinder;
    }

    public void setGCMBinder (GCMIntentService.GCMBinder gcmBinder) {
        this.mGCMBinder = gcmBinder;
    }

    @Override
    public void onCreate () {
        super.onCreate ();

        // If this throws, the flag stays false and the connectivity receiver tries again later.
        startCrashlytics ();

        // Tracking setup and the Lucie configuration below both read from this object, so it must
        // exist first.
        mCelebWatchConfig = new CelebWatchConfiguration(this);


        TrackingHelper.configureAppMeasurement(this, mCelebWatchConfig);

        trackCurrentNetworkState();

        registerReceiver(mInternetConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // From here on, getInstance and getSpotlightTracker can reach this object.
        theInstance = this;

        getResources();

        LucieConfiguration lucieConfiguration = mCelebWatchConfig.getLucieConfiguration();

        // The connection source must be in ServiceFactory before the refresh and purge tasks start
        // below.
        synchronized (this) {
            // Get our database helper because we need a connection source
            CacheDatabaseHelper databaseHelper = getDatabaseHelper ();
            ConnectionSource connSrc          = databaseHelper.getConnectionSource ();
            ServiceFactory.setConnectionSource (connSrc);
        }

        //Lucie Service Factories
        ServiceFactory.setLucieConfiguration (lucieConfiguration);
        ServiceFactory.setUserPreferences (new UserPreferences (this));


        // The refresh task runs only when the network is reachable; the purge task below always
        // runs.
        if(NetworkUtils.isNetworkReachable(getApplicationContext())) {
            CelebritiesRefreshTask fetcherTask = new CelebritiesRefreshTask ();
            fetcherTask.start ();
        }

        new ContentPurgeTask().start ();

        String lastVersion = ServiceFactory.getUserPreferences ().getInstalledBuildVersion ();
        String thisVersion = getBuildVersion(this);
        // Any difference forces a reset, as does a first install with no stored version. For
        // example, stored "41.2.0" against current "42.2.1" sets the flag that
        // setupEchoNotificationServer reads to unregister before registering.
        if (lastVersion == null || thisVersion == null || !thisVersion.equals(lastVersion)) {
            CustomLog.d(TAG, "lastVersion=" + lastVersion + " thisVersion=" + thisVersion + " resetting gcm registration");
            ServiceFactory.getUserPreferences().resetGCMRegistration(true);
        } else {
            ServiceFactory.getUserPreferences().resetGCMRegistration (false);
        }

        // Read before binding, because onServiceConnected copies these through the getters into
        // the GCM settings.
        this.mGCMSenderId = getResources ().getString (R.string.gcm_sender_id);
        this.mEchoRegistrationUrl = mCelebWatchConfig.getEchoRegistrationUrl ();

        // Runs when the bind below completes. It fills every GCM setting and then registers at
        // once, or waits for the network.
        mGCMServiceConnection = new ServiceConnection () {
            @Override
            public void onServiceConnected (ComponentName aComponentName, IBinder aIBinder) {
                mGCMBinder = (GCMIntentService.GCMBinder) aIBinder;


                GCMSettings settings = mGCMBinder.getSettings ();

                IUserPreferences prefs = ServiceFactory.getUserPreferences ();
                boolean notifyFeed = prefs.isUserFeedNotificationEnabled();
                boolean notifyBreaking = prefs.isBreakingNewsNotificationEnabled();

                settings.setAppIdentifier (getPackageName ());
                settings.setDeviceAuthToken (getString (R.string.echo_device_auth_token));
                settings.setSSLKeystoreResId (R.raw.echocerts3);
                settings.setSSLKeystorePassword (getResources ().getString (R.string.gcm_keystore_password));
                settings.setSender (getGCMSenderId());
                settings.setRegistrationUrl (getEchoRegistrationUrl());
                settings.setUserLucieIdentifier (ServiceFactory.getUserPreferences ().getCommunityId ());
                settings.setDeviceIdentifier (AppConfiguration.getEncryptedDeviceId (getApplicationContext ()));

                Log.d("GCM onServiceConnected notifyBreakingNews=" + notifyBreaking + " notifyFeedNews=" + notifyFeed, String.format ("GCM Initialized. token: %s VisitorID/OmnitureID: %s community/email ID: %s", settings.getRegistrationId (CelebrityTrackerApplication.this), settings.getDeviceIdentifier (), settings.getUserLucieIdentifier()));

                // The listener must be set before register, so onGCMRegistration reaches this
                // object.
                mGCMBinder.setListener (CelebrityTrackerApplication.this);

                if (prefs.isNotificationsEnabled ()) {
                	// without a network, wait for the connectivity receiver to set up registration
                	if (NetworkUtils.isNetworkReachable(CelebrityTrackerApplication.this)) {
                		mGCMBinder.register();
                	} else {
                		mGCMWaitingForNetwork = true;
                	}
                }
            }

            @Override
            public void onServiceDisconnected (ComponentName aComponentName) {
                mGCMBinder = null;
                mGCMWaitingForNetwork = false;//stop us listening for conn. becos we have gcmbinder gone
            }
        };

        Intent i = new Intent (this, GCMIntentService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later,
        // not during this call.
        bindService (i, mGCMServiceConnection, BIND_AUTO_CREATE);

        CommunityService service = null;
        try {
            // On CommunityException the stack trace is printed and null is stored in
            // ServiceFactory.
            service = CommunityHelper.getService (this);
        } catch (CommunityException e) {
            e.printStackTrace ();
        }
        ServiceFactory.setCommunityService (service);

        // Saved only after the comparison above, so the next launch compares against this build.
        String appVersion = getBuildVersion (this);
        ServiceFactory.getUserPreferences ().setInstalledBuildVersion (appVersion);


        // Setup comScore tracking

        // set the context
        comScore.setAppContext(getApplicationContext());
        
        // set secure
        comScore.setSecure(true);
        
        // call start
        comScore.start();
    }


    /**
     * Decides between registering directly and unregistering first. A set reset flag always
     * unregisters. A changed sender id or URL unregisters only if already registered; otherwise
     * the new values are simply written by registerWithEchoNotificationServer. Example: reset set,
     * so mRegistrationPending becomes true and unregister runs; onGCMUnregistration then calls the
     * callback, which registers again. Nothing happens while the binder is null.
     */
    protected void setupEchoNotificationServer () {
            CustomLog.d(TAG, "GCM setupEchoNotificationServer mGCMBinder " + (mGCMBinder == null ? "is null" : "is not null") + " mRegisteredWithEchoServer=" + mRegisteredWithEchoServer);
            if (mGCMBinder != null) {
                GCMSettings gcmSettings = mGCMBinder.getSettings();

                //when a reset is requested, or when already registered and the sender id or registration url
                //has changed, we unregister first and register again once unregistration succeeds; otherwise
                //we register directly.
                String newEchoGCMSenderId = getGCMSenderId();
                String newEchoUrl = getEchoRegistrationUrl();
                boolean senderIdChanged = false;
                String currentSenderId = gcmSettings.getSender();
                boolean registrationUrlChanged = false;
                String currentEchoUrl = gcmSettings.getRegistrationUrl();

                boolean bReset = false;
                // A null current value counts as a change.
                if (currentSenderId == null || !currentSenderId.equals(newEchoGCMSenderId)) {
                	senderIdChanged = true;
                	CustomLog.d(TAG, "setupEchoNotificationServer: gcm echo senderId has changed from " + currentSenderId + " to " + newEchoGCMSenderId + " ; will update registration with GCMService");
                }
                if (currentEchoUrl == null || !currentEchoUrl.equals(newEchoUrl)) {
                	registrationUrlChanged = true;
                	CustomLog.d(TAG, "setupEchoNotificationServer: gcm echo registrationUrl has changed from " + currentEchoUrl + " to " + newEchoUrl + " ; will update registration with GCMService");
                }
                if (ServiceFactory.getUserPreferences().isResetGCMRegistration()) {
                	bReset = true;
                	CustomLog.d(TAG, "setupEchoNotificationServer: gcm echo resetGCMRegistration is set; will update registration with GCMService");
                }
                if (bReset || (mRegisteredWithEchoServer && (registrationUrlChanged || senderIdChanged))) {
                    try {
                    	mRegistrationPending = true;
                        mRegisteredWithEchoServer = false;
                    	// Must exist before unregister is called, so the unregistration callback
                    	// can find it and re-register.
                    	mGCMUnregisterCallback = new GCMUnregisterCallback();
                        mGCMBinder.unregister();
                    }
                    catch (Exception ignore) {
                        CustomLog.e(TAG, "GCM setupEchoNotificationServer gcmBinder.unregister Error: " + ignore.getMessage());
                    }
                }
                else {
                    registerWithEchoNotificationServer();
                }
            }
    }

    /**
     * If not registered, copies the current sender id, registration URL and community id into the
     * settings, then registers. If already registered, it only reattaches this object as listener
     * and logs. Errors are logged, not thrown.
     */
    protected void registerWithEchoNotificationServer () {
        CustomLog.d(TAG, "GCM registerWithEchoNotificationServer mGCMBinder " + (mGCMBinder == null ? "is null" : "is not null") + " mRegisteredWithEchoServer=" + mRegisteredWithEchoServer);
        if (mGCMBinder != null) {
            GCMSettings gcmSettings = mGCMBinder.getSettings();
            if (!mRegisteredWithEchoServer) {
                try {
                    String newEchoGCMSenderId = getGCMSenderId();
                    String newEchoUrl = getEchoRegistrationUrl();
                    gcmSettings.setSender(newEchoGCMSenderId);
                    gcmSettings.setRegistrationUrl(newEchoUrl);
                    gcmSettings.setUserLucieIdentifier(ServiceFactory.getUserPreferences().getCommunityId());

                    CustomLog.d(TAG, String.format("GCM registerWithEchoNotificationServer registering with GCMService: Visitor/Omniture ID:%s Lucie/community/emailId: %s senderId: %s echoUrl: %s registrationId=%s", gcmSettings.getDeviceIdentifier(),gcmSettings.getUserLucieIdentifier(), gcmSettings.getSender(), gcmSettings.getRegistrationUrl(), gcmSettings.getRegistrationId(this)));

                    mGCMBinder.setListener(this);
                    mGCMBinder.register();
                } catch (Exception ignore) {
                    CustomLog.e(TAG, "GCM registerWithEchoNotificationServer/register Error: " + ignore.getMessage());
                }
            } else {
                mGCMBinder.setListener(this);
                CustomLog.d(TAG, String.format("GCM registerWithEchoNotificationServer registered with GCMService: Visitor ID:%s LucieId: %s senderId: %s echoUrl: %s registrationId=%s", gcmSettings.getDeviceIdentifier(), gcmSettings.getUserLucieIdentifier(), gcmSettings.getSender(), gcmSettings.getRegistrationUrl(), gcmSettings.getRegistrationId(this)));
            }
        }
    }

    /**
     * Unbinds the GCM service, removes the receiver and releases the database helper, then clears
     * the singleton.
     */
    @Override
    public void onTerminate () {
        unbindService (mGCMServiceConnection);
        mGCMServiceConnection = null;

        try {
            // Any exception here, such as the receiver not being registered, is ignored.
            unregisterReceiver(mInternetConnectionReceiver);
        }
        catch (Exception ignore) {
        }
        mInternetConnectionReceiver = null;


        super.onTerminate ();
        // release the helper when the application is being destroyed
        if (m_databaseHelper != null) {
            // Balances the getHelper call made in getDatabaseHelper.
            OpenHelperManager.releaseHelper ();
            m_databaseHelper = null;
        }

        theInstance = null;
    }

    /**
     * Builds a new tracker on each call, with its cache file in the given context's cache
     * directory; needs onCreate to have run, or getInstance is null.
     */
    public static SpotlightImpressionTracker getSpotlightTracker (Context aContext) {
        return new SpotlightImpressionTracker (getInstance ().getCelebWatchConfig ().getSpotlightTrackerUrl (), aContext.getCacheDir () + "/spotlight_tracker_cache.dat");
    }

    @Override
    public void onGCMMessage (String message, Bundle extraFields) {
        IUserPreferences prefs = ServiceFactory.getUserPreferences ();
        boolean notifyFeed = prefs.isUserFeedNotificationEnabled();
        boolean notifyBreaking = prefs.isBreakingNewsNotificationEnabled();
        Log.d("GCM onGCMMessage notifyBreakingNews=" + notifyBreaking + " notifyFeedNews=" + notifyFeed, String.format ("Got GCM Message:  %s (%s)", message, extraFields.toString ()));

        String articleId = extraFields.getString ("data.articleKey");
        if (articleId != null) {
            // \W removes every non-word character, so the id is safe to place in the URI.
            articleId = articleId.replaceAll("\\W", "");
        }
        if (articleId == null || notifyFeed) {
            String breakingKey = extraFields.getString("data.breakingKey");
            if (breakingKey == null || notifyBreaking) {
                Intent i = new Intent(this, MainActivity.class);

                if (articleId != null) {
                    String uri = String.format("content://%s", articleId);
                    i.setData(Uri.parse(uri));
                }

                GCMNotificationHelper helper = GCMNotificationHelper.getStatusBarNotificationResponder(this, R.drawable.icon, CelebrityTrackerApplication.class, i);
                helper.run(getString(R.string.gcm_notification_title), message);

                if (breakingKey != null) {

                    // The receive time is taken as the breaking news timestamp.
                    Time now = new Time ();
                    now.setToNow ();

                    BreakingNews breaking = new BreakingNews (now.toMillis (true), message);
                    breakingKey = breakingKey.replaceAll("\\W", "");
                    // "1" and "0" are treated as flags, not content ids, so those items are stored
                    // without one. The empty check keeps charAt from failing.
                    if (!breakingKey.isEmpty() && !breakingKey.equals("1") && !breakingKey.equals("0")) {
                        if (breakingKey.charAt (0) == '"') {
                            breakingKey = breakingKey.substring (1);
                        }
                        if (breakingKey.charAt (breakingKey.length () - 1) == '"') {
                            breakingKey = breakingKey.substring (0, breakingKey.length () - 1);
                        }
                        breaking.setmContentId (breakingKey);
                    }
                    // Stored first, then broadcast, so receivers of the broadcast can read the new
                    // item.
                    prefs.addBreakingNews (breaking);

                    sendBroadcast(new Intent (Constants.Actions.BREAKING_NEWS_CHANGED));
                }
            }
        }
    }


    @Override
    public void onGCMRegistration () {
        IUserPreferences prefs = ServiceFactory.getUserPreferences ();
        boolean notifyFeed = prefs.isUserFeedNotificationEnabled();
        boolean notifyBreaking = prefs.isBreakingNewsNotificationEnabled();
        Log.d("GCM onGCMRegistration notifyBreakingNews=" + notifyBreaking + " notifyFeedNews=" + notifyFeed, String.format ("GCM Registration successful. token: %s", mGCMBinder.getSettings ().getRegistrationId (CelebrityTrackerApplication.this)));
        // Counts as registered only when a registration id is present.
        mRegisteredWithEchoServer = mGCMBinder.getSettings ().getRegistrationId (this) != null;
    }
    
    @Override
    public void onGCMUnregistration() {
        IUserPreferences prefs = ServiceFactory.getUserPreferences ();
        boolean notifyFeed = prefs.isUserFeedNotificationEnabled();
        boolean notifyBreaking = prefs.isBreakingNewsNotificationEnabled();
        Log.d("GCM onGCMUnregistration notifyBreakingNews=" + notifyBreaking + " notifyFeedNews=" + notifyFeed, String.format ("GCM Un-Registration successful."));

        mRegisteredWithEchoServer = false;
        CustomLog.d(TAG, String.format ("GCM Registration unregister successful."));
        
        // The callback exists only if setupEchoNotificationServer began this unregister.
        if(mGCMUnregisterCallback != null) {
        	mGCMUnregisterCallback.onUnregisterSuccess();
        }
    }

    @Override
    public void onGCMError (String error) {
        IUserPreferences prefs = ServiceFactory.getUserPreferences ();
        boolean notifyFeed = prefs.isUserFeedNotificationEnabled();
        boolean notifyBreaking = prefs.isBreakingNewsNotificationEnabled();
        Log.e("GCM onGCMError notifyBreakingNews=" + notifyBreaking + " notifyFeedNews=" + notifyFeed, String.format ("Notificaiton Error %s", error));
    }

    /**
     * Stores the caller's list itself as shared application state.
     */
    public void setContentGroups (List<ContentGroup> aContentGroups) {
        m_contentGroups = aContentGroups;
    }

    public List<ContentGroup> getContentGroups () {
        return m_contentGroups;
    }

    private void trackCurrentNetworkState () {
        TrackingHelper.getStateTracker ().setNetworkStateType (NetworkUtils.getNetworkState (getApplicationContext ()));
    }

    public void incrementActivityCount () {
        mActivityCount++;
    }

    public void decrementActivityCount () {
        mActivityCount--;
    }

    /**
     * True when increments and decrements balance, or none have happened yet.
     */
    public boolean isFirstActivityInStack () {
        return mActivityCount == 0;
    }

    public String getGCMSenderId () {
        return mGCMSenderId;
    }

    public String getEchoRegistrationUrl () {
        return mEchoRegistrationUrl;
    }

    /**
     * Returns versionCode, a dot, then versionName; for example, code 42 with name "2.1" gives
     * "42.2.1". If the package lookup fails it returns "0.0.unknown", so the result is never null.
     */
    public static String getBuildVersion (Context aContext) {
        PackageManager manager = aContext.getPackageManager ();
        String versionString = "0.0.unknown";
        try {
            PackageInfo packageInfo = manager.getPackageInfo (aContext.getPackageName (), 0);
            versionString = packageInfo.versionCode + "." + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace ();
        }

        return versionString;
    }

    public boolean isDevEnv() {
		return mCelebWatchConfig.isDevInv();
	}

	public CelebWatchConfiguration getCelebWatchConfig() {
		return mCelebWatchConfig;
	}
	
	/**
	 * The flag is set only after Fabric.with returns, so a failed attempt can be retried.
	 */
	protected void startCrashlytics () {
		if (!mCrashlyticsStarted) {
			CustomLog.d(TAG, "startCrashlytics");
			try{
	            Fabric.with(this,new Crashlytics());
	            mCrashlyticsStarted = true;
            } catch(Exception ignore) {
                CustomLog.e(TAG, "Crashlytics.start error:"+ignore.getMessage());
            }
		}
	}
	
	/**
	 * Inner class, so it reads and changes the application's registration fields directly.
	 */
	protected class GCMUnregisterCallback {
		
		public void onUnregisterSuccess() {
			CustomLog.d(TAG, "GCM echo onUnregisterSuccess mRegistrationPending=" + mRegistrationPending);
			
			// Clearing the flag first means one unregister triggers at most one new registration.
			if(mRegistrationPending) { // do we have pending reg requests?
				mRegistrationPending = false;
				registerWithEchoNotificationServer();
			}
		}
	}
}
