/*
 * Creates or updates the user's rating of a community resource. The constructor picks POST to the
 * ratings collection or PUT to that resource's own rating path, and in both cases sends the
 * resource parameters, the score, the section name and an empty review. run returns true when a
 * response arrived and no error is set on the task, and false otherwise. An error whose message
 * says the rating is already taken gets the ALREADY_RATED code so callers can tell it apart.
 */
package com.alralor.sdk.community.task;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.CommunityResourceImpl;
import com.alralor.sdk.concurrent.Task;

//Provides functionality for creating or updating a rating
public class SetRatingTask extends CommunityTask<Boolean>  {
    public final static int SUCCESS = 0;
    public final static int ALREADY_RATED = 1;
    public final static int FAILURE = 2;
    String mRatingValue;

    private SetRatingTask(CommunityRequest request) {
        super(request);
    }

    //Creates a new rating when isNew is true, otherwise updates the existing one
    public SetRatingTask(CommunityRequest request, CommunityResource resource, boolean isNew, String ratingValue, String sectionName) {
        super(request);
        mRatingValue = ratingValue;

        if(isNew) {
            request.setHttpMethod("POST");
            request.setRoute("profile/ratings");
        } else {
            request.setHttpMethod("PUT");
            request.setRoute(String.format("profile/ratings/%s",resource.communityId()));
        }

        request.addResourceParams(resource);
        request.addParameter("rating[score]", ratingValue);
        request.addParameter("section_name", sectionName);
        request.addParameter("rating[review]", "");
    }

    @Override
    public Boolean run() throws Exception {
        String response = executeRequest();

        if(response == null) {
            return false;
        }

        //Parse the server's response
        new CommunityResourceImpl(response);

        Task.Error error = getError();
        if(error == null) {
            return true;
        }
        else {
            //Rating already exists
            if(getError().getMessage().toLowerCase().contains("has already been taken")) {
                getError().setCode(ALREADY_RATED);
            }
        }


        return false;
    }

    public String getRatingValue() {
        return mRatingValue;
    }

    public void setRatingValue(String ratingValue) {
        this.mRatingValue = ratingValue;
    }
}
