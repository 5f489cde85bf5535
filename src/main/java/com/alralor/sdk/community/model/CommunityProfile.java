/*
 * Parses a JSON body shaped as {"profile": {...}} into profile fields. The constructor reads the
 * root object and copies id, itunes_user, name, first_name and last_name through the setters. It
 * also copies the small, medium and large URLs from a nested photos object. Every key is optional:
 * a missing key leaves its field null, or false for mIsItunesUser, and the no-argument constructor
 * gives the same empty state.
 */
package com.alralor.sdk.community.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommunityProfile {
    private String mId;
    private boolean mIsItunesUser;
    private String mName;
    private String mFirstName;
    private String mLastName;
    private String mThmUrlSmall;
    private String mThmUrlMedium;
    private String mThmUrlLarge;

    public CommunityProfile() {

    }

    public CommunityProfile(String jsonPayload) throws JSONException {

        // nextValue reads only the first JSON value in the payload, and malformed text throws
        // JSONException out of the constructor.
        JSONTokener jTok = new JSONTokener(jsonPayload);
        JSONObject root = (JSONObject) jTok.nextValue(); // root element

        // Without a profile key no field is set, so the result matches an instance built with the
        // no-argument constructor.
        if (root != null && root instanceof JSONObject && root.has("profile")) {
            JSONObject profile = root.getJSONObject("profile");
            // A present value that a getter rejects, such as a number for itunes_user, throws
            // JSONException and aborts the whole parse instead of skipping that one field.
            if (profile.has("id")) {
                this.setId(profile.getString("id"));
            }
            if (profile.has("itunes_user")) {
                this.setIsItunesUser(profile.getBoolean("itunes_user"));
            }
            if (profile.has("name")) {
                this.setName(profile.getString("name"));
            }
            if (profile.has("first_name")) {
                this.setFirstName(profile.getString("first_name"));
            }
            if (profile.has("last_name")) {
                this.setLastName(profile.getString("last_name"));
            }
            // photos must itself be an object; each of its three size keys is optional and is
            // checked separately.
            if (profile.has("photos")) {
                JSONObject photos = profile.getJSONObject("photos");
                if (photos.has("small")) {
                    this.setThmUrlSmall(photos.getString("small"));
                }
                if (photos.has("medium")) {
                    this.setThmUrlMedium(photos.getString("medium"));
                }
                if (photos.has("large")) {
                    this.setThmUrlLarge(photos.getString("large"));
                }
            }
        }
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setIsItunesUser(boolean isItunesUser) {
        this.mIsItunesUser = isItunesUser;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public void setThmUrlSmall(String urlSmall) {
        this.mThmUrlSmall = urlSmall;
    }

    public void setThmUrlMedium(String urlMedium) {
        this.mThmUrlMedium = urlMedium;
    }

    public void setThmUrlLarge(String urlLarge) {
        this.mThmUrlLarge = urlLarge;
    }
}
