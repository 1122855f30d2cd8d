/*
 * A Task that fetches a JSON document from the given URL with an HTTP GET and turns its tweets
 * array into SponsoredTweet objects. validatePreRunState rejects a null URL. run reads the whole
 * body as a string, then returns the parsed list. When tweets is absent, it records an error and
 * returns null.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.people.celebwatch.model.SponsoredTweet;
import com.alralor.sdk.concurrent.Task;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SponsoredTweetFetcherTask extends Task<List<SponsoredTweet>> {
    private String mUrl;

    public SponsoredTweetFetcherTask(String url) {
        mUrl = url;
    }

    private SponsoredTweetFetcherTask() {

    }

    @Override
    protected Error validatePreRunState() {
        return mUrl == null ? new Error(-1, "Url can't be null") : null;
    }

    @Override
    protected List<SponsoredTweet> run() throws Exception {
        HttpGet request = new HttpGet(mUrl);
        HttpClient client = new DefaultHttpClient();

        String jsonString;
        try {
            HttpResponse response = client.execute(request);
            InputStream is = response.getEntity().getContent();
            try {
                jsonString = IOUtils.toString(is);
            } finally {
                IOUtils.closeQuietly(is);
            }
        } finally {
            // The connection manager is shut down whether the request and read succeed or throw.
            client.getConnectionManager().shutdown();
        }
        JSONTokener tokener = new JSONTokener(jsonString);
        // The top-level JSON value must be an object; an array here makes the cast throw
        // ClassCastException.
        JSONObject root = (JSONObject) tokener.nextValue();
        List<SponsoredTweet> list = null;

        if (root.has("tweets")) {
            JSONArray tweetJson = root.getJSONArray("tweets");
            list = SponsoredTweet.fromJsonArray(tweetJson);
        } else {
            // This path returns null with the error set, instead of throwing.
            setError(new Error(-1, "No tweets found in json",
                    "Sponsored Tweets are not available at this time."));
        }

        return list;
    }
}
