/*
 * Task that asks Twitter for an OAuth request token bound to a callback URL; the user opens the
 * token's authorization URL to approve access.
 */
package com.alralor.people.celebwatch.utils;

import com.alralor.sdk.concurrent.Task;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

public class TwitterRequestTokenTask extends Task<RequestToken> {
    private Twitter mTwitter;
    private String mCallbackUrl;

    public TwitterRequestTokenTask(Twitter twitter, String callbackUrl) {
        mTwitter = twitter;
        mCallbackUrl = callbackUrl;
    }

    @Override
    protected RequestToken run() throws Exception {
        return mTwitter.getOAuthRequestToken(mCallbackUrl);
    }
}
