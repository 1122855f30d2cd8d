/*
 * Stores, as one ORMLite row in the ContentLike table, reaction state for a single piece of
 * content: five boolean flags and five integer counts for the sad, wow, funny, angry and love
 * kinds, plus a flag for whether the counts were fetched. The row points at its ContentDbo through
 * the content_id foreign column, and setContent links it from a Content wrapper instead of from
 * the raw database object.
 */
package com.alralor.people.celebwatch.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.people.celebwatch.database.ContentDbo;

@DatabaseTable(tableName = "ContentLike")
public class ContentLike {

    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_LIKE_ID = "content_like_id";

    /**
     * ORMLite needs this no-argument constructor to build instances from query rows.
     */
    public ContentLike() {}
    
    /**
     * unique = true lets the table hold at most one ContentLike per content row, and
     * foreignAutoRefresh makes each query load the whole ContentDbo rather than only its id.
     */
    @DatabaseField(columnName = CONTENT_ID, foreign = true, foreignAutoRefresh = true, unique = true)
    private ContentDbo m_contentDbo;
    
    /**
     * The database assigns this when the row is created, so a new instance reads 0 until it is
     * created through a DAO.
     */
    @DatabaseField(generatedId = true, columnName = CONTENT_LIKE_ID)
    private int m_id;
    
    public ContentDbo getContentDbo() {
        return m_contentDbo;
    }
    
    public void setContentDbo(ContentDbo aContentDbo) {
        m_contentDbo = aContentDbo;
    }
    
    public int getId() {
        return m_id;
    }
    
    public void setId(int aId) {
        m_id = aId;
    }
    
    /**
     * A field with a bare annotation, such as m_likeSad, uses its own name as the column name, so
     * renaming the field changes the schema.
     */
    @DatabaseField
    private boolean m_likeSad;

    public boolean isLikeSad() {
        return m_likeSad;
    }
    
    public void setLikeSad(boolean aLikeSad) {
        m_likeSad = aLikeSad;
    }

    @DatabaseField
    private boolean m_likeWow;

    public boolean isLikeWow() {
        return m_likeWow;
    }

    public void setLikeWow(boolean aLikeWow) {
        m_likeWow = aLikeWow;
    }
    
    @DatabaseField
    private boolean m_likeFunny;

    public boolean isLikeFunny() {
        return m_likeFunny;
    }

    public void setLikeFunny(boolean aLikeFunny) {
        m_likeFunny = aLikeFunny;
    }
    
    @DatabaseField
    private boolean m_likeAngry;

    public boolean isLikeAngry() {
        return m_likeAngry;
    }

    public void setLikeAngry(boolean aLikeAngry) {
        m_likeAngry = aLikeAngry;
    }
    
    @DatabaseField
    private boolean m_likeLove;

    public boolean isLikeLove() {
        return m_likeLove;
    }

    public void setLikeLove(boolean aLikeLove) {
        m_likeLove = aLikeLove;
    }
    
    /**
     * Holds only what callers set; nothing in this class derives it from the count fields below.
     */
    @DatabaseField
    private boolean m_countsFetched;

    public boolean isCountsFetched() {
        return m_countsFetched;
    }
    
    public void setCountsFetched(boolean aCountsFetched) {
        m_countsFetched = aCountsFetched;
    }
    
    @DatabaseField
    private int m_angryCount;

    public int getAngryCount() {
        return m_angryCount;
    }

    public void setAngryCount(int aAngryCount) {
        m_angryCount = aAngryCount;
    }

    @DatabaseField
    private int m_funnyCount;

    public int getFunnyCount() {
        return m_funnyCount;
    }

    public void setFunnyCount(int aFunnyCount) {
        m_funnyCount = aFunnyCount;
    }

    @DatabaseField
    private int m_loveCount;

    public int getLoveCount() {
        return m_loveCount;
    }

    public void setLoveCount(int aLoveCount) {
        m_loveCount = aLoveCount;
    }

    @DatabaseField
    private int m_sadCount;

    public int getSadCount() {
        return m_sadCount;
    }

    public void setSadCount(int aSadCount) {
        m_sadCount = aSadCount;
    }

    @DatabaseField
    private int m_wowCount;

    public int getWowCount() {
        return m_wowCount;
    }

    public void setWowCount(int aWowCount) {
        m_wowCount = aWowCount;
    }
    
    /**
     * Stores the ContentDbo that aContent wraps; a null aContent throws NullPointerException here.
     */
    public void setContent(Content aContent) {
        setContentDbo(aContent.getContentDbo());
    }

}
