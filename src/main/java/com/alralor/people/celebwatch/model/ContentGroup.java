/*
 * Stores a labeled, ordered group of content items as an ORMLite table row keyed by group_id, with
 * its members linked through eagerly loaded ContentGroupContentDbo join rows. A group is filled
 * either from feed JSON, where member ids arrive as one space-separated string and become bare
 * placeholder items, or from the database, where getContents lazily resolves each join row to a
 * full item through ContentService. The resolved list is cached, so whichever source fills it
 * first is what the group reports afterwards.
 */
package com.alralor.people.celebwatch.model;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.people.celebwatch.database.ContentGroupContentDbo;
import com.alralor.people.celebwatch.logic.utils.JsonUtils;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.service.ContentService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "ContentGroup")
public class ContentGroup {

    /**
     * Column names shared with the field annotations below.
     */
    public static final String SEQUENCE = "sequence";
    public static final String CREATED_AT = "createdAt";
    public static final String MODIFIED_AT = "modifiedAt";

    @DatabaseField(columnName = "group_id", id = true)
    private String m_groupId;

    @DatabaseField(columnName = "label")
    private String m_label;

    @DatabaseField(columnName = SEQUENCE)
    private int m_sequence;

    @DatabaseField(columnName = CREATED_AT, dataType = DataType.DATE)
    private Date m_createdAt;

    @DatabaseField(columnName = MODIFIED_AT, dataType = DataType.DATE)
    private Date m_modifiedAt;

    /**
     * Defaults to true for new groups and is stored under the default column name for the field.
     */
    @DatabaseField
    private boolean m_isValid = true;

    /**
     * Not persisted; null until populateFromJson or getContents fills it.
     */
    private List<Content> m_contents;

    /**
     * Loaded together with the group, one foreign level deep.
     */
    @ForeignCollectionField(eager = true, maxEagerForeignCollectionLevel = 1)
    private ForeignCollection<ContentGroupContentDbo> m_contentDbos;

    @Override
    public String toString() {
        // Calls getContents, so printing a group loaded from the database can trigger content
        // lookups through ContentService.
        return String.format("%s: groupId=%s, sequence=%s, label=%s, createdAt=%s, modifiedAt = %s, contents = %s", super.toString(),
                m_groupId, m_sequence, m_label, m_createdAt, m_modifiedAt, this.getContents());
    }

    public void populateFromJson(
            JsonObject json) {

        if (json.has("sequence")) {
            this.setSequence(json.get("sequence").getAsInt());
        }

        if (json.has("group_id")) {
            this.setGroupId(json.get("group_id").getAsString());
        }

        if (json.has("created_at")) {
            this.setCreatedAt(JsonUtils.getDateFromJsonElement(json.get("created_at")));
        }

        if (json.has("modified_at")) {
            this.setModifiedAt(JsonUtils.getDateFromJsonElement(json.get("modified_at")));
        }

        if (json.has("label")) {
            this.setLabel(json.get("label").getAsString());
        }

        // The ids come as one string split on single spaces, so "a1 b2" gives two items. Each
        // becomes a NewsArticle holding only its id. The list is assigned directly, so getContents
        // no longer consults the join rows.
        if (json.has("content_ids")) {
            String[] contentIds = json.get("content_ids").getAsString().split(" ");
            m_contents = new ArrayList<Content>(contentIds.length);
            for (String contentId : contentIds) {
                Content content = new NewsArticle();
                content.setContentId(contentId);
                this.getContents().add(content);
            }
        }
    }

    /**
     * Builds the list once from the join rows, in the order they are iterated. Rows without a
     * content record are skipped. A lookup that throws SQLException is logged, and that item is
     * left out.
     */
    public List<Content> getContents() {
        if (m_contents == null) {
            m_contents = new ArrayList<Content>();
            if (this.getContentDbos() != null) {
                ContentService contentService = new ContentService();
                for (ContentGroupContentDbo contentDbo : this.getContentDbos()) {
                    try {
                        if (contentDbo.getContentDbo() != null) {

                            Content content = contentService.getContent(contentDbo.getContentDbo().getContentId());
                            m_contents.add(content);
                        }
                    } catch (SQLException e) {
                        Log.e("ContentGroup.ContentGroup.getContents", String.format("Failed to load content %s", contentDbo.getContentDbo().getContentId()), e);
                    }
                }
            }
        }
        return m_contents;
    }

    public ForeignCollection<ContentGroupContentDbo> getContentDbos() {
        return m_contentDbos;
    }

    public void setContentDbos(ForeignCollection<ContentGroupContentDbo> aContentDbos) {
        m_contentDbos = aContentDbos;
    }

    public String getGroupId() {
        return m_groupId;
    }

    public void setGroupId(String aGroupId) {
        m_groupId = aGroupId;
    }

    public String getLabel() {
        return m_label;
    }

    public void setLabel(String aLabel) {
        m_label = aLabel;
    }

    public int getSequence() {
        return m_sequence;
    }

    public void setSequence(int aSequence) {
        m_sequence = aSequence;
    }

    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date aCreatedAt) {
        m_createdAt = aCreatedAt;
    }

    public boolean isValid() {
        return m_isValid;
    }

    public void setValid(boolean aValid) {
        m_isValid = aValid;
    }

    public Date getModifiedAt() {
        return m_modifiedAt;
    }

    public void setModifiedAt(Date aModifiedAt) {
        m_modifiedAt = aModifiedAt;
    }
}
