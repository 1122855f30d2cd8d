/*
 * Fetches the profile's bookmarked resources and parses the reply array into a list of resources.
 */
package com.alralor.sdk.community.task;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.CommunityResourceImpl;

import java.util.List;

public class GetBookmarksTask extends CommunityTask<List<CommunityResource>> {

    public GetBookmarksTask(CommunityRequest request) {
        super(request);
        request.setRoute("profile/bookmarks");
        // Asks for up to 10000 items so the whole list arrives in one page; only that page is
        // read.
        request.addParameter("per_page","10000");
    }

    @Override
    public List<CommunityResource> run() throws Exception {
        final String jsonString = executeRequest();
        // Null only after a non-2xx status; a reply that is not an array yields an empty list.
        return jsonString == null ? null : CommunityResourceImpl.parseResources(jsonString);
    }
}
