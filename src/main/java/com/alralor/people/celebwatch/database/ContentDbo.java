/*
 * ORMLite entity for the "Content" table, keyed by a content id string the caller supplies.
 * Reading a row also loads its ContentMediaDbo rows (eager foreign collection) and its ContentLike
 * (auto refresh). Celebrity links in m_celebrities stay lazy and are queried when iterated. The
 * public constants name columns so queries can refer to them. isHiddenFromApp has no
 * @DatabaseField, so it exists only in memory.
 */
package com.alralor.people.celebwatch.database;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.people.celebwatch.database.Dao.ContentDaoImpl;
import com.alralor.people.celebwatch.model.CelebrityContent;
import com.alralor.people.celebwatch.model.ContentLike;
import com.alralor.people.celebwatch.model.ContentType;

import java.util.Date;

/**
 * daoClass makes ORMLite build ContentDaoImpl as the DAO for this table.
 */
@DatabaseTable(tableName = "Content", daoClass = ContentDaoImpl.class)
public class ContentDbo {

	public static final String CONTENT_ID = "content_id";
	/**
	 * id = true makes this string the primary key, set by the caller rather than generated. Saving
	 * another object with the same id targets the same row.
	 */
	@DatabaseField(columnName = CONTENT_ID, id = true)
	private String m_contentId;
	/**
	 * Without a columnName, ORMLite uses the field name as the column. A newly built object starts
	 * valid.
	 */
	@DatabaseField
	private boolean m_isValid = true;
	/**
	 * The column name constant is declared further down. Being a compile-time constant, it can
	 * still be used in this annotation.
	 */
	@DatabaseField(columnName = CONTENT_TYPE_ID)
	private ContentType m_contentType;
	public static final String CHANNEL = "channel";
	@DatabaseField(columnName = CHANNEL)
	private String m_channel;
	public static final String SUB_CHANNEL = "sub_channel";
	@DatabaseField(columnName = SUB_CHANNEL)
	private String m_subChannel;
	public static final String CONTENT_TYPE_ID = "content_type_id";
	@DatabaseField
	private String m_author;
	@DatabaseField
	private String m_body;
	@DatabaseField
	private String m_fullDescription;
	@DatabaseField
	private String m_headline;
	public static final String MODIFIED_AT = "modifiedAt";
	/**
	 * DATE_LONG stores the date as epoch milliseconds. canBeNull = false makes an insert fail if
	 * the modified date is unset.
	 */
	@DatabaseField(columnName = MODIFIED_AT, dataType = DataType.DATE_LONG, canBeNull = false)
	private Date m_modifiedAt;
	@DatabaseField
	private String m_packageId;
	@DatabaseField
	private String m_packageLabel;
	public static final String CREATED_AT = "createdAt";
	/**
	 * Unlike the modified date, the created date may be stored as null.
	 */
	@DatabaseField(columnName = CREATED_AT, dataType = DataType.DATE_LONG, canBeNull = true)
	private Date m_createdAt;
	public static final String SOURCE = "source";
	@DatabaseField(columnName = SOURCE)
	private String m_source;
	@DatabaseField
	private String m_sourceUrl;
	@DatabaseField
	private String m_thumbnailUrl;
	@DatabaseField
	private String m_thumbnailUrl_150;
	@DatabaseField
	private String m_thumbnailUrl_320;
	@DatabaseField
	private String m_toutDescription;
	@DatabaseField
	private String m_toutHeadline;
	@DatabaseField
	private String m_credit;
	@DatabaseField
	private String m_lilyId;
	/**
	 * eager = true loads every ContentMediaDbo whose content_id matches this row when the content
	 * is read, so getMedias needs no extra DAO call. maxEagerForeignCollectionLevel = 2 allows
	 * eager collections to load up to two levels deep.
	 */
	@ForeignCollectionField(maxEagerForeignCollectionLevel = 2, eager = true)
	private ForeignCollection<ContentMediaDbo> m_medias;
	/**
	 * Not eager, so iterating this collection queries the database at that time.
	 */
	@ForeignCollectionField
	private ForeignCollection<CelebrityContent> m_celebrities;
	/**
	 * foreignAutoCreate inserts the ContentLike when the content is saved. foreignAutoRefresh
	 * fills all its fields when the content is read. Without a columnName, the column is the field
	 * name plus "_id".
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private ContentLike m_contentLike;
	public static final String COMMENTS_ENABLED = "commentsEnabled";
	/**
	 * defaultValue makes false the column default in the created table. An object never read from
	 * the database can still hold null here.
	 */
	@DatabaseField(columnName = COMMENTS_ENABLED, defaultValue = "false")
	private Boolean m_commentsEnabled;

	public ForeignCollection<ContentMediaDbo> getMedias() {
		return this.m_medias;
	}

	public void setMedias(ForeignCollection<ContentMediaDbo> aMedias) {
		this.m_medias = aMedias;
	}

	public ForeignCollection<CelebrityContent> getCelebrities() {
		return this.m_celebrities;
	}

	public void setCelebrities(ForeignCollection<CelebrityContent> aCelebrities) {
		this.m_celebrities = aCelebrities;
	}

	public ContentType getContentType() {
		return this.m_contentType;
	}

	public void setContentType(ContentType aContentType) {
		this.m_contentType = aContentType;
	}

	public String getSourceUrl() {
		return this.m_sourceUrl;
	}

	public void setSourceUrl(String aSourceUrl) {
		this.m_sourceUrl = aSourceUrl;
	}

	public String getChannel() {
		return this.m_channel;
	}

	public void setChannel(String aChannel) {
		this.m_channel = aChannel;
	}

	public String getAuthor() {
		return this.m_author;
	}

	public void setAuthor(String aAuthor) {
		this.m_author = aAuthor;
	}

	public String getBody() {
		return this.m_body;
	}

	public void setBody(String aBody) {
		this.m_body = aBody;
	}

	public String getContentId() {
		return this.m_contentId;
	}

	public void setContentId(String aContentId) {
		this.m_contentId = aContentId;
	}

	public Date getCreatedAt() {
		return this.m_createdAt;
	}

	public void setCreatedAt(Date aCreatedAt) {
		this.m_createdAt = aCreatedAt;
	}

	public String getFullDescription() {
		return this.m_fullDescription;
	}

	public void setFullDescription(String aFullDescription) {
		this.m_fullDescription = aFullDescription;
	}

	public String getHeadline() {
		return this.m_headline;
	}

	public void setHeadline(String aHeadline) {
		this.m_headline = aHeadline;
	}

	public Date getModifiedAt() {
		return this.m_modifiedAt;
	}

	public void setModifiedAt(Date aModifiedAt) {
		this.m_modifiedAt = aModifiedAt;
	}

	public String getPackageId() {
		return this.m_packageId;
	}

	public void setPackageId(String aPackageId) {
		this.m_packageId = aPackageId;
	}

	public String getPackageLabel() {
		return this.m_packageLabel;
	}

	public void setPackageLabel(String aPackageLabel) {
		this.m_packageLabel = aPackageLabel;
	}

	public String getSource() {
		return this.m_source;
	}

	public void setSource(String aSource) {
		this.m_source = aSource;
	}

	public String getThumbnailUrl() {
		return this.m_thumbnailUrl;
	}

	public void setThumbnailUrl(String aThumbnailUrl) {
		this.m_thumbnailUrl = aThumbnailUrl;
	}

	public String getThumbnailUrl_150() {
		return this.m_thumbnailUrl_150;
	}

	public void setThumbnailUrl_150(String aThumbnailUrl_150) {
		this.m_thumbnailUrl_150 = aThumbnailUrl_150;
	}

	public String getThumbnailUrl_320() {
		return this.m_thumbnailUrl_320;
	}

	public void setThumbnailUrl_320(String aThumbnailUrl_320) {
		this.m_thumbnailUrl_320 = aThumbnailUrl_320;
	}

	public String getToutDescription() {
		return this.m_toutDescription;
	}

	public void setToutDescription(String aToutDescription) {
		this.m_toutDescription = aToutDescription;
	}

	public String getToutHeadline() {
		return this.m_toutHeadline;
	}

	public void setToutHeadline(String aToutHeadline) {
		this.m_toutHeadline = aToutHeadline;
	}

	public String getCredit() {
		return this.m_credit;
	}

	public void setCredit(String aCredit) {
		this.m_credit = aCredit;
	}

	public String getLilyId() {
		return this.m_lilyId;
	}

	public void setLilyId(String lilyId) {
		this.m_lilyId = lilyId;
	}

	public ContentLike getContentLike() {
		return this.m_contentLike;
	}

	public void setContentLike(ContentLike aContentLike) {
		this.m_contentLike = aContentLike;
	}

	public String getSubChannel() {
		return this.m_subChannel;
	}

	public void setSubChannel(String aSubChannel) {
		this.m_subChannel = aSubChannel;
	}

	/**
	 * Boxed Boolean: callers unboxing to boolean must handle null on objects not filled from the
	 * database.
	 */
	public Boolean getCommentsEnabled() {
		return this.m_commentsEnabled;
	}

	public void setCommentsEnabled(Boolean aCommentsEnabled) {
		this.m_commentsEnabled = aCommentsEnabled;
	}

	@Override
	public String toString() {
		// Only the id, type, modified date, source and headline are printed. Neither collection is
		// touched, so printing runs no query for the lazy celebrity links.
		return "ContentDbo{" +
				"m_contentId='" + m_contentId + '\'' +
				", m_contentType=" + m_contentType +
				", m_modifiedAt=" + m_modifiedAt +
				", m_source='" + m_source + '\'' +
				", m_headline='" + m_headline + '\'' +
				'}';
	}

	/**
	 * Not a database field, so it is false on every object read from the database and only changes
	 * through the setter.
	 */
	private boolean isHiddenFromApp;

	public void setIsHiddenFromApp(boolean isHidden) {
		isHiddenFromApp = isHidden;
	}

	public boolean isHiddenFromApp() {
		return isHiddenFromApp;
	}
}
