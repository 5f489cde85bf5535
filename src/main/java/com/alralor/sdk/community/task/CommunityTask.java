/*
 * Sends one community HTTP request and turns its response into a result of type T. A subclass
 * constructor configures the shared CommunityRequest with its route, method and parameters,
 * validatePreRunState checks that the request can be built, and the subclass run calls
 * executeRequest. executeRequest returns the response body and records any failure through
 * setError. Callers must check getError afterwards, because a 2xx body can come back together with
 * a recorded error.
 */
package com.alralor.sdk.community.task;

import android.util.Log;

import com.alralor.sdk.commons.concurrent.Task;
import com.alralor.sdk.community.CommunityRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class CommunityTask<T> extends Task<T> {

    /**
     * Held by reference, so whatever a subclass constructor sets on it after super() is what
     * executeRequest later sends.
     */
    private CommunityRequest mRequest;

    public CommunityTask() {
    }

    public CommunityTask(CommunityRequest request) {
        this();
        mRequest = request;
    }

    @Override
    protected Error validatePreRunState() {

        Error err = null;

        if (mRequest != null) {
            try {
                mRequest.getHttpRequest();
            } catch (CommunityRequest.CommunityRequestValidationException e) {
                e.printStackTrace();
                err = new Error(e);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                err = new Error(e);
            }
        } else {
            err = new Error(0, "Request cannot be null");
        }

        return err;
    }

    protected String executeRequest() throws CommunityRequest.CommunityRequestValidationException, IOException {

        HttpRequestBase httpRequest = mRequest.getHttpRequest();

        // A new client is created on each call, so tasks share no connection state.
        HttpClient client = new DefaultHttpClient();

        //debug
        String requestBody = "n/a";
        // Only requests that carry a body, such as POST, have content to show in the debug log;
        // all others log n/a.
        if (httpRequest instanceof HttpEntityEnclosingRequestBase) {
            HttpEntityEnclosingRequestBase requestWithContent = (HttpEntityEnclosingRequestBase) httpRequest;
            requestBody = IOUtils.toString(requestWithContent.getEntity().getContent());
        }

        Log.d("CommunityTask", String.format("====> COMMUNITY: %s\nbody: %s", httpRequest.getURI().toString(), requestBody));
        //debug
        HttpResponse response = client.execute(httpRequest);

        int statusCode = response.getStatusLine().getStatusCode();

        InputStream is = response.getEntity().getContent();
        String responseString = IOUtils.toString(is);

        Log.d("CommunityTask", String.format("<==== COMMUNITY: %s", responseString));

        // On a 2xx status the body is returned even when it lists errors; any other status becomes
        // the error code and the method returns null.
        if (statusCode >= 200 && statusCode < 300) {

            JSONTokener parser = new JSONTokener(responseString);

            int errorCode = -1;

            try {
                Object o = parser.nextValue();

                if (o instanceof JSONObject && ((JSONObject) o).has("errors")) {
                    JSONObject obj = (JSONObject) o;

                    JSONArray errors = obj.getJSONArray("errors");

                    if (errors.length() > 0) {
                        String error = errors.getString(0);

                        if (error != null && error.length() > 0) {
                            // Takes the leading digits of the first error message as the code,
                            // e.g. "422 name taken" gives 422 while "name taken" leaves -1.
                            Pattern p = Pattern.compile("^\\d+");
                            Matcher m = p.matcher(error);

                            if (m.find()) {
                                errorCode = Integer.parseInt(m.group());
                            }
                        }

                        setError(new Error(errorCode, String.format("Community Errors: %s", responseString), String.format("The server encountered an error: %s", error)));
                    } else {
                        setError(new Error(errorCode, "An unknown Community error occurred"));
                    }
                }
            } catch (JSONException ex) {
                // A body that is not valid JSON records an error, but the raw string is still
                // returned.
                setError(new Error(errorCode, "Error parsing json response",
                        "The application did not understand the response from the server"));
                ex.printStackTrace();
            }

        } else {
            setError(new Error(statusCode, responseString, "A server error occurred. Please try again later"));
            responseString = null;
        }

        return responseString;
    }

    public CommunityRequest getRequest() {
        return mRequest;
    }
}
