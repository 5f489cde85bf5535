/*
 * Adds or removes a bookmark on a community resource and reports whether the server accepted the
 * change.
 */
package com.alralor.sdk.community.task;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.CommunityResourceImpl;

public class SetBookmarkTask extends CommunityTask<Boolean> {

    public SetBookmarkTask(CommunityRequest request, CommunityResource resource, boolean isBookmarked, String section) {
        super(request);

        // Adding posts the resource's parameters to the collection route, while removing sends
        // DELETE to the resource's own path; both send the section name.
        if (isBookmarked) {
            request.setRoute("profile/bookmarks");
            request.setHttpMethod("POST");

            request.addResourceParams(resource);
        } else {
            request.setRoute(String.format("profile/bookmarks/%s", resource.communityId()));
            request.setHttpMethod("DELETE");
        }

        request.addParameter("section_name", section);
    }

    @Override
    public Boolean run() throws Exception {

        boolean success = false;

        String jsonString = executeRequest();

        // A null body means the status was not 2xx. Otherwise the body must parse as a resource,
        // and a 2xx reply that lists errors still yields false.
        if (jsonString == null) {
            success = false;
        } else {
            //we got the return data, that's all that matters here
            new CommunityResourceImpl(jsonString);

            success = getError() == null;
        }

        return success;
    }
}
