/*
 * Background task that reads each community resource's communityId as a celebrity id and loads
 * that celebrity from the local database. It follows each celebrity it finds and returns them in
 * resource order.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.concurrent.Task;

import java.util.ArrayList;
import java.util.List;

public class CelebritiesMergeFollowedTask  extends Task<List<Celebrity>>
{

    List<CommunityResource> mCelebrityResources;

    public CelebritiesMergeFollowedTask(List<CommunityResource> celebrityResources)
    {
        mCelebrityResources = celebrityResources;
    }

    @SuppressWarnings("unused")
	private CelebritiesMergeFollowedTask()
    {
        // no-op
    }

    @Override
    public List<Celebrity> run() throws Exception
    {
        List<Celebrity> ret = new ArrayList<Celebrity>();
        for(CommunityResource resource : mCelebrityResources)
        {
            CelebrityService celebrityService = new CelebrityService();
            Celebrity celeb = celebrityService.getCelebrity(resource.communityId());
            // getCelebrity returns null unless exactly one stored row matches, so resources
            // without a local celebrity are skipped silently and left out of the result.
            if(celeb != null)
            {
                celebrityService.followCelebrity(celeb);
                ret.add(celeb);
            }
        }
        return ret;
    }
}
