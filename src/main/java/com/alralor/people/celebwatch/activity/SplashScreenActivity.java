package com.alralor.people.celebwatch.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.service.CheckEntitlementsTask;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.lucie.model.AuthToken;

import java.util.Calendar;

/**
 * The launcher. A user who is not signed in goes to the registration screens (the sign-in or
 * trial teaser on the first run, the sign-in options after that). A signed-in user whose next
 * auth check is due has the entitlements checked again first; a refused check signs the user out.
 * Everyone else goes on to the main timeline.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IUserPreferences prefs = ServiceFactory.getUserPreferences();
        if (!prefs.isAuthenticated()) {
            startRegistration(prefs);
        } else if (Calendar.getInstance().getTimeInMillis() >= prefs.getNextAuthDateMillis()) {
            CheckEntitlementsTask task = new CheckEntitlementsTask();
            task.registerOnCompleteCallback(new EntitlementsCallback());
            task.start();
        } else {
            startMain();
        }
    }

    private void startRegistration(IUserPreferences prefs) {
        if (prefs.isFirstRun()) {
            TrackingHelper.trackRegistrationTeaserView(this);
            NavigationUtils.startRegistrationSignInOrTrialScreen(this);
        } else {
            NavigationUtils.startRegistrationOptions(this);
        }
        finish();
    }

    private void startMain() {
        NavigationUtils.startMainTimeline(this);
        finish();
    }

    /**
     * Stores what the check returns the way AuthCallback stores a sign-in.
     */
    private class EntitlementsCallback extends Task.Callback<AuthToken> {

        @Override
        public void onTaskSuccess(AuthToken authToken) {
            if (authToken == null) {
                onTaskFailure(null, false);
                return;
            }
            IUserPreferences prefs = ServiceFactory.getUserPreferences();
            // The entitlements reply carries no token; the stored one stays valid.
            if (authToken.getToken() != null) {
                prefs.setLucieToken(authToken.getToken());
            }
            if (authToken.getCommunityId() != null) {
                prefs.setCommunityId(authToken.getCommunityId());
            }
            if (authToken.getLucieSubscriber() != null) {
                prefs.setLucieSubscriberId(authToken.getLucieSubscriber().getSubscriberId());
                prefs.setLucieSubscriberType(authToken.getLucieSubscriber().getSubscriberType());
            }
            prefs.setNextAuthDateMillis(Calendar.getInstance().getTimeInMillis() + (authToken.getNextAuthCheckInSeconds() * 1000L));
            startMain();
        }

        @Override
        public void onTaskFailure(Task.Error error, boolean cancelled) {
            NavigationUtils.signOut(SplashScreenActivity.this);
            startRegistration(ServiceFactory.getUserPreferences());
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }
    }
}
