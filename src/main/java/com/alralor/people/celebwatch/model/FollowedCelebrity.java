/*
 * Persists one ORMLite row per followed Celebrity, holding a generated id and a celebrity_id
 * foreign column.
 */
package com.alralor.people.celebwatch.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FollowedCelebrity")
public class FollowedCelebrity {
	public FollowedCelebrity() {
	}
	
	public FollowedCelebrity(Celebrity aCelebrity) {
		m_celebrity = aCelebrity;
	}
	
	@DatabaseField(id = false, generatedId = true)
	private int m_id;
	
	public static final String CELEBRITY_ID = "celebrity_id";
	/**
	 * The unique index allows one row per celebrity, and with foreignAutoRefresh off, a loaded row
	 * carries a Celebrity that holds only its id.
	 */
	@DatabaseField(columnName = CELEBRITY_ID, foreign = true, foreignAutoRefresh = false, uniqueIndex = true)
	private Celebrity m_celebrity;

	public Celebrity getCelebrity() {
		return m_celebrity;
	}

	public void setCelebrity(Celebrity aCelebrity) {
		m_celebrity = aCelebrity;
	}

	public int getId() {
		return m_id;
	}

	public void setId(int aId) {
		m_id = aId;
	}
}
