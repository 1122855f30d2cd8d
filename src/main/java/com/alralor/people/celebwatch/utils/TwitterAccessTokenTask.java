/*
 * Exchanges a Twitter OAuth request token and the auth code returned for it for an access token
 * through twitter4j. run makes the exchange call and returns the token as the task's result; any
 * exception from twitter4j is thrown out of run.
 */
package com.alralor.people.celebwatch.utils;

import com.alralor.sdk.concurrent.Task;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAccessTokenTask extends Task<AccessToken> {

	private Twitter mTwitter;
	private RequestToken mRequestToken;
	private String mAuthCode;

	public TwitterAccessTokenTask(final Twitter twitter, final RequestToken requestToken, final String authCode) {
		super();
		
		mTwitter = twitter;
		mRequestToken = requestToken;
		mAuthCode = authCode;
	}
	
	@Override
	protected AccessToken run() throws Exception {
		return mTwitter.getOAuthAccessToken(mRequestToken, mAuthCode);
	}
	
}
