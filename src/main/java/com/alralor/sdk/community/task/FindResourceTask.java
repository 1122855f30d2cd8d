/*
 * Fetches one resource by id within a named section and parses the reply into a
 * CommunityResourceImpl.
 */
package com.alralor.sdk.community.task;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.CommunityResourceImpl;

public class FindResourceTask extends CommunityTask<CommunityResource> {
    // Don't allow creation without args
    private FindResourceTask() {
    }

    private FindResourceTask(CommunityRequest request) {
        super(request);
    }

    public FindResourceTask(CommunityRequest request, String resourceId, String sectionName) {
        super(request);
        // The id goes into the path, so id "42" requests resources/42.json.
        request.setRoute(String.format("resources/%s.json", resourceId));
        request.addParameter("section_name", sectionName);
    }

    @Override
    public CommunityResource run() throws Exception {
        // Null is returned whenever any error was recorded, including an errors array inside a 2xx
        // reply.
        final String jsonResponse = executeRequest();
        //noinspection ConstantConditions
        return getError() == null ? new CommunityResourceImpl(jsonResponse) : null;
    }
}
