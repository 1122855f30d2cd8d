// Stand-in for comScore analytics: records the context, the secure flag and that it was started;
// nothing is sent. Tests read getAppContext(), isSecure() and isStarted().
package com.comscore.analytics;

import android.content.Context;

public class comScore {
    private static Context sAppContext;
    private static boolean sSecure;
    private static boolean sStarted;

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static void setSecure(boolean secure) {
        sSecure = secure;
    }

    public static void start() {
        sStarted = true;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static boolean isSecure() {
        return sSecure;
    }

    public static boolean isStarted() {
        return sStarted;
    }
}
