/*
 * Task that marks one tweet, given by its numeric id, as a favorite with the supplied client; the
 * resulting Status goes to the callbacks registered on it.
 */
package com.alralor.people.celebwatch.utils;

import com.alralor.sdk.concurrent.Task;

import twitter4j.Status;
import twitter4j.Twitter;

public class TwitterFavoriteTask extends Task<Status> {

    private Twitter mTwitter;
    private long mStatusId;

    public TwitterFavoriteTask(Twitter twitter, long statusId) {
        mTwitter = twitter;

        mStatusId = statusId;
    }

    @Override
    protected Status run() throws Exception {
        return mTwitter.createFavorite(mStatusId);
    }
}
