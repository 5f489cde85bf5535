package com.alralor.sdk.community.task;

import android.text.TextUtils;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityProfile;

/**
 * Looks up the session profile. If that is refused with 401, it creates a profile using the same
 * request.
 */
public class FindOrCreateProfileTask extends CommunityTask<CommunityProfile> {

    String mUsername;
    String mEmail;

    public FindOrCreateProfileTask(CommunityRequest request, String username, String email) {
        super(request);
        mUsername = username;

        // Same sanitizing as CreateProfileTask, which runs it again. A second pass leaves an
        // already sanitized name unchanged.
        if (!TextUtils.isEmpty(mUsername)) {
            //sanitize the username
            mUsername = mUsername.replaceAll("[^A-Za-z0-9]", "");

            if (mUsername.length() > 15) {
                mUsername = mUsername.substring(0, 14);
            }
        }

        mEmail = email;
    }

    /**
     * Returning null skips the null-request check. Each sub-task builds its own HTTP request in
     * executeRequest.
     */
    @Override
    protected Error validatePreRunState() {
        //skip the super classes validation since we are providing the request for them
        return null;
    }

    @Override
    public CommunityProfile run() throws Exception {

        // Both sub-tasks share one CommunityRequest. The create task overwrites the route and
        // method used by the find step and adds its parameters to that request.
        FindProfileTask findTask = new FindProfileTask(getRequest());

        String jsonString = findTask.executeRequest();
        // Any find error other than 401 is copied to this task, and null is returned.
        Error error = findTask.getError();

        CommunityProfile profile = null;

        //there was an error
        if (error != null) {
            //let's check the code
            if (error.getCode() == 401) {
                //not authorized? we aren't logged in! Let's create a profile with this request
                CreateProfileTask createTask = new CreateProfileTask(getRequest(), mUsername, mEmail);

                jsonString = createTask.executeRequest();
                // The create step's outcome becomes this task's error.
                setError(createTask.getError());

                if (getError() == null) {
                    profile = new CommunityProfile(jsonString);
                }
            } else {
                //something else bad happened, we just abort here
                setError(error);
            }
        } else {
            //no error, get the profile from json
            profile = new CommunityProfile(jsonString);
        }

        return profile;
    }
}
