// Stand-in for the GCM client library: a local push service. register() makes up a registration
// id and hands it to the app's GCMBaseIntentService as a REGISTRATION intent (which stores it and
// calls onRegistered); unregister() does the same with the "unregistered" extra. Nothing leaves
// the device.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** The stand-in device always supports push. */
    public static void checkDevice(Context context) {
    }

    /** Returns the stored registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(INTENT_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, "standin-" + UUID.randomUUID());
        GCMBroadcastReceiver.deliver(context, intent);
    }

    public static void unregister(Context context) {
        Intent intent = new Intent(INTENT_REGISTRATION);
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        GCMBroadcastReceiver.deliver(context, intent);
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
