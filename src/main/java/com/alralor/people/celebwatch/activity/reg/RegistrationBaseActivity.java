package com.alralor.people.celebwatch.activity.reg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alralor.people.celebwatch.activity.SplashScreenActivity;

/**
 * Every registration screen extending this finishes itself when ACTION_CLEAR_REGISTRATION_HISTORY
 * is broadcast.
 */
public class RegistrationBaseActivity extends Activity {

    public static final String ACTION_CLEAR_REGISTRATION_HISTORY =
            "com.alralor.people.celebwatch.intent.ACTION_CLEAR_REGISTRATION_HISTORY";

    private BroadcastReceiver mClearHistoryReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // this is used to clear the history of all registration
        // activities when signup/signin ends
        mClearHistoryReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(mClearHistoryReceiver, new IntentFilter(ACTION_CLEAR_REGISTRATION_HISTORY), RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // Must stay paired with the registration in onCreate. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(mClearHistoryReceiver);
        super.onDestroy();
    }
    
    public void finishRegistration() {
        Intent intent = new Intent(this, SplashScreenActivity.class);

        // Started before the broadcast so an activity remains once every registration screen, this
        // one included, finishes.
        startActivity(intent);

        // this will cause the broadcast receiver to call finish() in
        // each registration related activity,
        // making it as though we never went into registration
        // and preventing duplicate signups or signins.
        Intent clearHistoryIntent = new Intent(ACTION_CLEAR_REGISTRATION_HISTORY);
        sendBroadcast(clearHistoryIntent);
    }
}
