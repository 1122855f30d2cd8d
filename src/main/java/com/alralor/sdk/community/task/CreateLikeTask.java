/*
 * Posts a like with a chosen flavor for a resource to the profile/likes route. It turns the reply
 * into a CommunityLike that holds that flavor and the resource parsed from the response.
 */
package com.alralor.sdk.community.task;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityLike;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.CommunityResourceImpl;

public class CreateLikeTask extends CommunityTask<CommunityLike> {
    private String mFlavor;

    // Don't allow creation without args
    private CreateLikeTask(CommunityRequest request) {
        super(request);
    }

    /**
     * Configures the passed request in place. The fixed flavor list is sent as repeated
     * resource[possible_flavors][] parameters, one per value, alongside the chosen flavor.
     */
    public CreateLikeTask(CommunityRequest request, CommunityResource resource, String flavor, String sectionName) {
        super(request);
        request.setRoute("profile/likes");
        request.setHttpMethod("POST");
        request.addResourceParams(resource);
        request.addParameter("section_name", sectionName);
        request.addParameter("flavor", flavor);
        mFlavor = flavor;
        //noinspection SpellCheckingInspection
        String[] possibleFlavors = new String[]{"love", "sad", "wow", "funny", "angry", "none"};
        for(String f : possibleFlavors) {
            request.addParameter("resource[possible_flavors][]", f);
        }
    }

    @Override
    public CommunityLike run() throws Exception {
        final String json = executeRequest();
        // Null means a non-2xx status. A 2xx reply that carried an errors array still reaches
        // here, so the like is built while getError() is set.
        if (json == null) {
            return null;
        }
        final CommunityLike returnObj = new CommunityLike();
        returnObj.setFlavor(mFlavor);
        final CommunityResourceImpl resource = new CommunityResourceImpl(json);
        returnObj.setResource(resource);
        return returnObj;
    }
}
