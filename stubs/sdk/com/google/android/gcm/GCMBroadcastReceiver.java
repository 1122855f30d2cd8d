// Stand-in for the GCM client library: the receiver named in the manifest. It hands
// com.google.android.c2dm.intent.RECEIVE / REGISTRATION intents to the app's
// <package>.GCMIntentService: to the running instance when there is one in this process,
// otherwise through startService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        deliver(context, intent);
    }

    /**
     * Hands a RECEIVE or REGISTRATION intent to the app's GCMBaseIntentService, which handles it
     * on its worker thread. Tests can call it to deliver a push message.
     */
    public static void deliver(Context context, Intent intent) {
        GCMBaseIntentService service = null;
        if (context instanceof GCMBaseIntentService) {
            service = (GCMBaseIntentService) context;
        } else {
            GCMBaseIntentService running = GCMBaseIntentService.sRunning;
            if (running != null && running.getApplicationContext() == context.getApplicationContext()) {
                service = running;
            }
        }
        if (service != null) {
            service.onStartCommand(intent, 0, GCMBaseIntentService.nextStartId());
        } else {
            intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
            context.startService(intent);
        }
    }
}
