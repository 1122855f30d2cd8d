/*
 * Declares what a community resource carries: its ids, category, content url and name, timestamps,
 * the profile's rating and the ratings it accepts. CommunityRequest.addResourceParams reads
 * communityId, communityUrl, communityName and getCategory and sends only the non-null ones.
 */
package com.alralor.sdk.community.model;

import java.util.Date;
import java.util.List;

/**
 * Something the community server keeps interactions for (bookmarks, likes, ratings). The
 * community* accessors give the identity sent to the server.
 */
public interface CommunityResource {
    String getId();
    void setId(String id);
    String getSectionId();
    void setSectionId(String sectionId);
    String getContentId();
    void setContentId(String contentId);
    String getCategory();
    void setCategory(String category);
    String getContentUrl();
    void setContentUrl(String url);
    String getContentName();
    void setContentName(String name);

    /**
     * This is also the id that CommunityService.getLikeCounts passes to its task.
     */
    String communityId();
    String communityUrl();
    String communityName();

    Date getCreatedAt();
    void setCreatedAt(Date createdAt);
    Date getUpdatedAt();
    void setUpdatedAt(Date updatedAt);
    Date getDeletedAt();
    void setDeletedAt(Date deletedAt);

    /**
     * Holds the profile's score together with the resource's totals.
     */
    void setRatings(CommunityRating rating);
    CommunityRating getRatings();
    void setPossibleRatings(List<RatingValue> possibleRatings);
    List<RatingValue> getPossibleRatings();
}
