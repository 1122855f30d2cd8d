/*
 * Looks up the profile with a FindProfileTask. When that lookup fails with error code 401, it
 * creates a profile with a CreateProfileTask built on the same request object. Both sub-tasks run
 * directly through executeRequest, and their errors are copied onto this task so callers see one
 * result.
 */
package com.alralor.sdk.community.task;

import android.text.TextUtils;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityProfile;
import com.alralor.sdk.concurrent.Task;

public class FindOrCreateProfileTask extends CommunityTask<CommunityProfile> {
    String mUsername, mEmail;

    /**
     * Sanitizes the username the same way CreateProfileTask does. CreateProfileTask applies it
     * again, which leaves an already sanitized name unchanged.
     */
    public FindOrCreateProfileTask(CommunityRequest request, String username, String email) {
        super(request);
        mUsername = username;
        if(!TextUtils.isEmpty(mUsername)) {
            mUsername = mUsername.replaceAll("[^A-Za-z0-9]", "");
            if(mUsername.length() > 15) {
                mUsername = mUsername.substring(0, 15);
            }
        }
        mEmail = email;
    }

    @Override
    protected Error validatePreRunState() {
        // No pre-run validation: the request is configured by the sub-tasks in run()
        return null;
    }

    @Override
    public CommunityProfile run() throws Exception {
        // Find the profile
        // if error is 401, create
        // if success, return profile
        final FindProfileTask task = new FindProfileTask(getRequest());
        final String findJson = task.executeRequest();
        CommunityProfile profile = null;
        final Error findError = task.getError();
        // Creation is tried only for error code 401. Any other code is copied onto this task, and
        // null is returned.
        if(findError == null) {
            profile = new CommunityProfile(findJson);
        } else if(findError.getCode() == 401) {
            // Profile not found, create one
            final CreateProfileTask createTask = new CreateProfileTask(getRequest(), mUsername, mEmail);
            final String createJson = createTask.executeRequest();
            // Copies the create call's error, which may be null, and a profile is built only when
            // it is null.
            setError(createTask.getError());
            if(getError() == null) {
                profile = new CommunityProfile(createJson);
            }
        } else {
            setError(findError);
        }


        return profile;
    }
}
