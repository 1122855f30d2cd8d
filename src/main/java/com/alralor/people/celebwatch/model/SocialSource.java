/*
 * Lists the social networks a post can come from, plus NotSet.
 */
package com.alralor.people.celebwatch.model;

public enum SocialSource {
	NotSet, Tumblr, Twitter, YouTube
}
