package com.alralor.people.celebwatch.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives CelebrityFollowBroadcastManager's news that a celebrity was followed or unfollowed
 * (extras CELEBRITY_ID and CELEBRITY_IS_FOLLOWED).
 */
public abstract class CelebrityFollowedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onCelebrityIsFollowedUpdate(intent);
    }

    public abstract void onCelebrityIsFollowedUpdate(Intent aIntent);
}
