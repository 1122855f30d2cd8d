/*
 * Looks up the post by its id in the content cache and hands it to the detail view prepared by the
 * base class's onCreate.
 */
package com.alralor.people.celebwatch.activity;

import android.os.Bundle;
import android.util.Log;

import com.alralor.people.celebwatch.model.SocialPost;
import com.alralor.people.celebwatch.service.ContentService;

/**
 * Shows the social post whose id is the extra "content_id", read from the local cache.
 */
public class SocialPostDetailActivity extends BaseSocialDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives null, which is passed on to the lookup as is.
        String contentId = getIntent().getStringExtra("content_id");
        try {
            SocialPost socialPost = (SocialPost) new ContentService().getContent(contentId);
            getSocialPostDetailView().setSocialPost(socialPost);
        } catch (Exception e) {
            Log.e("SocialPostDetailActivity", "Could not show social post " + contentId, e);
        }
    }
}
