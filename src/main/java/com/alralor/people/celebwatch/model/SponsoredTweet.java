/*
 * Holds a tweet parsed from an org.json object and exposes it through SocialViewContent. Author
 * maps to the name, handle to the screen name, body to the text, media URL to the profile image
 * and source URL to the source field. fromJsonArray builds each entry with fromJson, which sets
 * only the fields whose keys are present and leaves the others null. The created_at string is
 * parsed as a UTC timestamp; the other fields are stored as given.
 */
package com.alralor.people.celebwatch.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsoredTweet implements SocialViewContent, Serializable {

	private Date mCreatedAt;
	private String mText;
	private String mName;
	private String mTwitterHandle;
	private String mThumbnailUrl;
	private String mId;
	private String mSource;

	public static List<SponsoredTweet> fromJsonArray(JSONArray jsonTweets) throws JSONException {
		ArrayList<SponsoredTweet> tweets = new ArrayList<SponsoredTweet>();
		// Keeps the array's order. getJSONObject throws JSONException for an element that is not
		// an object, which ends the whole parse.
		for (int i = 0; i < jsonTweets.length(); i++) {
			JSONObject json = jsonTweets.getJSONObject(i);
			if (json != null) {
				SponsoredTweet tweet = SponsoredTweet.fromJson(json);
				if (tweet != null) {
					tweets.add(tweet);
				}
			}
		}
		return tweets;
	}

	public static SponsoredTweet fromJson(JSONObject json) throws JSONException {
		SponsoredTweet tweet = new SponsoredTweet();
		if (json.has("created_at")) {
			json.getString("created_at");
			tweet.setCreatedAt(json.getString("created_at"));
		}
		if (json.has("text")) {
			tweet.setText(json.getString("text"));
		}
		if (json.has("source")) {
			tweet.setSource(json.getString("source"));
		}
		if (json.has("name")) {
			tweet.setName(json.getString("name"));
		}
		if (json.has("screen_name")) {
			tweet.setTwitterHandle(json.getString("screen_name"));
		}
		if (json.has("profile_image_url")) {
			tweet.setThumbnailUrl(json.getString("profile_image_url"));
		}
		if (json.has("id")) {
			tweet.setId(json.getString("id"));
		}

		return tweet;
	}

	public Date getCreatedAt() {
		return mCreatedAt;
	}

	/**
	 * Date(long) treats the value as milliseconds since the epoch.
	 */
	public void setCreatedAt(long unixTimestamp) {
		mCreatedAt = new Date(unixTimestamp);
	}

	/**
	 * Locale.US lets English day and month names parse on any device locale. For example, "Fri Oct
	 * 17 13:15:55 +0000 2014" gives 13:15:55 UTC on that day. Text that does not parse prints a
	 * stack trace and leaves the date null.
	 */
	public void setCreatedAt(String builtInTimestamp) {
		//Fri Oct 17 13:15:55 +0000 2014
		SimpleDateFormat df = new SimpleDateFormat("E MMM dd HH:mm:ss zzz yyyy", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			mCreatedAt = df.parse(builtInTimestamp);
		} catch (ParseException e) {
			e.printStackTrace();
			mCreatedAt = null;
		}
	}

	public void setCreatedAt(Date createdAt) {
		mCreatedAt = createdAt;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getTwitterHandle() {
		return mTwitterHandle;
	}

	public void setTwitterHandle(String mTwitterHandle) {
		this.mTwitterHandle = mTwitterHandle;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public void setThumbnailUrl(String mThumbnailUrl) { this.mThumbnailUrl = mThumbnailUrl; }

	public String getId() {
		return this.mId;
	}

	public void setId(String mId) { this.mId = mId; }

	public String getSource() {
		return this.mSource;
	}

	public void setSource(String mSource) { this.mSource = mSource; }




	@Override
	public List<Celebrity> getCelebrities() {
		return null;
	}

	@Override
	public String getAuthor() {
		return this.getName();
	}

	@Override
	public String getSocialHandle() {
		return this.getTwitterHandle();
	}

	@Override
	public String getBody() {
		return this.getText();
	}

	@Override
	public String getMediaUrl() {
		return this.getThumbnailUrl();
	}

	@Override
	public String getSourceUrl() {
		// Returns the stored source string unchanged as the source URL.
		return this.getSource();
	}
}
