/*
 * Handles the result of a community auth request. On a non-null token, it saves the token,
 * community id, subscriber id and type, and the next auth time into user preferences. When the
 * application has a GCM binder, it passes the community id to it and sets the application as its
 * listener. It then asks the community service to find or create a profile, handing that request
 * the FindProfileCallback given at construction. A null token and any failure are both passed on
 * to that same callback, so it receives auth failures as well as profile failures.
 */
package com.alralor.people.celebwatch.callback;

import android.content.Context;

import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.CommunityHelper;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.gcm.GCMIntentService;
import com.alralor.sdk.lucie.model.AuthToken;

import java.util.Calendar;

/**
 * Callback for Community auth requests.  On success, the app stores auth user info in preferences
 * and kicks off a find or create request.
 */
public class AuthCallback extends Task.Callback<AuthToken> {

	private static final String TAG = AuthCallback.class.getSimpleName();

	protected Context context;
	protected FindProfileCallback findProfileCallback;
	protected String userName;

	public AuthCallback(Context aContext, String aUserName, FindProfileCallback aFindProfileCallback) {
		context = aContext;
		userName = aUserName;
		findProfileCallback = aFindProfileCallback;
	}

	@Override
	public void onTaskProgress(Integer progress) {
		// do nothing
	}

	@Override
	public void onTaskSuccess(AuthToken successObj) {
		if (successObj != null) {
			// save the Lucie token
			IUserPreferences userPreferences = ServiceFactory.getUserPreferences();
			userPreferences.setLucieToken(successObj.getToken());
			userPreferences.setCommunityId(successObj.getCommunityId());
			userPreferences.setLucieSubscriberId(successObj.getLucieSubscriber().getSubscriberId());
			userPreferences.setLucieSubscriberType(successObj.getLucieSubscriber().getSubscriberType());
			// Next check time is now plus the given seconds in milliseconds. Multiplying by 1000L
			// makes the product long. Example: 3600 seconds adds 3,600,000 ms to the current time.
			userPreferences.setNextAuthDateMillis(Calendar.getInstance().getTimeInMillis() + (successObj.getNextAuthCheckInSeconds() * 1000L));


			GCMIntentService.GCMBinder binder = CelebrityTrackerApplication.getInstance().getGCMBinder();
			// With no binder, the GCM update is skipped and the profile request still runs.
			if (binder != null) {
				Log.d(TAG, "GCM Updating Echo with Lucie ID(email): " + successObj.getCommunityId());
				binder.updateEchoWithLucieId(successObj.getCommunityId());
				binder.setListener(CelebrityTrackerApplication.getInstance());
			}

			ServiceFactory.getUserPreferences().setLucieToken(successObj.getToken());

			// attempt to find the profile
			CommunityService communityService = ServiceFactory.getCommunityService();
			// The profile handle is the first 11 characters of the string
			// CommunityHelper.getSHAHash returns for the user name. substring(0, 11) throws if
			// that string is shorter than 11 characters.
			communityService.findOrCreateProfile(CommunityHelper.getSHAHash(userName).substring(0, 11), userName, findProfileCallback);
		} else {
			// A null token is turned into an error with code 0 and the subscription message,
			// reported as cancelled.
			onTaskFailure(new Task.Error(0, context.getString(R.string.subsrciption_error_message)), true);
		}
	}

	@Override
	public void onTaskFailure(Task.Error failureError, boolean cancelled) {
		Log.e(TAG, "Authentication failed: " + failureError.getCode());
		// findProfileCallback must be non-null here, since every failure path calls it.
		findProfileCallback.onTaskFailure(failureError, cancelled);
	}

}
