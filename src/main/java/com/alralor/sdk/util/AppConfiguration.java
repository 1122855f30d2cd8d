package com.alralor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppConfiguration {
    private static final String PREFS_NAME = "AppConfiguration";
    private static final String DEVICE_ID_KEY = "encryptedDeviceId";

    /**
     * A per-install id: 32 hex characters from a random UUID, made on first use and kept in
     * SharedPreferences, so it stays the same until the app's data is cleared.
     */
    public static synchronized String getEncryptedDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(DEVICE_ID_KEY, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }
}
