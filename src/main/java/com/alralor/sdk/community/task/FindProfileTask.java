/*
 * Points the shared request at the session route, keeps whatever HTTP method the request already
 * holds, and parses the response body into a CommunityProfile.
 */
package com.alralor.sdk.community.task;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityProfile;

public class FindProfileTask extends CommunityTask<CommunityProfile> {

    public FindProfileTask(CommunityRequest request) {
        super(request);

        request.setRoute("session");
    }

    @Override
    public CommunityProfile run() throws Exception {
        String jsonString = executeRequest();

        return new CommunityProfile(jsonString);
    }
}
