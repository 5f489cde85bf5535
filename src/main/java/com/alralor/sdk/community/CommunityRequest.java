package com.alralor.sdk.community;

import android.text.TextUtils;

import com.alralor.sdk.community.model.CommunityResource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * One call to the Community service: base URL + "/" + route, an HTTP method (GET unless set) and
 * parameters. The app id and auth token are sent with every request as "app_id" and
 * "auth_token". POST sends all parameters as a form body, GET and DELETE in the query string.
 * Tasks may reuse a request, so setting a route, method or parameter again replaces the old one.
 */
public class CommunityRequest {
    private static final String PARAM_APP_ID = "app_id";
    private static final String PARAM_AUTH_TOKEN = "auth_token";
    private static final String PARAM_RESOURCE_CONTENT_ID = "resource[content_id]";
    private static final String PARAM_RESOURCE_NAME = "resource[name]";
    private static final String PARAM_RESOURCE_URL = "resource[url]";

    private static final String ENCODING = "UTF-8";

    private String mBaseUrl;
    private String mAppId;
    private String mAuthToken;
    private String mRoute;
    private String mHttpMethod = "GET";
    private Map<String, String> mParameters = new LinkedHashMap<String, String>();

    public static class CommunityRequestValidationException extends Exception {
        public CommunityRequestValidationException(String detailMessage) {
            super(detailMessage);
        }
    }

    public CommunityRequest(String baseUrl, String appId, String authToken) {
        mBaseUrl = baseUrl;
        mAppId = appId;
        mAuthToken = authToken;
    }

    public void setRoute(String route) {
        mRoute = route;
    }

    public void setHttpMethod(String httpMethod) {
        mHttpMethod = httpMethod;
    }

    /**
     * A null value is not sent.
     */
    public void addParameter(String key, String value) {
        mParameters.put(key, value);
    }

    public void addResourceParams(CommunityResource resource) {
        addParameter(PARAM_RESOURCE_CONTENT_ID, resource.communityId());
        addParameter(PARAM_RESOURCE_NAME, resource.communityName());
        addParameter(PARAM_RESOURCE_URL, resource.communityUrl());
    }

    /**
     * Builds a new HTTP request on each call, so a request can be validated and then executed.
     */
    public HttpRequestBase getHttpRequest() throws CommunityRequestValidationException, UnsupportedEncodingException {
        if (TextUtils.isEmpty(mBaseUrl)) {
            throw new CommunityRequestValidationException("Community base URL is missing");
        }
        if (TextUtils.isEmpty(mRoute)) {
            throw new CommunityRequestValidationException("Community route is missing");
        }
        if (TextUtils.isEmpty(mHttpMethod)) {
            throw new CommunityRequestValidationException("HTTP method is missing");
        }

        String url = String.format("%s/%s", mBaseUrl, mRoute);
        List<NameValuePair> params = getParameterList();
        HttpRequestBase request;

        if ("POST".equalsIgnoreCase(mHttpMethod)) {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, ENCODING));
            request = post;
        } else {
            url = String.format("%s?%s", url, URLEncodedUtils.format(params, ENCODING));

            if ("GET".equalsIgnoreCase(mHttpMethod)) {
                request = new HttpGet(url);
            } else if ("DELETE".equalsIgnoreCase(mHttpMethod)) {
                request = new HttpDelete(url);
            } else {
                throw new CommunityRequestValidationException(String.format("Unsupported HTTP method %s", mHttpMethod));
            }
        }

        request.setHeader("Accept", "application/json");

        return request;
    }

    private List<NameValuePair> getParameterList() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair(PARAM_APP_ID, mAppId));
        params.add(new BasicNameValuePair(PARAM_AUTH_TOKEN, mAuthToken));

        for (Map.Entry<String, String> param : mParameters.entrySet()) {
            if (param.getValue() != null) {
                params.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
        }

        return params;
    }
}
