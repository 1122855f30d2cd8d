/*
 * Rows of a join table, each linking one Celebrity to one ContentDbo. The uniqueCombo flag on both
 * foreign columns lets each pair appear at most once. When a row is read, both linked objects are
 * refreshed automatically, and Celebrity's contents collection is built from these rows through
 * the celebrity_id column.
 */
package com.alralor.people.celebwatch.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.people.celebwatch.database.ContentDbo;

/**
 * ORM object linking a celebrity to a content item
 *
 */
@DatabaseTable(tableName = "CelebrityContent")
public class CelebrityContent {

    /**
     * A generated surrogate key, so the celebrity and content pair is kept unique by the combined
     * constraint rather than being the key itself.
     */
    @DatabaseField(generatedId = true)
    private int m_id;

    /**
     * uniqueCombo is set on both foreign columns, so inserting the same celebrity and content pair
     * twice is rejected by the database.
     */
    @DatabaseField(foreign = true, columnName = CELEBRITY_ID, uniqueCombo = true, foreignAutoRefresh = true)
    private Celebrity m_celebrity;

    @DatabaseField(foreign = true, columnName = CONTENT_ID, uniqueCombo = true, foreignAutoRefresh = true)
    private ContentDbo m_content;

    public static final String CONTENT_ID = "content_id";
    public static final String CELEBRITY_ID = "celebrity_id";

    /**
     * ORMLite needs this no-argument constructor to build objects when it reads rows.
     */
    public CelebrityContent() {
    }

    public CelebrityContent(Celebrity aCelebrity, ContentDbo aContent) {
        this.m_celebrity = aCelebrity;
        this.m_content = aContent;
    }

    public Celebrity getCelebrity() {
        return m_celebrity;
    }

    public void setCelebrity(Celebrity aCelebrity) {
        this.m_celebrity = aCelebrity;
    }

    public ContentDbo getContent() {
        return m_content;
    }

    public void setContent(ContentDbo aContent) {
        this.m_content = aContent;
    }
}
