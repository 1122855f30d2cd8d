/*
 * Models a social-network post as Content backed by a SocialPostDbo, which holds the post id,
 * geo-location, location name and media alongside a ContentDbo. The no-arg constructor creates a
 * fresh dbo linked to the base class's ContentDbo, while the other adopts a stored dbo and its
 * content, so both views refer to the same content. populateFromJson parses the base fields first,
 * then the body and geo fields, and picks the first parsed media. getSocialHandle and getMediaUrl
 * work out display values for SocialViewContent from the source, celebrities and media.
 */
package com.alralor.people.celebwatch.model;

import com.google.gson.JsonObject;
import com.alralor.people.celebwatch.database.ContentDbo;
import com.alralor.people.celebwatch.database.SocialPostDbo;
import com.alralor.sdk.community.model.CommunityRating;
import com.alralor.sdk.community.model.RatingValue;

import java.util.Date;
import java.util.List;

/**
 * Represents a social post in CelebWatch
 */
public class SocialPost extends Content implements SocialViewContent {
    private SocialPostDbo m_socialPostDbo;

    @Override
    public String getSocialHandle() {
        // Only the first celebrity is used, and the network is chosen by a case-insensitive match
        // on the source. For example, source "Twitter" with celebrities [A, B] gives A's Twitter
        // handle; an unknown source or an empty celebrity list gives null.
        if (this.getCelebrities().size() > 0) {
            Celebrity celeb = this.getCelebrities().get(0);

            if ("twitter".equalsIgnoreCase(this.getSource())) {
                return celeb.getHandleTwitter();
            } else if ("tumblr".equalsIgnoreCase(this.getSource())) {
                return celeb.getHandleTumblr();
            } else if ("youtube".equalsIgnoreCase(this.getSource())) {
                return celeb.getHandleYouTube();
            } else if ("instagram".equalsIgnoreCase(this.getSource())) {
                return celeb.getHandleInstagram();
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Creates a new social post
     */
    public SocialPost() {
        super(ContentType.SocialPost);
        m_socialPostDbo = new SocialPostDbo();
        // Links the post dbo to the base class's content dbo, so content fields set through
        // Content are stored with the post.
        m_socialPostDbo.setContent(super.getContentDbo());
    }

    /**
     * Creates a new social post based on the given dbo
     */
    public SocialPost(SocialPostDbo aSocialPostDbo) {
        // Takes the content from the stored dbo, so the base class and this post share that same
        // ContentDbo.
        super(aSocialPostDbo.getContent());
        m_socialPostDbo = aSocialPostDbo;
    }

    public SocialPostDbo getSocialPostDbo() {
        return m_socialPostDbo;
    }

    @Override
    public Media getFrontPageMedia() {
        return this.getMedia();
    }

    @Override
    public void populateFromJson(JsonObject object) {
        super.populateFromJson(object);

        if (object.has("body")) {
            this.setBody(object.get("body").getAsString());
        }

        // The geo fields are skipped when their values are JSON null, leaving the earlier values
        // in place; body is read whenever its key exists.
        if (object.has("geo") && !object.get("geo").isJsonNull()) {
            this.setGeoLocation(object.get("geo").getAsString());
        }

        if (object.has("geo_location") && !object.get("geo_location").isJsonNull()) {
            this.setGeoLocationName(object.get("geo_location").getAsString());
        }

        // Runs after the base parse so the media list is filled; the first entry becomes the
        // post's media, and an empty list leaves the current media unchanged.
        if (this.getMedias().size() > 0) {
            this.setMedia(this.getMedias().get(0));
        }
    }

    /**
     * Sets the user-readable geo-location name where this post occurred
     */
    public void setGeoLocationName(String aGeoLocationName) {
        m_socialPostDbo.setGeoLocationName(aGeoLocationName);
    }

    /**
     * Sets the media associated with this post
     */
    public void setMedia(Media aMedia) {
        m_socialPostDbo.setMedia(aMedia);
    }

    /**
     * Returns the user-readable geo-location name where this post occurred
     */
    public String getGeoLocationName() {
        return m_socialPostDbo.getGeoLocationName();
    }

    /**
     * Returns the id assigned to this post
     */
    public String getPostId() {
        return m_socialPostDbo.getPostId();
    }

    /**
     * Sets the geo-location where this content originated from
     */
    public void setGeoLocation(String aGeoLocation) {
        m_socialPostDbo.setGeoLocation(aGeoLocation);
    }

    /**
     * Returns the media associated with this social content
     */
    public Media getMedia() {
        return m_socialPostDbo.getMedia();
    }

    /**
     * Sets the id for this post
     */
    public void setPostId(String aPostId) {
        m_socialPostDbo.setPostId(aPostId);
    }

    public void setContent(ContentDbo aContent) {
        m_socialPostDbo.setContent(aContent);
    }

    /**
     * Returns the content associated with this social post
     */
    public ContentDbo getContent() {
        return m_socialPostDbo.getContent();
    }

    /**
     * Returns the geo-location where this post originated
     */
    public String getGeoLocation() {
        return m_socialPostDbo.getGeoLocation();
    }

    @Override
    public String getMediaUrl() {
        Media media = this.getMedia();

        // An empty URL is treated the same as a missing one, so callers get either a non-empty
        // string or null.
        if (media != null && media.getUrl() != null && media.getUrl().length() > 0) {
            return media.getUrl();
        }

        return null;
    }

    @Override
    public void setId(String id) {

    }

    @Override
    public void setSectionId(String sectionId) {

    }

    @Override
    public void setCategory(String category) {

    }

    @Override
    public void setUpdatedAt(Date mUpdatedAt) {
    }

    @Override
    public void setDeletedAt(Date mDeletedAt) {
    }

    @Override
    public void setRatings(CommunityRating ratings) {

    }

    @Override
    public void setPossibleRatings(List<RatingValue> possibleRatings) {

    }

    @Override
    public void setContentName(String contentName) {
    }

    @Override
    public void setContentUrl(String mContentUrl) {
    }
}
