/*
 * Join table linking ContentDbo rows to Media rows, with a generated int key and a unique
 * media/content pair. Its content_id column is what ContentDbo's eager m_medias collection selects
 * on, so these rows come back with the content they belong to. foreignAutoRefresh fills the Media
 * and ContentDbo objects on each read.
 */
package com.alralor.people.celebwatch.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.people.celebwatch.model.Media;

@DatabaseTable(tableName = "ContentMedia")
public class ContentMediaDbo {
	public static final String CONTENT_MEDIA_ID = "content_media_id";
	@DatabaseField(columnName = CONTENT_MEDIA_ID, generatedId = true)
	private int m_id;
	public static final String MEDIA_ID = "media_id";
	@DatabaseField(columnName = MEDIA_ID, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
	private Media m_media;
	public static final String CONTENT_ID = "content_id";
	@DatabaseField(columnName = CONTENT_ID, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
	private ContentDbo m_contentDbo;

	/**
	 * Used by ORMLite on read, it leaves both references null until the columns are filled.
	 */
	public ContentMediaDbo() {
	}

	public ContentMediaDbo(ContentDbo aContentDbo, Media aMedia) {
		m_media = aMedia;
		m_contentDbo = aContentDbo;
	}

	public Media getMedia() {
		return this.m_media;
	}

	public void setMedia(Media aMedia) {
		this.m_media = aMedia;
	}

	public ContentDbo getContentDbo() {
		return this.m_contentDbo;
	}

	public void setContentDbo(ContentDbo aContentDbo) {
		this.m_contentDbo = aContentDbo;
	}
}
