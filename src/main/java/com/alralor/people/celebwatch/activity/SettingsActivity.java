/*
 * Loads the stored notification preferences into three switches and writes each toggle straight
 * back through IUserPreferences. The My Feed and breaking-news switches can be changed only while
 * the push switch is on. The sign-in/out button's label is recomputed on every resume from the
 * current authentication state. The same button either signs out and restarts the app at
 * SplashScreenActivity in a fresh task, or opens the sign-in flow.
 */
package com.alralor.people.celebwatch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.TrackingHelper;

/**
 * The notification switches (push on or off, My Feed and breaking-news notifications), sign in or
 * out, the terms of service and the app version.
 */
public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private CompoundButton mPushSwitch;
    private CompoundButton mUserFeedSwitch;
    private CompoundButton mBreakingNewsSwitch;
    private Button mSignInOutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        IUserPreferences prefs = ServiceFactory.getUserPreferences();
        mPushSwitch = (CompoundButton) findViewById(R.id.switch_push);
        mUserFeedSwitch = (CompoundButton) findViewById(R.id.switch_my_feed_notifications);
        mBreakingNewsSwitch = (CompoundButton) findViewById(R.id.switch_breaking_news_notifications);
        mPushSwitch.setChecked(prefs.isNotificationsEnabled());
        mUserFeedSwitch.setChecked(prefs.isUserFeedNotificationEnabled());
        mBreakingNewsSwitch.setChecked(prefs.isBreakingNewsNotificationEnabled());
        // The two sub-switches take their enabled state from the push switch's stored value. With
        // push off, they are greyed out but still show their own stored values.
        mUserFeedSwitch.setEnabled(mPushSwitch.isChecked());
        mBreakingNewsSwitch.setEnabled(mPushSwitch.isChecked());
        // Listeners are attached only after the initial setChecked calls, so loading the stored
        // values neither writes them back nor sends a tracking event.
        mPushSwitch.setOnCheckedChangeListener(this);
        mUserFeedSwitch.setOnCheckedChangeListener(this);
        mBreakingNewsSwitch.setOnCheckedChangeListener(this);

        mSignInOutButton = (Button) findViewById(R.id.btn_sign_in_out);
        mSignInOutButton.setOnClickListener(this);
        findViewById(R.id.btn_terms_of_service).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_version)).setText(CelebrityTrackerApplication.getBuildVersion(this));

        // Runs once per onCreate, not on each resume.
        TrackingHelper.trackAppSettings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here rather than in onCreate so the label matches the authentication state each time
        // the screen comes back to the front.
        mSignInOutButton.setText(ServiceFactory.getUserPreferences().isAuthenticated() ? R.string.settings_sign_out : R.string.settings_sign_in);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        IUserPreferences prefs = ServiceFactory.getUserPreferences();
        // Only the three switches register this listener, so the final else branch handles the
        // breaking-news switch.
        if (button == mPushSwitch) {
            prefs.setNotficationsEnabled(checked);
            TrackingHelper.trackNotificationToggle(this, checked);
            // Disabling the sub-switches leaves their checked state and stored preferences
            // untouched. Turning push back on restores them as they were.
            mUserFeedSwitch.setEnabled(checked);
            mBreakingNewsSwitch.setEnabled(checked);
        } else if (button == mUserFeedSwitch) {
            prefs.setUserFeedNotification(checked);
        } else {
            prefs.setBreakingNewsNotification(checked);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mSignInOutButton) {
            if (ServiceFactory.getUserPreferences().isAuthenticated()) {
                // Signed out, the app starts over at the launcher, which asks for a sign-in.
                NavigationUtils.signOut(this);
                Intent intent = new Intent(this, SplashScreenActivity.class);
                // NEW_TASK together with CLEAR_TASK drops this and every other activity in the
                // task, so Back cannot return to a signed-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                NavigationUtils.startSignIn(this);
            }
        } else {
            NavigationUtils.startTermsOfServiceActivity(this);
        }
    }
}
