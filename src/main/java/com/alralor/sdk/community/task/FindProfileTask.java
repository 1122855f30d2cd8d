package com.alralor.sdk.community.task;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityProfile;

/**
 * Fetches the profile linked to the request's credential; the server answers 401 when there is
 * none.
 */
public class FindProfileTask extends CommunityTask<CommunityProfile> {

    public FindProfileTask(CommunityRequest request) {
        super(request);
        request.setRoute("profile");
    }

    @Override
    public CommunityProfile run() throws Exception {
        final String json = executeRequest();
        return getError() == null ? new CommunityProfile(json) : null;
    }
}
