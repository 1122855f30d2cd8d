/*
 * One bio entry attached to a celebrity profile, filled from a JSON object by populateFromJson;
 * keys that are absent leave the fields unchanged. Celebrity.populateFromJson creates these from
 * its bio_items strings. The celebrity link is stored as a foreign key column holding only the
 * celebrity id, and parsing builds a Celebrity that carries just that id with a null name. The
 * medias value is kept as a raw string and is not parsed here.
 */
package com.alralor.people.celebwatch.model;

import com.google.gson.JsonObject;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.alralor.people.celebwatch.logic.utils.JsonUtils;

import java.util.Date;

/**
 * ORM class for a bio item tagged to a celebrity profile, populated from the feed JSON.
 * 
 */
public class CelebrityBio {
    /**
     * The primary key, taken from the feed's content_id key.
     */
    @DatabaseField(id = true, columnName = "bio_id")
    private String m_bioId;
    /**
     * The medias value exactly as it came from the feed, stored without parsing.
     */
    @DatabaseField
    private String m_mediaString;
    @DatabaseField
    private String m_body;
    /**
     * Only the celebrity id is stored. Because foreignAutoRefresh is false, a bio read from the
     * database has a Celebrity with just the id set until it is refreshed through a DAO, and
     * because foreignAutoCreate is false, saving a bio never inserts that Celebrity.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = false, foreignAutoRefresh = false, columnName = "celebrity_id")
    private Celebrity m_celebrity;
    @DatabaseField(canBeNull = true, dataType = DataType.DATE)
    private Date m_createdAt;
    @DatabaseField
    private String m_headline;
    @DatabaseField
    private String m_displayDate;
    @DatabaseField(canBeNull = true, dataType = DataType.DATE)
    private Date m_modifiedAt;
    /**
     * This stays 0 when the feed has no sort_order.
     */
    @DatabaseField
    private int m_sortOrder;
    /**
     * The year is kept as the string from the feed and is not converted to a number.
     */
    @DatabaseField
    private String m_year;

    public void populateFromJson(JsonObject json) {
        if (json.has("content_id")) {
            setBioId( json.get("content_id").getAsString() );
        }
        // Both dates are converted by JsonUtils from the raw element, and the column allows null.
        if (json.has("created_at")) {
            setCreatedAt( JsonUtils.getDateFromJsonElement( json.get("created_at") ) );
        }
        if (json.has("modified_at")) {
            setModifiedAt( JsonUtils.getDateFromJsonElement( json.get("modified_at") ) );
        }
        if (json.has("headline")) {
            setHeadline( json.get("headline").getAsString() );
        }

        if (json.has("display_date")) {
            setDisplayDate( json.get("display_date").getAsString() );
        }

        if (json.has("year")) {
            setYear( json.get("year").getAsString() );
        }
        if (json.has("sort_order")) {
            setSortOrder( json.get("sort_order").getAsInt() );
        }
        if (json.has("body")) {
            setBody( json.get("body").getAsString() );
        }

        if (json.has("medias")) {
            String mediaJson = json.get("medias").getAsString();
            setMediaString(mediaJson);
        }

        // The celebrities value is read as a single id string. The Celebrity made here is a
        // placeholder that only carries that id into the foreign key column.
        if (json.has("celebrities")) {

            String celebrityId = json.get("celebrities").getAsString();
            Celebrity celebrity = new Celebrity(celebrityId, null);
            this.setCelebrity(celebrity);
        }

    }
    public String getBioId() {
        return m_bioId;
    }

    public void setBioId(String aBioId) {
        this.m_bioId = aBioId;
    }

    public String getMediaString() {
        return m_mediaString;
    }

    public void setMediaString(String aMedia) {
        this.m_mediaString = aMedia;
    }

    public String getBody() {
        return m_body;
    }

    public void setBody(String aBody) {
        this.m_body = aBody;
    }

    public Celebrity getCelebrity() {
        return m_celebrity;
    }

    public void setCelebrity(Celebrity aCelebrity) {
        this.m_celebrity = aCelebrity;
    }

    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date aCreatedAt) {
        this.m_createdAt = aCreatedAt;
    }

    public String getHeadline() {
        return this.m_headline;
    }

    public void setHeadline(String aHeadline) {
        this.m_headline = aHeadline;
    }

    public String getDisplayDate() {
        return this.m_displayDate;
    }

    public void setDisplayDate(String aDisplayDate) {
        this.m_displayDate = aDisplayDate;
    }

    public Date getModifiedAt() {
        return m_modifiedAt;
    }

    public void setModifiedAt(Date aModifiedAt) {
        this.m_modifiedAt = aModifiedAt;
    }

    public int getSortOrder() {
        return m_sortOrder;
    }

    public void setSortOrder(int aSortOrder) {
        this.m_sortOrder = aSortOrder;
    }

    public String getYear() {
        return m_year;
    }

    public void setYear(String aYear) {
        this.m_year = aYear;
    }
}
