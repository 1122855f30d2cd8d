/*
 * Models a video as Content backed by a VideoDbo, which links to a ContentDbo and holds the
 * video's Media. The no-arg constructor creates a fresh dbo pointing at the base class's content,
 * while the other adopts a stored dbo and its content, so both share one ContentDbo.
 * populateFromJson parses the base fields and then takes the first parsed media as the video.
 */
package com.alralor.people.celebwatch.model;

import com.google.gson.JsonObject;
import com.alralor.people.celebwatch.database.VideoDbo;
import com.alralor.sdk.community.model.CommunityRating;
import com.alralor.sdk.community.model.RatingValue;

import java.util.Date;
import java.util.List;

/**
 * Represents a single video in CelebWatch
 */
public class Video extends Content {
    private VideoDbo m_videoDbo;

    /**
     * Creates a new video
     */
    public Video() {
        super(ContentType.Video);
        m_videoDbo = new VideoDbo();
        m_videoDbo.setContent(super.getContentDbo());
    }

    /**
     * Creates a new video based on the given dbo
     */
    public Video(VideoDbo aVideoDbo) {
        super(aVideoDbo.getContent());
        m_videoDbo = aVideoDbo;
    }

    public VideoDbo getVideoDbo() {
        return m_videoDbo;
    }


    /**
     * Gets the video associated with this Video
     */
    public Media getVideo() {
        // Goes through the dbo, so the media stays with the stored video record.
        return getVideoDbo().getMedia();
    }

    /**
     * Sets the video associated with this Video
     */
    public void setVideo(Media aVideo) {
        getVideoDbo().setMedia(aVideo);
    }

    /**
     * Videos supply no front-page media, so callers get null.
     */
    @Override
    public Media getFrontPageMedia() {
        return null;
    }

    @Override
    public void populateFromJson(JsonObject object) {
        super.populateFromJson(object);

        // Runs after the base parse fills the media list; an empty list leaves the current video
        // unchanged.
        if (this.getMedias().size() > 0) {
            this.setVideo(this.getMedias().get(0));
        }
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
