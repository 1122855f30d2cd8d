/*
 * Requests the per-flavor like counts for one resource content id and parses the reply into
 * CommunityLikeFlavorCounts.
 */
package com.alralor.sdk.community.task;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityLikeFlavorCounts;

public class GetLikeFlavorCountsTask extends CommunityTask<CommunityLikeFlavorCounts> {
    // Don't allow creation without args
    private GetLikeFlavorCountsTask(CommunityRequest request) {
        super(request);
    }

    public GetLikeFlavorCountsTask(CommunityRequest request, String resourceId) {
        super(request);
        request.setRoute("flavored_likes/count");
        request.addParameter("resource_content_id", resourceId);
    }

    @Override
    public CommunityLikeFlavorCounts run() throws Exception {

        final String json = executeRequest();
        // A non-2xx status gives null; otherwise the body text is handed to the counts model.
        return json == null ? null : new CommunityLikeFlavorCounts(json);
    }
}
