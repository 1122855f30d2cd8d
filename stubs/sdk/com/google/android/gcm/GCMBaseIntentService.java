// Stand-in for the GCM client library: the IntentService the app extends. onHandleIntent turns
// REGISTRATION intents into onRegistered / onUnregistered / onError (storing or clearing the id
// kept by GCMRegistrar) and RECEIVE intents into onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String TAG = "GCMBaseIntentService";

    static volatile GCMBaseIntentService sRunning;
    private static int sStartId;

    /**
     * The sender ids are ignored in this stub, unlike the GCM library, which keeps them for the
     * service.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    static synchronized int nextStartId() {
        return ++sStartId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = this;
    }

    @Override
    public void onDestroy() {
        if (sRunning == this) {
            sRunning = null;
        }
        super.onDestroy();
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, unregistered);
            } else if (error != null) {
                // Every error goes straight to onError here; the GCM library first retries some
                // errors through onRecoverableError.
                onError(context, error);
            }
        } else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
            // Every RECEIVE intent reaches onMessage, including deleted-messages notices, which
            // the GCM library sends to onDeletedMessages.
            onMessage(context, intent);
        }
    }
}
