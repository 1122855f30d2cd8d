package com.alralor.sdk.disqus;

import com.alralor.sdk.concurrent.Task;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class DisqusApiTask<T> extends Task<T> {

    private String mApiBasePath;
    private String mAccessToken;
    private String mApiKey;

    private ArrayList<NameValuePair> mParams;

    protected DisqusApiTask(String accessToken, String apiKey) {
        super();

        initialize();

        mAccessToken = accessToken;
        mApiKey = apiKey;
    }

    /**
     * Creates an appropriate Request object or null if there was a problem with the parameters
     * 
     * @return A concrete HTTPRequest, e.g. HttpGet or HttpPost or null if there was a problem with the parameters
     */
    public HttpRequestBase getRequest() {

        if (getApiKey() != null) {
            mParams.add(new BasicNameValuePair("api_key", getApiKey()));
        }

        if (getAccessToken() != null) {
            mParams.add(new BasicNameValuePair("access_token", getAccessToken()));
        }

        String usePath = getApiBasePath() + "/" + getRoute() + ".json";

        // 0 means GET: the parameters go into the query string
        if (getHttpMethod() == 0) {
            String paramsString = URLEncodedUtils.format(mParams, "UTF-8");
            usePath += "?" + paramsString;
        }

        HttpRequestBase request = null;
        if (getHttpMethod() == 0) {
            request = new HttpGet(usePath);
        } else {
            request = new HttpPost(usePath);
            try {
                ((HttpPost) request).setEntity(new UrlEncodedFormEntity(mParams, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                request = null;
            }
        }

        // return the request
        return request;
    }

    /**
     * appendQueryParams
     * 
     * allows for outside access to post or get variables passed in via the list
     * 
     */

    public void appendQueryParams(List<NameValuePair> params) {
        mParams.addAll(params);
    }

    public abstract String getRoute();

    /**
     * initialize
     * 
     * sets the default api base path and an empty parameter list
     */
    protected void initialize() {
        // default the api base path
        setApiBasePath("https://disqus.com/api/3.0");
        mParams = new ArrayList<NameValuePair>();
    }

    /**
     * validateParams
     * 
     * Checks if the parameters in the specific request are valid
     * 
     * @return ERROR object for the parameters or null if valid
     */
    public abstract Task.Error validateParams();

    /**
     * configure
     * 
     * this will be called before the request is submitted, implement this if params must be set for
     * the HTTP request parameter object
     * 
     */
    public abstract void configure();

    /**
     * The HTTP method of the request: 0 for GET, anything else for POST
     */
    public abstract int getHttpMethod();

    /**
     * normalizeResult
     * 
     * This will normalize the result from the server into a standardized format
     */
    public abstract T normalizeResult(Object response);

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getApiBasePath() {
        return mApiBasePath;
    }

    public void setApiBasePath(String apiBasePath) {
        this.mApiBasePath = apiBasePath;
    }

    public String getApiKey() {
        return mApiKey;
    }

    @Override
    public T run() throws Exception {

        Task.Error validationError = validateParams();

        T returnObject = null;

        if (validationError != null) {
            setError(validationError);
        } else {

            configure();

            HttpRequestBase httpRequest = getRequest();

            if (httpRequest == null) {
                setError(new Task.Error(0, "Error getting request object"));
            } else {

                RequestHelper req = new RequestHelper(httpRequest);
                byte[] responseData = req.execute();

                if (responseData != null && req.getError() == null) {

                    try {
                        String responseString;
                        responseString = new String(responseData, "UTF-8");

                        JSONTokener jsonTokener = new JSONTokener(responseString);
                        JSONObject responseObject = (JSONObject) jsonTokener.nextValue();

                        if (responseObject != null) {
                            Object result = responseObject.get("response");
                            returnObject = normalizeResult(result);
                        }

                    } catch (JSONException e) {
                        this.setError(new Task.Error(e));
                    }

                } else {
                    this.setError(req.getError());
                }
            }

        }

        return returnObject;

    }
}
