package com.alralor.sdk.community;

import com.alralor.sdk.community.model.CommunityResource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * One call to the community server: a route under the base URL, an HTTP method (GET unless set)
 * and parameters, where a key may repeat. GET and DELETE send the parameters in the query string,
 * POST and PUT as a UTF-8 form body.
 */
public class CommunityRequest {
    private final String mBaseUrl;
    private String mRoute;
    private String mHttpMethod = "GET";
    private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();

    public CommunityRequest(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setRoute(String route) {
        mRoute = route;
    }

    public void setHttpMethod(String httpMethod) {
        mHttpMethod = httpMethod;
    }

    public void addParameter(String key, String value) {
        mParams.add(new BasicNameValuePair(key, value));
    }

    /**
     * Adds the resource's identity as resource[content_id], resource[url], resource[name] and
     * resource[category], skipping the ones it has no value for.
     */
    public void addResourceParams(CommunityResource resource) {
        addIfSet("resource[content_id]", resource.communityId());
        addIfSet("resource[url]", resource.communityUrl());
        addIfSet("resource[name]", resource.communityName());
        addIfSet("resource[category]", resource.getCategory());
    }

    private void addIfSet(String key, String value) {
        if (value != null) {
            addParameter(key, value);
        }
    }

    /**
     * Builds a new request each call and leaves this object unchanged, so it can be called once to
     * validate and again to send.
     */
    public HttpRequestBase getHttpRequest() throws CommunityRequestValidationException, UnsupportedEncodingException {
        if (mBaseUrl == null || mBaseUrl.length() == 0) {
            throw new CommunityRequestValidationException("Base URL cannot be empty");
        }
        if (mRoute == null || mRoute.length() == 0) {
            throw new CommunityRequestValidationException("Route cannot be empty");
        }
        String url = mBaseUrl + (mBaseUrl.endsWith("/") ? "" : "/") + mRoute;

        HttpRequestBase request;
        if ("GET".equals(mHttpMethod) || "DELETE".equals(mHttpMethod)) {
            if (!mParams.isEmpty()) {
                url += "?" + URLEncodedUtils.format(mParams, "UTF-8");
            }
            request = "GET".equals(mHttpMethod) ? new HttpGet(url) : new HttpDelete(url);
        } else if ("POST".equals(mHttpMethod) || "PUT".equals(mHttpMethod)) {
            request = "POST".equals(mHttpMethod) ? new HttpPost(url) : new HttpPut(url);
            ((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(mParams, "UTF-8"));
        } else {
            throw new CommunityRequestValidationException("Unsupported HTTP method: " + mHttpMethod);
        }
        return request;
    }

    public static class CommunityRequestValidationException extends Exception {
        public CommunityRequestValidationException(String message) {
            super(message);
        }
    }
}
