/*
 * Common read-only view over social posts, letting SocialPost and SponsoredTweet be handled
 * through one type.
 */
package com.alralor.people.celebwatch.model;

import java.util.Date;
import java.util.List;

public interface SocialViewContent {
    String getMediaUrl();
    String getSocialHandle();
    String getThumbnailUrl();
    String getAuthor();
    String getBody();
    List<Celebrity> getCelebrities();
    Date getCreatedAt();
    String getSourceUrl();
}
