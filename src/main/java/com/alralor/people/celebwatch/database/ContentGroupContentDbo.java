/*
 * Join table linking ContentGroup and ContentDbo rows, with a generated int key. uniqueCombo on
 * both foreign columns makes each group/content pair unique, so adding the same content to a group
 * twice fails at insert. foreignAutoRefresh loads the full group and content objects whenever a
 * link row is read.
 */
package com.alralor.people.celebwatch.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alralor.people.celebwatch.model.ContentGroup;

@DatabaseTable(tableName = "ContentGroupContent")
public class ContentGroupContentDbo {
	public static final String CONTENT_GROUP_CONTENT_ID = "content_group_content_id";
	@DatabaseField(columnName = CONTENT_GROUP_CONTENT_ID, generatedId = true)
	private int m_id;
	public static final String CONTENT_GROUP_ID = "content_group_id";
	@DatabaseField(columnName = CONTENT_GROUP_ID, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
	private ContentGroup m_contentGroup;
	public static final String CONTENT_ID = "content_id";
	@DatabaseField(columnName = CONTENT_ID, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
	private ContentDbo m_contentDbo;

	/**
	 * ORMLite needs this no-argument constructor to build objects on read. Both fields start as
	 * empty objects rather than null until ORMLite or a setter replaces them.
	 */
	public ContentGroupContentDbo() {
		m_contentGroup = new ContentGroup();
		m_contentDbo = new ContentDbo();
	}

	public ContentGroupContentDbo(ContentDbo aContentDbo, ContentGroup aContentGroup) {
		m_contentGroup = aContentGroup;
		m_contentDbo = aContentDbo;
	}

	public ContentGroup getContentGroup() {
		return this.m_contentGroup;
	}

	public void setContentGroup(ContentGroup aContentGroup) {
		this.m_contentGroup = aContentGroup;
	}

	public ContentDbo getContentDbo() {
		return this.m_contentDbo;
	}

	public void setContentDbo(ContentDbo aContentDbo) {
		this.m_contentDbo = aContentDbo;
	}
}
