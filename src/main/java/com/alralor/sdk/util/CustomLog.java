package com.alralor.sdk.util;

import android.util.Log;

/**
 * Logging front for the SDK and the app; each call hands on to android.util.Log.
 */
public class CustomLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
