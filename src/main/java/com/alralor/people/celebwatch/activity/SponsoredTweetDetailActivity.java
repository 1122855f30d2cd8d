/*
 * Takes the serialized sponsored tweet from the intent and hands it to the detail view prepared by
 * the base class's onCreate.
 */
package com.alralor.people.celebwatch.activity;

import android.os.Bundle;
import android.util.Log;

import com.alralor.people.celebwatch.model.SponsoredTweet;

/**
 * Shows the sponsored tweet handed over whole as the extra "sponsored_tweet".
 */
public class SponsoredTweetDetailActivity extends BaseSocialDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives null, which is passed on to the view.
        SponsoredTweet sponsoredTweet = (SponsoredTweet) getIntent().getSerializableExtra("sponsored_tweet");
        try {
            getSocialPostDetailView().setSponsoredTweet(sponsoredTweet);
        } catch (Exception e) {
            // A failure is only logged, and the screen stays open unfilled.
            Log.e("SponsoredTweetDetailActivity", "Could not show sponsored tweet", e);
        }
    }
}
