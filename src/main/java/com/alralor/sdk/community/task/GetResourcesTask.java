/*
 * Fetches community resources from the "resources" route, optionally filtered by section name, and
 * parses the response into a list. A null response gives a null result, not an empty list.
 */
package com.alralor.sdk.community.task;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.CommunityResourceImpl;

import java.util.List;

public class GetResourcesTask extends CommunityTask<List<CommunityResource>> {
    public GetResourcesTask(CommunityRequest request) {
        super(request);
        request.setRoute("resources");
    }

    /**
     * Calls the basic constructor first so the route is set before the section filter is added.
     */
    public GetResourcesTask(final CommunityRequest request, String sectionName) {
        this(request);
        request.addParameter("section_name", sectionName);
    }

    @Override
    public List<CommunityResource> run() throws Exception {
        String response = executeRequest();
        if(response == null) {
            return null;
        }

        //Parse the JSON and return the list of CommunityResources
        return CommunityResourceImpl.parseResources(response);
    }



}
