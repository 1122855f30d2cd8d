package com.alralor.sdk.community;

import com.alralor.sdk.community.model.CommunityLike;
import com.alralor.sdk.community.model.CommunityLikeFlavorCounts;
import com.alralor.sdk.community.model.CommunityProfile;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.task.CommunityTask;
import com.alralor.sdk.community.task.CreateLikeTask;
import com.alralor.sdk.community.task.FindOrCreateProfileTask;
import com.alralor.sdk.community.task.GetBookmarksTask;
import com.alralor.sdk.community.task.GetLikeFlavorCountsTask;
import com.alralor.sdk.community.task.SetBookmarkTask;
import com.alralor.sdk.concurrent.Task;

import java.util.List;

/**
 * Client of the community server at one base URL. Every request carries the user's credential
 * as the auth_token parameter when there is one. Each call starts a task and reports to the
 * callback, which must be registered on a Looper thread.
 */
public class CommunityService {
    /** Section of the followed (bookmarked) celebrities. */
    private static final String BOOKMARK_SECTION = "celebrities";
    /** Section of the liked content. */
    private static final String LIKE_SECTION = "content";

    private final String mBaseUrl;
    private final String mAuthToken;

    public CommunityService(String baseUrl, String authToken) {
        mBaseUrl = baseUrl;
        mAuthToken = authToken;
    }

    /**
     * Finds the profile linked to the credential, creating it with this name and email when the
     * server has none.
     */
    public void findOrCreateProfile(String name, String email, Task.Callback<CommunityProfile> callback) {
        start(new FindOrCreateProfileTask(newRequest(), name, email), callback);
    }

    public void getBookmarks(Task.Callback<List<CommunityResource>> callback) {
        start(new GetBookmarksTask(newRequest()), callback);
    }

    /**
     * Adds the resource to the profile's bookmarks, or removes it when bookmarked is false.
     */
    public void setBookmark(CommunityResource resource, boolean bookmarked, Task.Callback<Boolean> callback) {
        start(new SetBookmarkTask(newRequest(), resource, bookmarked, BOOKMARK_SECTION), callback);
    }

    public void getLikeCounts(CommunityResource resource, Task.Callback<CommunityLikeFlavorCounts> callback) {
        start(new GetLikeFlavorCountsTask(newRequest(), resource.communityId()), callback);
    }

    public void createLike(CommunityResource resource, String flavor, Task.Callback<CommunityLike> callback) {
        start(new CreateLikeTask(newRequest(), resource, flavor, LIKE_SECTION), callback);
    }

    private CommunityRequest newRequest() {
        final CommunityRequest request = new CommunityRequest(mBaseUrl);
        if (mAuthToken != null) {
            request.addParameter("auth_token", mAuthToken);
        }
        return request;
    }

    private <T> void start(CommunityTask<T> task, Task.Callback<T> callback) {
        task.registerOnCompleteCallback(callback);
        task.start();
    }
}
