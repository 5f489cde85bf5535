/*
 * Builds a community resource from a JSON body. The constructor reads the root object and hands
 * its "resource" object to populateWithObject for ids, name, URL and timestamps. When a
 * "content_interaction" object has category "rating", it goes to parseRatings, which fills a
 * CommunityRating and may overwrite the content id. The allowed rating values live in a static
 * field shared by every instance, and parseRatings fills it only while it is null. The interface
 * methods return the content id, URL and name.
 */
package com.alralor.sdk.community.model;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommunityResourceImpl implements CommunityResource {
    private static final String TAG = CommunityResourceImpl.class
            .getSimpleName();
    // parses created_at and updated_at into Date objects
    protected final DateFormat dateTimeFormatter =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Set from created_at and updated_at with dateTimeFormatter. Its pattern has no zone field, so
     * text is read in the default time zone, and text that does not match leaves these null.
     */
    protected Date mCreatedAt;
    protected Date mUpdatedAt;
    protected String mId;
    protected String mSectionId;
    protected String mContentId;
    protected String mCategory;
    protected String mContentUrl;
    protected String mContentName;
    /**
     * Static, so one list serves all instances; an empty possible_ratings array stores null here,
     * which lets a later payload try again.
     */
    protected static List<RatingValue> sPossibleRatings;
    /**
     * Stays null unless the payload had a content_interaction whose category is exactly "rating".
     */
    protected CommunityRating mResourceRatings;

    public CommunityResourceImpl() {
    }

    /**
     * Generic community resource object. Captures a given resource (e.g. Article or Video)
     * and, if present, its rating interaction from a JSON body.
     *
     * @param jsonPayload JSON body to parse
     * @throws org.json.JSONException
     */
    public CommunityResourceImpl(String jsonPayload) throws JSONException {
        // nextValue reads only the first JSON value; malformed text throws JSONException to the
        // caller.
        JSONTokener j = new JSONTokener(jsonPayload);
        JSONObject root = (JSONObject) j.nextValue(); // root element
        if (root != null && root instanceof JSONObject) {
            // Both top-level keys are optional; a payload with neither yields an instance whose
            // fields are all null.
            if (root.has("resource")) {
                JSONObject resourceObj = root.getJSONObject("resource");
                populateWithObject(resourceObj);
            }

            // Runs after the resource block so that parseRatings can replace the content id set
            // there.
            if (root.has("content_interaction")) {
                JSONObject contentObj = root.getJSONObject("content_interaction");
                // The comparison is case-sensitive, so "Rating" or a missing category skips rating
                // parsing entirely.
                if (contentObj.has("category") && contentObj.getString("category").equals("rating")) {
                    parseRatings(contentObj);
                }
            }
        }
    }

    /**
     * Handles object population after object decomposition from initial constructor
     * @throws JSONException
     */
    private void populateWithObject(JSONObject resourceObject) throws JSONException {
        // Each key is optional and a missing one leaves its field unchanged. A present value that
        // getString rejects throws JSONException out of the constructor, unlike the date fields
        // below, whose failures are only logged.
        if (resourceObject.has("id")) {
            this.setId(resourceObject.getString("id"));
        }
        if (resourceObject.has("section_id")) {
            this.setSectionId(resourceObject.getString("section_id"));
        }
        if (resourceObject.has("content_id")) {
            this.setContentId(resourceObject.getString("content_id"));
        }
        if (resourceObject.has("category")) {
            this.setCategory(resourceObject.getString("category"));
        }
        if (resourceObject.has("url")) {
            this.setContentUrl(resourceObject.getString("url"));
        }
        if (resourceObject.has("name")) {
            this.setContentName(resourceObject.getString("name"));
        }
        // A missing or unparseable date is logged and leaves mCreatedAt null rather than failing
        // the whole parse.
        if (resourceObject.has("created_at")) {
            try {
                this.setCreatedAt(dateTimeFormatter.parse(resourceObject
                        .getString("created_at")));
            } catch (JSONException e) {
                Log.d(TAG, "setCreatedAt: " + e.getMessage());
                // no createdAt, this shouldn't happen but ignore if it does
            } catch (ParseException e) {
                Log.d(TAG, "parse CreatedAt: " + e.getMessage());
                // no createdAt, this shouldn't happen but ignore if it does
            }


        }if (resourceObject.has("created_at")) {
            try {
                this.setCreatedAt(dateTimeFormatter.parse(resourceObject
                        .getString("created_at")));
            } catch (JSONException e) {
                Log.d(TAG, "setCreatedAt: " + e.getMessage());
                // no createdAt, this shouldn't happen but ignore if it does
            } catch (ParseException e) {
                Log.d(TAG, "parse CreatedAt: " + e.getMessage());
                // no createdAt, this shouldn't happen but ignore if it does
            }
        }
        // Same tolerance as created_at: a bad value leaves mUpdatedAt null and parsing continues.
        if (resourceObject.has("updated_at")) {
            try {
                this.setUpdatedAt(dateTimeFormatter.parse(resourceObject
                        .getString("updated_at")));
            } catch (JSONException e) {
                // no updatedAt, this shouldn't happen but ignore if it does
                Log.d(TAG, "setUpdatedAt: " + e.getMessage());
            } catch (ParseException e) {
                Log.d(TAG, "parse CreatedAt: " + e.getMessage());
            }
        }

    }

    /**
     * Parses a rating JSON object and sets any returned parameters
     */
    private void parseRatings(JSONObject object) {
        // Each field is read in its own try block, so one missing or mistyped value is logged and
        // skipped without losing the others.
        CommunityRating rating = new CommunityRating();
        try {
            double score = object.getDouble("score");
            rating.setScore(score);
        } catch (JSONException e) {
            Log.d(TAG, "ratings: score: " + e.getMessage());
        }

        try {
            // Unlike the resource dates, these are read without a has check, so an absent key
            // takes the JSONException branch.
            String createdAt = object.getString("created_at");
            rating.setCreatedAt(dateTimeFormatter.parse(createdAt));
        } catch (JSONException e) {
            Log.d(TAG, "setCreatedAt: " + e.getMessage());
            // no createdAt, this shouldn't happen but ignore if it does
        } catch (ParseException e) {
            Log.d(TAG, "parse CreatedAt: " + e.getMessage());
        }

        try {
            String updatedAt = object.getString("updated_at");
            rating.setLastUpdatedAt(dateTimeFormatter.parse(updatedAt));
        } catch (JSONException e) {
            // no updatedAt, this shouldn't happen but ignore if it does
            Log.d(TAG, "setUpdatedAt: " + e.getMessage());
        } catch (ParseException e) {
            Log.d(TAG, "parse UpdatedAt: " + e.getMessage());
        }

        // Without a resource object only the score and the two dates can be set.
        if (object.has("resource")) {
            try {
                JSONObject resource = object.getJSONObject("resource");
                try {
                    String contentId = resource.getString("content_id");
                    // Keeps the text after the last hyphen. For "article-42" the last hyphen is at
                    // index 7, giving "42". With no hyphen, lastIndexOf returns -1 and
                    // substring(0) keeps the whole id. This replaces the content id from the
                    // resource block, and communityId returns the trimmed value.
                    contentId = contentId.substring(contentId.lastIndexOf("-") + 1);
                    this.setContentId(contentId);
                } catch (JSONException e) {
                    Log.d(TAG, "ratings: contentId: " + e.getMessage());
                }
                try {
                    double total = resource.getDouble("rating_total");
                    rating.setRatingTotal(total);
                } catch (JSONException e) {
                    Log.d(TAG, "ratings: ratingTotal: " + e.getMessage());
                }
                try {
                    double counter = resource.getDouble("rating_counter");
                    rating.setRatingCounter(counter);
                } catch (JSONException e) {
                    Log.d(TAG, "ratings: ratingCounter: " + e.getMessage());
                }
                try {
                    double avg = resource.getDouble("average_rating");
                    rating.setAverageRating(avg);
                } catch (JSONException e) {
                    Log.d(TAG, "ratings: averageRating: " + e.getMessage());
                }

                // fetch possible ratings only once
                try {
                    // Skipped once an earlier instance stored a non-empty list, so later payloads'
                    // possible_ratings are ignored.
                    if (null == sPossibleRatings) {
                        // A missing or non-array possible_ratings throws here and is caught below,
                        // leaving the shared list unchanged.
                        JSONArray possibleRatings = resource.getJSONArray("possible_ratings");
                        List<RatingValue> possible = new ArrayList<>();
                        for (int i = 0; i < possibleRatings.length(); i++) {
                            RatingValue possibleRating = new RatingValue();
                            // An element that is not an object throws here and ends the loop
                            // through the outer catch, discarding entries already built.
                            JSONObject possibleRatingObj = possibleRatings.getJSONObject(i);
                            // A missing value or label is logged and the entry is still added with
                            // that part unset.
                            try {
                                possibleRating.setValue(possibleRatingObj.getInt("value"));
                            } catch (JSONException e) {
                                Log.d(TAG, "ratings: possibleRatings: value: " + e.getMessage());
                            }
                            try {
                                possibleRating.setLabel(possibleRatingObj.getString("label"));
                            } catch (JSONException e) {
                                Log.d(TAG, "ratings: possibleRatings: label: " + e.getMessage());
                            }
                            possible.add(possibleRating);
                        }
                        // Storing null instead of an empty list keeps the once-only check open, so
                        // the next rating payload reads possible_ratings again.
                        if (possible.isEmpty()) {
                            possible = null;
                        }
                        this.setPossibleRatings(possible);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "ratings: possibleRatings: " + e.getMessage());
                }
            } catch (JSONException e) {
                Log.d(TAG, "ratings: resource: " + e.getMessage());
            }
        }

        // Attached even if every read above failed, so mResourceRatings is non-null whenever this
        // method ran.
        this.setRatings(rating);
    }

    public void setId(String id) { mId = id; }

    public void setSectionId(String sectionId) { mSectionId = sectionId; }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    public void setCategory(String category) { mCategory = category; }

    public String getContentUrl() { return mContentUrl; }

    public void setContentUrl(String contentUrl) { mContentUrl = contentUrl; }

    public String getContentName() { return mContentName; }

    public void setContentName(String contentName) { mContentName = contentName; }

    public void setCreatedAt(Date createdAt) {
        this.mCreatedAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    /**
     * Returns the content id, possibly hyphen-trimmed by parseRatings, not mId.
     */
    @Override
    public String communityId() {
        return this.getContentId();
    }

    @Override
    public String communityUrl() {
        return this.getContentUrl();
    }

    @Override
    public String communityName() {
        return this.getContentName();
    }

    public void setRatings(CommunityRating ratings) {
        this.mResourceRatings = ratings;
    }

    /**
     * Writes the static field, so the change is seen by all instances; passing null makes the next
     * rating payload read possible_ratings again.
     */
    public void setPossibleRatings(List<RatingValue> possibleRatings) {
        CommunityResourceImpl.sPossibleRatings = possibleRatings;
    }
}
