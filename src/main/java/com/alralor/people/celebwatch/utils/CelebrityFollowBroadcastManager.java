/*
 * Process-wide singleton wrapping LocalBroadcastManager, so follow changes reach only receivers
 * inside this app. Receivers register for the single follow action, and sendCelebrityFollowed
 * delivers one intent carrying the celebrity id and its new state.
 */
package com.alralor.people.celebwatch.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the screens inside the app that a celebrity was followed or unfollowed.
 */
public class CelebrityFollowBroadcastManager {

    public static final String ACTION_CELEBRITY_FOLLOWED = "com.alralor.people.celebwatch.intent.CELEBRITY_FOLLOWED";

    /**
     * Created on the first getInstance call and then reused.
     */
    private static CelebrityFollowBroadcastManager sInstance;

    private final LocalBroadcastManager mBroadcastManager;

    private CelebrityFollowBroadcastManager(Context context) {
        // Uses the application context so the singleton never holds on to the first caller's
        // activity.
        mBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads cannot create two instances. The context passed on later calls
     * is ignored.
     */
    public static synchronized CelebrityFollowBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CelebrityFollowBroadcastManager(context);
        }
        return sInstance;
    }

    public void registerForBroadcasts(BroadcastReceiver receiver) {
        mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_CELEBRITY_FOLLOWED));
    }

    public void unRegisterForBroadcasts(BroadcastReceiver receiver) {
        mBroadcastManager.unregisterReceiver(receiver);
    }

    public void sendCelebrityFollowed(String celebrityId, boolean followed) {
        Intent intent = new Intent(ACTION_CELEBRITY_FOLLOWED);
        // These extra keys are the ones CelebrityFollowedReceiver subclasses read from the intent.
        intent.putExtra("CELEBRITY_ID", celebrityId);
        intent.putExtra("CELEBRITY_IS_FOLLOWED", followed);
        mBroadcastManager.sendBroadcast(intent);
    }
}
