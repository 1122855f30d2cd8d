/*
 * Holds the settings and credentials used for Lucie calls: base URL, app and magazine codes, kiosk
 * app id, secret or create/query keys, device id, user credentials, the current token and a
 * pending new customer. The first constructor sets the secret key. The second sets the create and
 * query keys and leaves the secret key null. getKioskAAT formats the fields into one string,
 * hashes it with SHA-1 through StringUtils, and embeds that hash in a second formatted string.
 */
package com.alralor.sdk.lucie.model;

import com.alralor.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class LucieConfiguration {
    protected static final String LOG_TAG = LucieConfiguration.class.getSimpleName();
    /**
     * Filled with device id, seconds, IP, kiosk app id and secret key, joined with no separators.
     */
    protected static String KIOSK_AAT_FMT_1 = "DID%sEXP%sIP%sPID%s%s";
    /**
     * Takes the same first four values with tilde separators, but puts the hash where the secret
     * key was, so the secret key appears only inside the hash.
     */
    protected static String KIOSK_AAT_FMT_2 = "DID=%s~EXP=%s~IP=%s~PID=%s~MAC=%s";
    private String baseUrl = null;
    private String appID = null;
    private String magCode = null;
    private String kioskAppID = null;
    private String secretKey = null;
    /**
     * Starts empty, but the setter accepts null; getKioskAAT maps null back to an empty string.
     */
    private String deviceID = "";
    private String username = null;
    private String password = null;
    private AuthToken authToken = null;
    private NewLucieCustomer newCustomer;
    private String lucieCreateKey = null;
    private String lucieQueryKey = null;

    public LucieConfiguration(String baseUrl, String appId, String magCode, String kioskAppID,
            String secretKey) {
        this.baseUrl = baseUrl;
        this.appID = appId;
        this.magCode = magCode;
        this.kioskAppID = kioskAppID;
        this.secretKey = secretKey;
    }

    /**
     * With this constructor the secret key stays null, and String.format writes null as the text
     * "null" into the hashed string unless setSecretKey is called.
     */
    public LucieConfiguration(String baseUrl, String appId, String magCode, String kioskAppID,
            String lucieCreateKey, String lucieQueryKey) {
        this.baseUrl = baseUrl;
        this.appID = appId;
        this.magCode = magCode;
        this.kioskAppID = kioskAppID;
        this.lucieCreateKey = lucieCreateKey;
        this.lucieQueryKey = lucieQueryKey;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAppID() {
        return this.appID;
    }

    public void setAppID(String appId) {
        this.appID = appId;
    }

    public String getMagCode() {
        return this.magCode;
    }

    public void setMagCode(String magCode) {
        this.magCode = magCode;
    }

    public String getKioskAppID() {
        return this.kioskAppID;
    }

    public void setKioskAppID(String kioskAppID) {
        this.kioskAppID = kioskAppID;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public AuthToken getAuthToken() {
        return this.authToken;
    }

    public void setAuthToken(AuthToken authToken) {
        this.authToken = authToken;
    }

    public NewLucieCustomer getNewCustomer() {
        return this.newCustomer;
    }

    public void setNewCustomer(NewLucieCustomer newCustomer) {
        this.newCustomer = newCustomer;
    }

    /**
     * Reads the clock on every call, so two calls a second apart return different values.
     */
    public String getKioskAAT() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        String deviceIdOrEmpty = (deviceID == null)?"":deviceID;
        // Always empty, so the hashed text reads "IP" directly followed by "PID".
        String ipAddress = "";
        // Whole seconds since the epoch; 1700000000500 ms becomes 1700000000.
        long seconds = System.currentTimeMillis() / 1000;
        String pseudoMacIdHash = StringUtils.getSHA1Hash(String.format(KIOSK_AAT_FMT_1, deviceIdOrEmpty, seconds,
                ipAddress, kioskAppID, secretKey));

        // With device id "d1", seconds 100 and kiosk app id "k", the result is
        // "DID=d1~EXP=100~IP=~PID=k~MAC=" plus the hash of "DIDd1EXP100IPPIDk" followed by the
        // secret key.
        String computed_kiosk_aat = String.format(KIOSK_AAT_FMT_2, deviceIdOrEmpty, seconds, ipAddress,
                kioskAppID, pseudoMacIdHash);

        return computed_kiosk_aat;
    }

    public String getLucieCreateKey() {
        return lucieCreateKey;
    }

    public void setLucieCreateKey(String lucieCreateKey) {
        this.lucieCreateKey = lucieCreateKey;
    }

    public String getLucieQueryKey() {
        return lucieQueryKey;
    }

    public void setLucieQueryKey(String lucieQueryKey) {
        this.lucieQueryKey = lucieQueryKey;
    }

}
