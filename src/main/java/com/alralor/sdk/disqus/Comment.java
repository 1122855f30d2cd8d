/*
 * Models one Disqus comment. The JSON constructor copies the message, thread id, creation time and
 * author details, reading each only when its key is present, so absent fields stay null or zero.
 * The createdAt text is parsed into a Date by setCreatedAt(String, Context), and the nested
 * author, avatar, large and small objects are walked one level at a time.
 */
package com.alralor.sdk.disqus;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    private static String TAG = "Comment";

    private String mMessage;
    private long mThreadID;

    private String mAuthorName;
    private String mAuthorUsername;
    private String mLocation;
    private String mAvatarSmallPath;
    private String mAvatarLargePath;

    private Date mCreatedAt;

    public Comment() {

    }

    /**
     * A null json yields an empty comment. Keys are tested with has before reading, but a present
     * value of the wrong type, such as an author that is not an object, still throws
     * JSONException.
     */
    public Comment(Context context, JSONObject json) throws JSONException {

        if (json != null) {

            if (json.has("raw_message")) {
                this.setMessage(json.getString("raw_message"));
            }

            // the thread is read as an id
            if (json.has("thread")) {
                // The value must be readable as a number; otherwise getLong throws JSONException.
                setThreadID(json.getLong("thread"));
            }

            String createdAtString = null;
            if (json.has("createdAt")) {
                createdAtString = json.getString("createdAt");
            }

            if (createdAtString != null) {
                setCreatedAt(createdAtString, context);
            }

            JSONObject author = null;
            if (json.has("author")) {
                author = json.getJSONObject("author");
            }

            if (author != null) {
                if (author.has("name")) {
                    this.setAuthorName(author.getString("name"));
                }

                if (author.has("username")) {
                    this.setAuthorUsername(author.getString("username"));
                }

                if (author.has("location")) {
                    this.setLocation(author.getString("location"));
                }

                JSONObject avatar = null;

                if (author.has("avatar")) {
                    avatar = author.getJSONObject("avatar");
                }

                // Each avatar size needs both its object and a permalink key; a missing size
                // leaves only that path null.
                if (avatar != null) {

                    JSONObject large = null;
                    if( avatar.has("large")){
                        large = avatar.getJSONObject("large");
                    }
                    
                    if( large != null && large.has("permalink")) {
                        this.setAvatarLargePath(large.getString("permalink"));
                    }
                    
                    JSONObject small = null;
                    if( avatar.has("small")){
                        small = avatar.getJSONObject("small");
                    }
                    
                    if( small != null && small.has("permalink")) {
                        this.setAvatarSmallPath(small.getString("permalink"));
                    }
    
                }

            }
        }

    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public long getThreadID() {
        return mThreadID;
    }

    public void setThreadID(long threadID) {
        this.mThreadID = threadID;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public void setAuthorName(String authorName) {
        this.mAuthorName = authorName;
    }

    public void setAuthorUsername(String authorUsername) {
        this.mAuthorUsername = authorUsername;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public void setAvatarSmallPath(String avatarSmallPath) {
        this.mAvatarSmallPath = avatarSmallPath;
    }

    public void setAvatarLargePath(String avatarLargePath) {
        this.mAvatarLargePath = avatarLargePath;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.mCreatedAt = createdAt;
    }

    /**
     * Reads text as year-month-day, a literal T, then hours:minutes:seconds. parse reads a leading
     * match, so trailing text such as fractional seconds or a zone suffix is ignored. On
     * ParseException the stack trace is printed and createdAt becomes null, replacing any earlier
     * value.
     */
    public void setCreatedAt(String createdAtString, Context context) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        // Without this, the timestamp would be read in the device's default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date createdAtDate = null;
        try {
            createdAtDate = dateFormat.parse(createdAtString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.setCreatedAt(createdAtDate);
    }

}
