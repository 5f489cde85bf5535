/*
 * Holds one rating's score, creation and update times and aggregate figures, all filled through
 * setters by CommunityResourceImpl.parseRatings. Any field that parse could not read keeps its
 * default, 0.0 for numbers and null for dates.
 */
package com.alralor.sdk.community.model;

import java.util.Date;

public class CommunityRating {
    private double score;
    private Date createdAt;
    private Date lastUpdatedAt;
    private double averageRating;
    private double ratingTotal;
    private double ratingCounter;

    public void setScore(double score) {
        this.score = score;
    }

    public void setRatingTotal(double ratingTotal) {
        this.ratingTotal = ratingTotal;
    }

    public void setRatingCounter(double ratingCounter) {
        this.ratingCounter = ratingCounter;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setLastUpdatedAt(Date lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }
}
