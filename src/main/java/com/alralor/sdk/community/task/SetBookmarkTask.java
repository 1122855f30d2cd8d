/*
 * Adds or removes a bookmark on a community resource by setting the request's route and HTTP
 * method in the constructor. run then reports a Boolean that is true only when a response came
 * back and no error has been set on the task.
 */
package com.alralor.sdk.community.task;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.CommunityResourceImpl;

public class SetBookmarkTask extends CommunityTask<Boolean> {
    boolean mIsBookmarked;

    private SetBookmarkTask(CommunityRequest request) {
        super(request);
    }

    //Adds the bookmark when isBookmarked is true, otherwise deletes it
    public SetBookmarkTask(CommunityRequest request, CommunityResource resource, boolean isBookmarked, String sectionName){
       super(request);
        mIsBookmarked = isBookmarked;

        if(isBookmarked) {
            request.setRoute("profile/bookmarks");
            request.setHttpMethod("POST");
            request.addResourceParams(resource);
        } else {
            // Removal targets the resource by its community id in the path, e.g.
            // "profile/bookmarks/42", and sends no resource parameters.
            request.setRoute(String.format("profile/bookmarks/%s",resource.communityId()));
            request.setHttpMethod("DELETE");
        }

        request.addParameter("section_name", sectionName);
    }


    @Override
    public Boolean run() throws Exception {
        String response = executeRequest();

        // A null response is reported as false, not as a null result.
        if(response == null) {
            return false;
        }

        //Parse the server's response
        new CommunityResourceImpl(response);

        return getError() == null;
    }


    public boolean isIsBookmarked() {
        return mIsBookmarked;
    }

    public void setIsBookmarked(boolean isBookmarked) {
        this.mIsBookmarked = isBookmarked;
    }
}
