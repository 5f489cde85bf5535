/*
 * Robolectric tests check how CommunityRequest turns a base URL, route, method and parameters into
 * an Apache HttpClient request. Building a task such as SetBookmarkTask or FindProfileTask sets up
 * the request it is given, and getHttpRequest then builds the HTTP object without sending
 * anything. The second test covers requests that must fail validation, and a task that reports
 * that failure as its error instead of sending.
 */
package com.alralor.sdk.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alralor.sdk.community.model.CommunityResourceImpl;
import com.alralor.sdk.community.task.FindProfileTask;
import com.alralor.sdk.community.task.SetBookmarkTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityRequestTest {
    private static final String BASE = "http://127.0.0.1:8090/community";

    /**
     * The resource has an id, name and URL, so the bookmark form carries every field, and the id
     * also becomes the DELETE path segment.
     */
    private static CommunityResourceImpl resource() {
        CommunityResourceImpl resource = new CommunityResourceImpl();
        resource.setContentId("42");
        resource.setContentName("Main Stage");
        resource.setContentUrl("http://127.0.0.1:8090/pages/42");
        return resource;
    }

    @Test
    public void buildsPostGetAndDeleteRequests() throws Exception {
        // The token holds a space, to show that form encoding turns it into a plus sign.
        CommunityRequest post = new CommunityRequest(BASE, "app1", "tok en");
        new SetBookmarkTask(post, resource(), true, "festival");
        HttpRequestBase http = post.getHttpRequest();
        assertEquals("POST", http.getMethod());
        assertEquals(BASE + "/profile/bookmarks", http.getURI().toString());
        // Parameters come out in name order, nested resource keys are written as resource[...]
        // with percent-encoded brackets, and the URL value is fully encoded.
        assertEquals("app_id=app1&auth_token=tok+en&resource%5Bcontent_id%5D=42&resource%5Bname%5D=Main+Stage"
                        + "&resource%5Burl%5D=http%3A%2F%2F127.0.0.1%3A8090%2Fpages%2F42&section_name=festival",
                EntityUtils.toString(((HttpPost) http).getEntity()));
        // Each call builds a new request object rather than returning a cached one.
        assertNotSame(http, post.getHttpRequest());

        CommunityRequest get = new CommunityRequest(BASE, "app1", "tok en");
        new FindProfileTask(get);
        http = get.getHttpRequest();
        assertEquals("GET", http.getMethod());
        // For GET, the same app id and token move from a body into the query string.
        assertEquals(BASE + "/session?app_id=app1&auth_token=tok+en", http.getURI().toString());

        CommunityRequest delete = new CommunityRequest(BASE, "app1", "tok");
        new SetBookmarkTask(delete, resource(), false, "festival");
        http = delete.getHttpRequest();
        assertEquals("DELETE", http.getMethod());
        // Removing a bookmark switches to DELETE, with the content id in the path and section_name
        // in the query instead of a body.
        assertEquals(BASE + "/profile/bookmarks/42?app_id=app1&auth_token=tok&section_name=festival", http.getURI().toString());
    }

    @Test
    public void invalidRequestsFailValidation() throws Exception {
        // Three invalid setups: no route, a base URL with no text, and PUT, a method these
        // requests do not accept.
        CommunityRequest noRoute = new CommunityRequest(BASE, "app1", "tok");
        CommunityRequest noBaseUrl = new CommunityRequest("", "app1", "tok");
        noBaseUrl.setRoute("session");
        CommunityRequest badMethod = new CommunityRequest(BASE, "app1", "tok");
        badMethod.setRoute("session");
        badMethod.setHttpMethod("PUT");
        for (CommunityRequest request : new CommunityRequest[] {noRoute, noBaseUrl, badMethod}) {
            try {
                request.getHttpRequest();
                // Reaching this line means the request was built without the expected validation
                // error.
                fail("expected a validation error");
            } catch (CommunityRequest.CommunityRequestValidationException expected) {
            }
        }

        // A task turns the validation failure into its error instead of sending anything.
        SetBookmarkTask task = new SetBookmarkTask(new CommunityRequest(null, "app1", "tok"), resource(), true, "festival");
        // A failing run returns null and keeps the validation exception as its error's object; a
        // null base URL is rejected like an empty one.
        assertNull(task.runSynchronous());
        assertTrue(task.getError().getObject() instanceof CommunityRequest.CommunityRequestValidationException);
    }
}
