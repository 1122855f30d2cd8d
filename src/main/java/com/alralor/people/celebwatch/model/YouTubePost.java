/*
 * Extends SocialPost parsing so that a thumbnail image becomes the post's media. After the base
 * parse, each thumbnails entry is parsed as a URL, and any whose path ends in hqdefault.jpg
 * replaces the media. With several matches the last one wins; with none, the first media chosen by
 * SocialPost stays.
 */
package com.alralor.people.celebwatch.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alralor.people.celebwatch.database.SocialPostDbo;
import com.alralor.people.celebwatch.logic.utils.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Represents a YouTube post in CelebWatch
 */
public class YouTubePost extends SocialPost {
    public YouTubePost() {
        super();
    }

    public YouTubePost(SocialPostDbo aSocialPostDbo) {
        super(aSocialPostDbo);
    }

    @Override
    public void populateFromJson(JsonObject object) {
        super.populateFromJson(object);

        if (object.has("thumbnails")) {
            JsonArray thumbnails = object.get("thumbnails").getAsJsonArray();

            for (JsonElement e :thumbnails) {
                String urlString = e.getAsString();
                try {
                    URL url = new URL(urlString);

                    // Only the URL path is tested, so a query string after the file name does not
                    // stop a match.
                    if (url.getPath().endsWith("hqdefault.jpg")) {
                        Media media = new Media(urlString, Media.MediaType.Image, false);
                        // The URL also serves as the media id.
                        media.setMediaId(urlString);
                        setMedia(media);
                    }
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                    Log.e("SocialPost.SocialPost.populateFromJson", String.format("Failed to parse url %s", urlString), ex);
                }
            }
        }
    }
}
