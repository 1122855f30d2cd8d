/*
 * Keeps one rating interaction and the resource's totals as values filled in through setters.
 * Nothing here computes one value from another, so each field holds exactly what its caller set.
 */
package com.alralor.sdk.community.model;

import java.util.Date;

/**
 * A rating interaction of the current profile on a resource, with the resource's totals.
 */
public class CommunityRating {
    private double mScore;
    private double mRatingTotal;
    /**
     * A double like the totals, so a count of three arrives as 3.0.
     */
    private double mRatingCounter;
    /**
     * Not derived here: total 9 and counter 3 give an average of 3 only if the caller sets 3.
     */
    private double mAverageRating;
    private Date mCreatedAt;
    private Date mLastUpdatedAt;

    public void setScore(double score) {
        mScore = score;
    }

    public void setRatingTotal(double ratingTotal) {
        mRatingTotal = ratingTotal;
    }

    public void setRatingCounter(double ratingCounter) {
        mRatingCounter = ratingCounter;
    }

    public void setAverageRating(double averageRating) {
        mAverageRating = averageRating;
    }

    public void setCreatedAt(Date createdAt) {
        mCreatedAt = createdAt;
    }

    public void setLastUpdatedAt(Date lastUpdatedAt) {
        mLastUpdatedAt = lastUpdatedAt;
    }
}
