/*
 * Logs, at debug level, whether a find-or-create profile request succeeded, formatting the profile
 * or error with String.format. Progress is ignored and nothing else is done with the result.
 */
package com.alralor.people.celebwatch.callback;

import android.util.Log;

import com.alralor.sdk.community.model.CommunityProfile;
import com.alralor.sdk.concurrent.Task;

/**
 * Logging callback for Community service find/create profile request
 */
public class FindProfileCallback extends Task.Callback<CommunityProfile> {

	/**
	 * An instance field rather than static, so each callback holds its own copy of the log tag.
	 */
	public final String TAG = FindProfileCallback.class.getSimpleName();

	@Override
	public void onTaskProgress(Integer progress) {
		// do nothing
	}

	@Override
	public void onTaskSuccess(CommunityProfile successObj) {
		// log the profile
		Log.d(TAG, String.format("find profile success: %s", successObj));
	}

	@Override
	public void onTaskFailure(Task.Error failureError, boolean cancelled) {
		Log.d(TAG, String.format("find profile failed: %s", failureError));
	}

}
