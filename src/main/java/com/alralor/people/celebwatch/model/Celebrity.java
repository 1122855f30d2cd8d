/*
 * The ORMLite entity for the Celebrity table, with its custom DAO class named in the annotation,
 * which is also filled from the celebrity feed JSON. populateFromJson applies each key only when
 * it is present, so absent keys leave earlier values in place and the same object can be updated
 * from partial JSON. Image URLs become Media objects keyed by their URL, and bio items are parsed
 * from strings that hold JSON into CelebrityBio objects kept in memory. The class also serves as a
 * CommunityResource: the id, URL and name methods return the celebrity's own values, and the
 * remaining interface getters return null while its setters do nothing.
 */
package com.alralor.people.celebwatch.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.people.celebwatch.database.Dao.CelebrityDaoImpl;
import com.alralor.people.celebwatch.logic.utils.JsonUtils;
import com.alralor.sdk.community.model.CommunityRating;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.RatingValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This is the domain model class for the "Celebrity" table in the local database. Also used
 * to map fields from the celebrity feed JSON.
 *
 */
@DatabaseTable(tableName = "Celebrity", daoClass = CelebrityDaoImpl.class)
public class Celebrity implements CommunityResource {
    /**
     * This is the primary key and is supplied by the feed or the caller; it is not generated. The
     * column name constant is shared with CelebrityContent and CelebrityBio, which use it for
     * their foreign key columns.
     */
    @DatabaseField(id = true, columnName = CELEBRITY_ID)
    private String m_celebrityId;
    @DatabaseField(index = true, columnName = CELEBRITY_NAME)
    private String m_name;
    /**
     * Each Media field stores only the Media row's id in this table. Because foreignAutoCreate is
     * false, saving a celebrity does not insert its Media objects, so they must be saved
     * separately for the reference to resolve.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = false)
    private Media m_thumbnail;
    @DatabaseField(foreign = true, foreignAutoCreate = false)
    private Media image_low;
    @DatabaseField(foreign = true, foreignAutoCreate = false)
    private Media image_full;
    @DatabaseField(foreign = true, foreignAutoCreate = false)
    private Media image_med;
    @DatabaseField(foreign = true, foreignAutoCreate = false)
    private Media image_large;
    @DatabaseField
    private String m_handleYouTube;
    @DatabaseField
    private String m_handleInstagram;
    @DatabaseField
    private String m_handleTumblr;
    @DatabaseField
    private String m_handleTwitter;
    @DatabaseField
    private String m_snapshot;

    @DatabaseField
    private String m_funFacts;
    @DatabaseField
    private String m_relationships;
    @DatabaseField(canBeNull = true)
    private String m_birthPlace;
    @DatabaseField(canBeNull = true, dataType = DataType.DATE)
    private Date m_birthDate;

    @DatabaseField(canBeNull = true)
    private String m_navigateUrl;

    /**
     * These are the CelebrityContent rows whose celebrity column points at this row. Because the
     * collection is not eager, it is read from the database when it is iterated rather than when
     * the celebrity is loaded.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<CelebrityContent> m_contents;
    /**
     * This has no DatabaseField annotation, so it is not stored and is false on every celebrity
     * read from the table until something sets it.
     */
    private boolean isFollowed;

    @DatabaseField(columnName = CHATTER_INDEX)
    private int m_chatterIndex;

    @DatabaseField(canBeNull = true, columnName = CONTENT_REFRESHED_AT, dataType = DataType.DATE)
    private Date m_contentRefreshedAt;

    /**
     * The column is declared non-null; an int is never null, so new objects store 0.
     */
    @DatabaseField(canBeNull = false)
    private int m_contentRefreshCount;

    /**
     * Rows created without a value for this column read as false.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = SUGGESTED, defaultValue = "false")
    private boolean m_suggested;

    @DatabaseField
    private boolean m_hasBioItems;
    /**
     * This is not persisted. It holds only the bios parsed by populateFromJson or set directly.
     */
    private List<CelebrityBio> m_celebrityBioList;

    public boolean isHasBioItems() {
        return m_hasBioItems;
    }

    public void setHasBioItems(boolean aHasBioItems) {
        m_hasBioItems = aHasBioItems;
    }

    /**
     * These names are used as column names in the annotations above, so queries that use them
     * match the schema.
     */
    public static final String CELEBRITY_ID = "celebrity_id";
    public static final String CELEBRITY_NAME = "celebrity_name";
    public static final String CHATTER_INDEX = "chatter_index";
    public static final String CONTENT_REFRESHED_AT = "contentRefreshedAt";
    public static final String SUGGESTED = "isSuggested";

    public Celebrity() {}

    public Celebrity(String aCelebrityId, String aName) {
        this.m_celebrityId = aCelebrityId;
        this.m_name = aName;
    }

    /**
     * Each value is read with a typed Gson getter. A present key whose value is JSON null or of
     * the wrong kind makes that getter throw, and fields set before that point stay updated.
     */
    public void populateFromJson(JsonObject json) {

        if (json.has("source_url")) {
            this.setNavigateUrl(json.get("source_url").getAsString());
        }

        if (json.has("handle_youtube")) {
            this.setHandleYouTube( json.get("handle_youtube").getAsString() );
        }

        if (json.has("handle_instagram")) {
            this.setHandleInstagram( json.get("handle_instagram").getAsString() );
        }

        if (json.has("handle_tumblr")) {
            this.setHandleTumblr( json.get("handle_tumblr").getAsString() );
        }

        if (json.has("handle_twitter")) {
            this.setHandleTwitter( json.get("handle_twitter").getAsString() );
        }

        // Each image URL is also used as its Media id, so the same URL yields the same id for
        // every celebrity that references it.
        if (json.has("image_low")) {
            String url = json.get("image_low").getAsString();
            Media media = new Media(url, Media.MediaType.Image, false);
            media.setMediaId(url);
            this.setImage_low(media);
        }

        if (json.has("image_med")) {
            String url = json.get("image_med").getAsString();
            Media media = new Media(url, Media.MediaType.Image, false);
            media.setMediaId(url);
            this.setImage_med(media);
        }

        if (json.has("image_full")) {
            String url = json.get("image_full").getAsString();
            Media media = new Media(url, Media.MediaType.Image, false);
            media.setMediaId(url);
            this.setImage_full(media);
        }
        if (json.has("image_large")){
            String url = json.get("image_large").getAsString();
            Media media = new Media(url, Media.MediaType.Image, false);
            media.setMediaId(url);
            this.setImage_large(media);
        }
        if (json.has("celebrity_id")) {
            setCelebrityId( json.get("celebrity_id").getAsString() );
        }

        if (json.has("name")) {
            setName( json.get("name").getAsString() );
        }

        if (json.has("snapshot")) {
            setSnapshot( json.get("snapshot").getAsString() );
        }

        if (json.has("funfact")) {
            setFunFacts( json.get("funfact").getAsString() );
        }

        if (json.has("relationships")) {
            setRelationships( json.get("relationships").getAsString() );
        }

        if (json.has("birth_place")) {
            this.setBirthPlace( json.get("birth_place").getAsString() );
        }

        if (json.has("birth_date")) {
            this.setBirthDate( JsonUtils.getDateFromJsonElement( json.get("birth_date") ) );
        }

        // The feed key suggested_profile maps to the suggested column.
        if (json.has("suggested_profile")) {
            setSuggested( json.get("suggested_profile").getAsBoolean() );
        }

        if (json.has("chatter_index")) {
            setChatterIndex( json.get("chatter_index").getAsInt() );
        }

        // A single parser is reused for every bio element.
        JsonParser parser = new JsonParser();

        if (json.has("bio_items")) {
            JsonArray bio_items = json.get("bio_items").getAsJsonArray();
            List<CelebrityBio> celebrityBios = new ArrayList<CelebrityBio>();
            // Each bio_items element must be a JSON string whose text is itself a JSON object; it
            // is parsed a second time before being handed to CelebrityBio.
            for (JsonElement jsonElement: bio_items) {
                CelebrityBio celebrityBio = new CelebrityBio();
                String bioJsonAsString = jsonElement.getAsString();
                JsonObject biojson = parser.parse(bioJsonAsString).getAsJsonObject();            	
                
                celebrityBio.populateFromJson(biojson);
                celebrityBios.add(celebrityBio);
            }
            // The whole list is replaced. When bio_items is absent, the previous list is kept.
            setCelebrityBioList(celebrityBios);
        }
    }

    /**
     * The list is created on first access, so this never returns null, even after the setter was
     * given null.
     */
    public List<CelebrityBio> getCelebrityBioList() {
        if (m_celebrityBioList == null) {
            m_celebrityBioList = new ArrayList<CelebrityBio>();
        }
        
        return m_celebrityBioList;
    }

    public void setCelebrityBioList(List<CelebrityBio> aCelebrityBioList) {
        this.m_celebrityBioList = aCelebrityBioList;
    }
    
    public boolean isFollowed() {
        return this.isFollowed;
    }

    public void setFollowed(boolean aFollowed) {
        this.isFollowed = aFollowed;
    }

    public ForeignCollection<CelebrityContent> getContents() {
        return this.m_contents;
    }

    public void setContents(ForeignCollection<CelebrityContent> aContents) {
        this.m_contents = aContents;
    }

    public String getNavigateUrl() {
        return this.m_navigateUrl;
    }

    public void setNavigateUrl(String aNavigateUrl) {
        this.m_navigateUrl = aNavigateUrl;
    }

    public Date getBirthDate() {
        return this.m_birthDate;
    }

    public void setBirthDate(Date aBirthDate) {
        this.m_birthDate = aBirthDate;
    }

    public String getBirthPlace() {
        return this.m_birthPlace;
    }

    public void setBirthPlace(String aBirthPlace) {
        this.m_birthPlace = aBirthPlace;
    }

    public String getCelebrityId() {
        return this.m_celebrityId;
    }

    public void setCelebrityId(String aCelebrityId) {
        this.m_celebrityId = aCelebrityId;
    }

    public String getName() {
        return this.m_name;
    }

    public void setName(String aName) {
        this.m_name = aName;
    }

    public Media getThumbnail() {
        return this.m_thumbnail;
    }

    public void setThumbnail(Media aThumbnail) {
        this.m_thumbnail = aThumbnail;
    }

    public Media getImage_full() {
        return this.image_full;
    }

    public void setImage_full(Media aImage_full) {
        this.image_full = aImage_full;
    }

    public Media getImage_low() {
        return this.image_low;
    }

    public void setImage_low(Media aImage_low) {
        this.image_low = aImage_low;
    }

    public Media getImage_med() {
        return this.image_med;
    }

    public void setImage_med(Media aImage_med) {
        this.image_med = aImage_med;
    }

    public String getHandleInstagram() {
        return this.m_handleInstagram;
    }

    public void setHandleInstagram(String aHandleInstagram) {
        this.m_handleInstagram = aHandleInstagram;
    }

    public String getHandleTumblr() {
        return this.m_handleTumblr;
    }

    public void setHandleTumblr(String aHandleTumblr) {
        this.m_handleTumblr = aHandleTumblr;
    }

    public String getHandleTwitter() {
        return this.m_handleTwitter;
    }

    public void setHandleTwitter(String aHandleTwitter) {
        this.m_handleTwitter = aHandleTwitter;
    }

    public String getHandleYouTube() {
        return this.m_handleYouTube;
    }

    public void setHandleYouTube(String aHandleYouTube) {
        this.m_handleYouTube = aHandleYouTube;
    }

    public String getSnapshot() {
        return this.m_snapshot;
    }

    public void setSnapshot(String aSnapshot) {
        this.m_snapshot = aSnapshot;
    }

    public String getFunFacts() {
        return m_funFacts;
    }

    public void setFunFacts(String aFunFacts) {
        this.m_funFacts = aFunFacts;
    }

    public String getRelationships() {
        return this.m_relationships;
    }

    public void setRelationships(String aRelationships) {
        this.m_relationships = aRelationships;
    }

    /**
     * When the date was never set, the epoch (Date(0)) is returned instead of null, so comparing
     * it to the current time gives the full time since 1970.
     */
    public Date getContentRefreshedAt() {
        return (m_contentRefreshedAt == null ? new Date(0) : m_contentRefreshedAt);
    }

    public void setContentRefreshedAt(Date aContentRefreshedAt) {
        this.m_contentRefreshedAt = aContentRefreshedAt;
    }

    public int getContentRefreshCount() {
        return this.m_contentRefreshCount;
    }

    public void setContentRefreshCount(int aContentRefreshCount) {
        this.m_contentRefreshCount = aContentRefreshCount;
    }

    public int getChatterIndex() {
        return m_chatterIndex;
    }

    public void setChatterIndex(int aChatterIndex) {
        this.m_chatterIndex = aChatterIndex;
    }

    /**
     * Indication of whether this is a suggested celebrity
     */
    public boolean isSuggested() {
        return this.m_suggested;
    }

    public void setSuggested(boolean aSuggested) {
        this.m_suggested = aSuggested;
    }

	public Media getImage_large() {
		return image_large;
	}

	public void setImage_large(Media aImage_large) {
		this.image_large = aImage_large;
	}

    // CommunityResource interface
    @Override
    public String communityId() {
        // communityId, getContentId and getId all return the celebrity id. The URL and name
        // methods likewise both map to the navigate URL and the name.
        return this.getCelebrityId();
    }

    @Override
    public String communityUrl() {
        return this.getNavigateUrl();
    }

    @Override
    public String communityName() {
        return this.getName();
    }

    @Override
    public String getContentId() {
        return this.getCelebrityId();
    }

    @Override
    public String getContentUrl() {
        return this.getNavigateUrl();
    }

    @Override
    public String getContentName() {
        return this.getName();
    }

    @Override
    public String getId() {
        return this.getCelebrityId();
    }

    @Override
    public String getSectionId() {
        // None of the section, category, date or rating values exist for a celebrity, so callers
        // through the interface must handle null.
        return null;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public Date getCreatedAt() {
        return null;
    }

    @Override
    public Date getUpdatedAt() {
        return null;
    }

    @Override
    public Date getDeletedAt() {
        return null;
    }

    @Override
    public CommunityRating getRatings() {
        return null;
    }

    @Override
    public List<RatingValue> getPossibleRatings() {
        return null;
    }

    /**
     * This and the other interface setters below discard their argument. To change the id, URL or
     * name, use setCelebrityId, setNavigateUrl or setName.
     */
    @Override
    public void setContentId(String contentId) {

    }

    @Override
    public void setContentUrl(String mContentUrl) {

    }

    @Override
    public void setContentName(String contentName) {

    }

    @Override
    public void setId(String id) {

    }

    @Override
    public void setSectionId(String sectionId) {

    }

    @Override
    public void setCategory(String category) {

    }

    @Override
    public void setCreatedAt(Date mCreatedAt) {

    }

    @Override
    public void setUpdatedAt(Date mUpdatedAt) {

    }

    @Override
    public void setDeletedAt(Date mDeletedAt) {

    }

    @Override
    public void setRatings(CommunityRating ratings) {

    }

    @Override
    public void setPossibleRatings(List<RatingValue> possibleRatings) {

    }
}
