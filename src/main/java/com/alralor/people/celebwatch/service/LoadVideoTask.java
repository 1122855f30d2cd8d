/*
 * Background task that formats a request URL, reads the JSON reply and returns the url string
 * nested under videoFullLength.
 */
package com.alralor.people.celebwatch.service;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.alralor.sdk.concurrent.Task;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Fetches a video's full URL from BrightCove
 */
public class LoadVideoTask extends Task<String> {

    private String mContentId;
    private String mToken;
    private String mBrightCoveUrl;

    public LoadVideoTask(String contentId, String token, String brightCoveUrl) {
        mContentId = contentId;
        mToken = token;
        mBrightCoveUrl = brightCoveUrl;
    }

    @Override
    protected String run() throws Exception {
        // The stored URL is a format string: the token fills its first %s and the content id its
        // second.
        URL url = new URL(String.format(mBrightCoveUrl, mToken, mContentId));
        Reader reader = new BufferedReader(new InputStreamReader(url.openStream(), Charset.defaultCharset()));
        try {
            JsonParser parser = new JsonParser();
            // A reply lacking videoFullLength or its url ends in an exception rather than a null
            // result.
            JsonPrimitive urlPrimitive = parser.parse(reader).getAsJsonObject().
                    getAsJsonObject("videoFullLength").
                    getAsJsonPrimitive("url");

            return urlPrimitive.getAsString();
        } finally {
            // Closing in finally releases the stream after both success and parse failure.
            reader.close();
        }
    }
}
