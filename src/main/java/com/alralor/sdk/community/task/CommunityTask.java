/*
 * Base for community API tasks. It holds a CommunityRequest, checks before running that the
 * request can build an HTTP request, and gives subclasses executeRequest to send it and read the
 * reply. executeRequest returns the body text and records failures with setError, so each
 * subclass's run chooses between the returned text and getError(). A 2xx reply is still scanned
 * for an "errors" array, which sets an error even though the body is returned. Any other status
 * sets an error and returns null.
 */
package com.alralor.sdk.community.task;

import android.util.Log;

import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.concurrent.Task;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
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
     * Set by the constructor or setRequest; executeRequest and validatePreRunState read it.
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
        if(mRequest == null) {
            return new Error(0, "Request cannot be null");
        }
        // Validate the request
        try {
            // We don't care about the object, getHttpRequest throws if not valid
            mRequest.getHttpRequest();
        } catch (CommunityRequest.CommunityRequestValidationException e) {
            e.printStackTrace();
            return new Error(e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new Error(e);
        }
        return null;
    }

    /**
     * Builds the HTTP request anew from mRequest, so any changes made to the request after
     * construction are sent. A new client is created for each call, and its connection manager is
     * shut down in the finally block even when execute throws. IO and validation exceptions pass
     * up to the caller.
     */
    protected String executeRequest() throws CommunityRequest.CommunityRequestValidationException, IOException {
        final HttpRequestBase request = mRequest.getHttpRequest();
        final HttpClient httpClient = new DefaultHttpClient();
        final String tag = CommunityTask.class.getSimpleName();

        // Logged as the body for requests that carry no entity, such as a GET.
        String body = "n/a";

        if(request instanceof HttpEntityEnclosingRequestBase) {
            final HttpEntityEnclosingRequestBase entityRequest = (HttpEntityEnclosingRequestBase) request;
            final HttpEntity entity = entityRequest.getEntity();
            final InputStream content = entity.getContent();
            body = IOUtils.toString(content);
        }

        Log.d(tag, String.format("====> COMMUNITY: %s\nbody: %s", request.getURI().toString(), body));
        final int status;
        final String responseString;
        try {
            final HttpResponse response = httpClient.execute(request);
            final StatusLine statusLine = response.getStatusLine();
            status = statusLine.getStatusCode();

            final HttpEntity entity = response.getEntity();
            final InputStream content = entity.getContent();
            try {
                responseString = IOUtils.toString(content);
            } finally {
                IOUtils.closeQuietly(content);
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        Log.d(tag, String.format("<==== COMMUNITY: %s", responseString));

        String returnVal = null;

        // Statuses 200 through 299 count as success. Any other status becomes the error code, with
        // the raw body as the message, and null is returned.
        if(status >= 200 && status < 300) {
            returnVal = responseString;
            // Success codes may contain an error message
            final JSONTokener jsonTokener = new JSONTokener(responseString);
            // Stays -1 unless the first error message begins with digits: "422 Name taken" gives
            // 422, while "Name taken" keeps -1.
            int errorCode = -1;
            try {
                final Object root = jsonTokener.nextValue();
                // Only an object root is checked, so a 2xx array body, such as a resource list, is
                // returned without inspection.
                if (root instanceof JSONObject) {
                    JSONObject rootObject = (JSONObject)root;
                    if(rootObject.has("errors")) {
                        final JSONArray errors = rootObject.getJSONArray("errors");
                        if(errors.length() > 0) {
                            final String firstErrorMessage = errors.getString(0);
                            if (firstErrorMessage != null && firstErrorMessage.length() > 0) {
                                final Pattern pattern = Pattern.compile("^\\d+");
                                final Matcher matcher = pattern.matcher(firstErrorMessage);
                                if(matcher.find()) {
                                    errorCode = Integer.parseInt(matcher.group());
                                }
                            }
                            setError(new Error(errorCode,
                                    String.format("Community Errors: %s", responseString),
                                    String.format("The server encountered an error: %s", firstErrorMessage)));
                        } else {
                            // An empty errors array still marks the call as failed.
                            setError(new Error(errorCode, "An unknown Community error occurred"));
                        }
                    }
                }
            } catch (JSONException e) {
                // Text that is not valid JSON sets this error, but returnVal already holds the
                // body, so the text is still returned.
                setError(new Error(errorCode,
                        "Error parsing json response",
                        "The application did not understand the response from the server"));
                e.printStackTrace();
            }
        } else {
            // Not a success status:
            setError(new Error(status, responseString, "A server error occurred. Please try again later"));
        }

        return returnVal;
    }

    public CommunityRequest getRequest() {
        return mRequest;
    }

    public void setRequest(CommunityRequest request) {
        mRequest = request;
    }
}
