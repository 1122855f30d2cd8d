/*
 * Task with an Integer result whose constructor points the given request at the profile/likes
 * route.
 */
package com.alralor.sdk.community.task;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityResource;

public class GetLikeFlavorTask extends CommunityTask<Integer> {
    private GetLikeFlavorTask(CommunityRequest request) {
        super(request);
    }

    public GetLikeFlavorTask(CommunityRequest request, CommunityResource resource) {
        super(request);
        request.setRoute("profile/likes");

    }

    @Override
    public Integer run() throws Exception {
        return null;
    }
}
