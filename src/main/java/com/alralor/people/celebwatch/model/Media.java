/*
 * Describes one image, video or audio item that ORMLite persists in the Media table, keyed by the
 * string media_id. populateFromJson fills it from a JSON object string, and each URL it sets goes
 * through setUrl, which may replace an Instagram-resolvable link with the address that
 * InstagramResolver returns. Width and height are kept as strings, exactly as read.
 */
package com.alralor.people.celebwatch.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.sdk.net.InstagramResolver;

import java.io.IOException;

@DatabaseTable(tableName = "Media")
public class Media {

	public static final String MEDIA_ID = "media_id";

	@DatabaseField(id = true, columnName = MEDIA_ID)
	private String m_mediaId;

	public enum MediaType { NotSet, Image, Video, Audio };
	
	/**
	 * When a stored value names no MediaType constant, ORMLite loads NotSet instead of failing.
	 */
	@DatabaseField(unknownEnumName = "NotSet")
	private MediaType m_mediaType;

	@DatabaseField(canBeNull = true)
	private String m_url;

	@DatabaseField(canBeNull = true)
	private String m_width;

	@DatabaseField(canBeNull = true)
	private String m_height;

	@DatabaseField(canBeNull = true)
	private String m_caption;

	@DatabaseField(canBeNull = true)
	private String m_celebrities;

	@DatabaseField(canBeNull = true)
    private String m_credit;

	@DatabaseField(canBeNull = true)
	private boolean m_isBundled;

	@DatabaseField(canBeNull = true)
	private String m_title;
	
	@DatabaseField(canBeNull = true)
	private int m_index;

	/**
	 * Parses aMediaJson with Gson and copies each key that is present. Absent keys leave the
	 * current value untouched, so calling this on a filled object merges rather than resets. Input
	 * that is not a JSON object throws from getAsJsonObject.
	 */
	public void populateFromJson(String aMediaJson) {
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(aMediaJson).getAsJsonObject();

		if (obj.has("url"))
			setUrl(obj.get("url").getAsString());
		// Maps the type text to a MediaType: for example "photo" gives Image, and any unlisted
		// value such as "gif" gives NotSet. The match is case-sensitive, so "Image" also gives
		// NotSet.
		if (obj.has("type")) {
			String mediaType = obj.get("type").getAsString();
			if ("image".equals(mediaType) || "photo".equals(mediaType)) {
				setMediaType(MediaType.Image);
			}
			else if ("video".equals(mediaType)) {
				setMediaType(MediaType.Video);
			}
			else if ("audio".equals(mediaType)) {
				setMediaType(MediaType.Audio);
			}
			else {
				setMediaType(MediaType.NotSet);
			}
		}

		if (obj.has("width"))
			setWidth(obj.get("width").getAsString());

		if (obj.has("height"))
			setHeight(obj.get("height").getAsString());

		if (obj.has("caption"))
			setCaption(obj.get("caption").getAsString());

		if (obj.has("celebrities"))
			setCelebrities(obj.get("celebrities").getAsString());

		if (obj.has("credit"))
			setCredit(obj.get("credit").getAsString());
		
		if (obj.has("title"))
			setTitle(obj.get("title").getAsString());
		
		if (obj.has("content_id")) {
		}
		
		// Fall back to the URL as the id when no media_id is given
		if (obj.has("media_id"))
			setMediaId(obj.get("media_id").getAsString());
		else
			setMediaId(getUrl());
	}

	public String getCaption() {
		return m_caption;
	}

	public String getMediaId() {
		return m_mediaId;
	}

	public void setMediaId(String aMediaId) {
		m_mediaId = aMediaId;
	}

	public void setCaption(String aCaption) {
		m_caption = aCaption;
	}

	public String getCredit() {
		return m_credit;
	}

	public void setCredit(String aCredit) {
		m_credit = aCredit;
	}

	public MediaType getMediaType() {
		return m_mediaType;
	}

	public void setMediaType(MediaType aMediaType) {
		m_mediaType = aMediaType;
	}

	public String getUrl() {
		return m_url;
	}

	/**
	 * Only URLs that InstagramResolver.canResolve accepts are resolved. If resolve throws
	 * IOException or returns null, aUrl is stored unchanged. The media id fallback in
	 * populateFromJson reads the stored value, so for a resolvable link it gets the resolved
	 * address, not the input.
	 */
	public void setUrl(String aUrl) {
		if (InstagramResolver.canResolve(aUrl)) {
			String resolvedUrl = null;
			try {
				resolvedUrl = InstagramResolver.resolve(aUrl);
			} catch (IOException e) {
				resolvedUrl = null;
				e.printStackTrace();
			}
			if (resolvedUrl != null) {
				m_url = resolvedUrl;
				return;
			}
		}
		
		m_url = aUrl;
	}

	public boolean isBundled() {
		return m_isBundled;
	}

	public void setBundled(boolean aBundled) {
		m_isBundled = aBundled;
	}

	public String getHeight() {
		return m_height;
	}

	public void setHeight(String aHeight) {
		m_height = aHeight;
	}

	public String getWidth() {
		return m_width;
	}

	public void setWidth(String aWidth) {
		m_width = aWidth;
	}

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String aTitle) {
		m_title = aTitle;
	}

	public String getCelebrities() {
		return m_celebrities;
	}

	public void setCelebrities(String aCelebrities) {
		m_celebrities = aCelebrities;
	}

	public Media() {
	}

	/**
	 * Assigns aUrl straight to the field, so unlike setUrl it skips Instagram resolution; the
	 * media id stays null.
	 */
	public Media(String aUrl, MediaType aMediaType, boolean isBundled) {
		m_mediaType = aMediaType;
		m_url = aUrl;
		m_isBundled = isBundled;
	}
	
	public int getIndex() {
		return m_index;
	}
	
	public void setIndex(int aIndex) {
		m_index = aIndex;
	}

}
