/*
 * Configures the shared request as a POST to profiles/create with a normalised name and email,
 * then runs it and parses the body into a CommunityProfile.
 */
package com.alralor.sdk.community.task;

import android.text.TextUtils;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityProfile;

public class CreateProfileTask extends CommunityTask<CommunityProfile> {

    public CreateProfileTask(CommunityRequest request, String username, String email) {
        super(request);

        request.setRoute("profiles/create");
        request.setHttpMethod("POST");

        if (email != null && email.indexOf("@") == -1) {
            email += "@publisher.example";
        }

        // Names are stripped to letters and digits, e.g. "Jane Doe!" becomes "JaneDoe"; names
        // longer than 15 characters keep only their first 14.
        if (!TextUtils.isEmpty(username)) {
            //sanitize the username
            username = username.replaceAll("[^A-Za-z0-9]", "");

            if (username.length() > 15) {
                username = username.substring(0, 14);
            }
        }

        request.addParameter("profile[name]", username);
        request.addParameter("profile[email]", email);
    }

    @Override
    public CommunityProfile run() throws Exception {

        String jsonString = executeRequest();

        return new CommunityProfile(jsonString);
    }
}
