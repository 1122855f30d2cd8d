/*
 * Holds the push-registration settings for one app. Most values, such as the registration URL, app
 * identifier, channel id, sender, timeouts, SSL keystore details and identifiers, are plain fields
 * on the instance. The registration id and the Echo flag live in the app's default shared
 * preferences instead, so they outlive the object and are re-read through a Context on each call.
 * The constructor is private, so getDefaults is the only way to get an instance; it fills the app
 * identifier from the package name and points the URL at the HTTPS endpoint. The device auth token
 * is derived lazily from the app identifier and cached.
 */
package com.alralor.sdk.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GCMSettings {
	/**
	 * REGISTRATION_ID_KEY and ECHO_ENABLED_KEY are the names under which the registration id and
	 * Echo flag are stored in the default shared preferences by the methods below.
	 */
	public static final String REGISTRATION_ID_KEY = "registrationId";
    public static final String ECHO_ENABLED_KEY = "echo_enabled";
    public static final String ECHO_AUTH_TOKEN_KEY = "device_authenticity_token";
    public static final String ECHO_REGISTRATION_ID_KEY = "token";
    public static final String ECHO_APP_ID_KEY = "bundle";
    public static final String ECHO_CHANNEL_ID_KEY = "apps_channel_id";
    /**
     * The two endpoints differ only in scheme; getDefaults picks the HTTPS one, and
     * setRegistrationUrl can replace it afterwards.
     */
    public static final String ECHO_REGISTRATION_URL_PROD = "https://echo.push-service.example/devices";
    public static final String ECHO_REGISTRATION_URL_DEV = "http://echo.push-service.example/devices";

    private static final String PREF_NAME = "gcm_prefs";

    private static final String TAG = "GCMSettings";
    private String mDeviceAuthToken;
    private String mRegistrationUrl;
    private String mAppIdentifier;
    private String mUserLucieIdentifier;
    private String mAppsChannelId;
    private String mSender;
    private String mDeviceIdentifier;
    private boolean mEchoEnabled;
    private int mConnectionTimeout;
    private int mSocketTimeout;
    private int mSSLKeystoreResId;
    private String mSSLKeystorePassword;

    private GCMSettings() {

    }

    /**
     * Calling this leaves the stored Echo flag alone, so an earlier setEchoEnabled(ctx, false)
     * still holds. The channel id starts as "4" and both timeouts start at 15000.
     */
    public static GCMSettings getDefaults(Context ctx) {
        // Only the package name is read from the context, and the new instance keeps no reference
        // to it.
        ctx = ctx.getApplicationContext();
        GCMSettings ret = new GCMSettings();
        ret.setAppIdentifier(ctx.getPackageName());
        ret.setAppsChannelId("4");
        ret.setConnectionTimeout(15000);
        ret.setSocketTimeout(15000);
        //Defaulting to prod
        ret.setRegistrationUrl(ECHO_REGISTRATION_URL_PROD);
        return ret;
    }

    public String getSender() {
        return mSender;
    }

    public void setSender(String sender) {
        this.mSender = sender;
    }

    /**
     * Writes to the app-wide default preferences, so every instance sees the value; commit()
     * writes synchronously, so a getRegistrationId that follows reads the new id.
     */
    public void setRegistrationId(Context ctx, String regId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        SharedPreferences.Editor prefEdit = sharedPreferences.edit();
        prefEdit.putString(REGISTRATION_ID_KEY, regId);
        prefEdit.commit();
    }

    /**
     * Returns null when no id has been stored yet.
     */
    public String getRegistrationId(Context ctx){
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        return sharedPreferences.getString(REGISTRATION_ID_KEY, null);
    }

    public String getAppIdentifier() {
        return mAppIdentifier;
    }

    public void setAppIdentifier(String appId) {
        this.mAppIdentifier = appId;
    }

    /**
     * Computed once and cached: the SHA-1 of the app identifier plus a fixed suffix, UTF-8
     * encoded, printed as lowercase hex; a value given to setDeviceAuthToken skips the hashing
     * entirely.
     */
    public String getDeviceAuthToken() {
        if(mDeviceAuthToken == null) {
            try {
                // A null app identifier throws NullPointerException here; getDefaults sets it from
                // the package name.
                String tAuthenticityToken = getAppIdentifier().concat(" YOUR_DEVICE_TOKEN_SALT");
                MessageDigest tDigest = MessageDigest.getInstance("SHA-1");
                tDigest.reset();
                tDigest.update(tAuthenticityToken.getBytes("UTF-8"));

                // Signum 1 keeps the number positive, and toString(16) drops leading zero digits,
                // so a digest whose first byte is 0x0A gives 39 hex characters rather than 40.
                mDeviceAuthToken = new BigInteger(1, tDigest.digest()).toString(16);
            } catch (NoSuchAlgorithmException e) {
                // On either failure the field stays null, so this call returns null and the next
                // call tries the hash again.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return mDeviceAuthToken;
    }

    public void setDeviceAuthToken(String deviceAuthToken) {
        mDeviceAuthToken = deviceAuthToken;
    }

    public String getAppsChannelId() {
        return mAppsChannelId;
    }

    public void setAppsChannelId(String appsChannelId) {
        this.mAppsChannelId = appsChannelId;
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public void setConnectionTimeout(int timeout) {
        this.mConnectionTimeout = timeout;
    }

    public int getSocketTimeout() {
        return mSocketTimeout;
    }

    public void setSocketTimeout(int timeout) {
        this.mSocketTimeout = timeout;
    }

    public String getRegistrationUrl() {
        return mRegistrationUrl;
    }

    public void setRegistrationUrl(String url) {
        this.mRegistrationUrl = url;
    }

    public int getSSLKeystoreResId() {
        return mSSLKeystoreResId;
    }

    public String getSSLKeystorePassword() {
        return mSSLKeystorePassword;
    }

    public void setSSLKeystoreResId(int SSLKeystoreResId) {
        mSSLKeystoreResId = SSLKeystoreResId;
    }

    public void setSSLKeystorePassword(String SSLKeystorePassword) {
        mSSLKeystorePassword = SSLKeystorePassword;
    }

    public String getUserLucieIdentifier() {
		return mUserLucieIdentifier;
	}

	public void setUserLucieIdentifier(String mUserLucieIdentifier) {
		this.mUserLucieIdentifier = mUserLucieIdentifier;
	}
	
	public String getDeviceIdentifier() {
		return mDeviceIdentifier;
	}

	public void setDeviceIdentifier(String mDeviceIdentifier) {
		this.mDeviceIdentifier = mDeviceIdentifier;
	}

	/**
	 * mDeviceAuthToken is printed as stored, so it shows null until getDeviceAuthToken has run or
	 * a token has been set.
	 */
	@Override public String toString() {
        return String.format("%s: registrationUrl=%s, deviceAuthToken=%s, appIdentifier=%s, appsChannelId=%s, senderId=%s, connectionTimeout=%d, socketTimeout=%d, sslKeystorePassword=%s",
                super.toString(), mRegistrationUrl, mDeviceAuthToken, mAppIdentifier, mAppsChannelId, mSender, mConnectionTimeout, mSocketTimeout, mSSLKeystorePassword);
    }
    /**
     * Return true only if Echo has been enabled in the library. By default, the library with have
     * Echo enabled.
     *
     * @param ctx The application context
     * @return true iff echo has been enabled
     */
    public boolean isEchoEnabled(Context ctx) {
        // The flag is stored app-wide, so every GCMSettings instance reads the same value.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        return sharedPreferences.getBoolean(ECHO_ENABLED_KEY, true);
    }

    /**
     * Enable or disable echo. The default is true; i.e., the library is enabled.
     *
     * @param ctx The application context
     * @param echoEnabled true to enable or false to disable
     */
    public void setEchoEnabled(Context ctx, boolean echoEnabled) {
        // ctx is used as given here; default shared preferences resolve to the same app-wide file
        // from any context of the app.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor prefEdit = sharedPreferences.edit();
        prefEdit.putBoolean(ECHO_ENABLED_KEY, echoEnabled);
        prefEdit.commit();
    }
}
