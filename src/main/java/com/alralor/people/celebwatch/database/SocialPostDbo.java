/*
 * Maps a social post row holding its text, an optional Media and two location fields. It is linked
 * to a ContentDbo whose id doubles as the post key.
 */
package com.alralor.people.celebwatch.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.people.celebwatch.model.Media;

@DatabaseTable(tableName = "SocialPost")
public class SocialPostDbo
{
    public final static String SOCIAL_POST_ID = "post_id";
    public final static String CONTENT_ID = "content_id";

    /**
     * Passed through getPostId and setPostId under useGetSet, so post_id is whatever id the linked
     * content holds.
     */
    @DatabaseField(columnName = SOCIAL_POST_ID, id = true, useGetSet = true)
    private String postId;

    /**
     * With no columnName, ORMLite names the column after the field, so this column is m_body. The
     * geo fields below likewise map to m_geoLocation and m_geoLocationName.
     */
    @DatabaseField
    private String m_body;
    public String getBody()
    {
        return m_body;
    }
    public void setBody(String aBody)
    {
        m_body = aBody;
    }

    /**
     * Required on insert. The referenced content's id fills this column and also serves as the
     * post key.
     */
    @DatabaseField(columnName = CONTENT_ID, foreign = true, canBeNull = false, foreignAutoRefresh = true)
    private ContentDbo m_content;
    public ContentDbo getContent()
    {
        return m_content;
    }
    public void setContent(ContentDbo aContent)
    {
        m_content = aContent;
    }

    /**
     * With no columnName this foreign column becomes m_media_id. foreignAutoCreate inserts the
     * Media row when the post is created if that Media has no id yet, and foreignAutoRefresh loads
     * it back on reads.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private Media m_media;
    public Media getMedia()
    {
        return m_media;
    }
    public void setMedia(Media aMedia)
    {
        m_media = aMedia;
    }

    @DatabaseField
    private String m_geoLocation;
    public String getGeoLocation()
    {
        return m_geoLocation;
    }
    public void setGeoLocation(String aGeoLocation)
    {
        m_geoLocation = aGeoLocation;
    }

    @DatabaseField
    private String m_geoLocationName;
    public String getGeoLocationName()
    {
        return m_geoLocationName;
    }
    public void setGeoLocationName(String aGeoLocationName)
    {
        m_geoLocationName = aGeoLocationName;
    }


    /**
     * Returns null when no content is attached. setPostId then does nothing, and otherwise it
     * rewrites the content's own id.
     */
    public String getPostId()
    {
        return (getContent() != null) ? getContent().getContentId() : null;
    }
    public void setPostId(String aPostId)
    {
        if (getContent() != null)
        {
            getContent().setContentId(aPostId);
        }
    }
}
