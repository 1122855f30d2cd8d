/*
 * An ORM record keyed by celebrity id that holds four nullable timestamps for when that
 * celebrity's cached data was refreshed. It has no constructors or accessors, so its private
 * fields can be read or written only by reflection, as ORMLite does.
 */
package com.alralor.people.celebwatch.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * ORM object holding the refresh times of a celebrity's cached data.
 */
public class CelebrityCacheStatus {

    /**
     * The primary key, supplied by the caller rather than generated.
     */
    @DatabaseField(id = true)
    private String m_celebrityId;

    @DatabaseField(canBeNull = true, dataType = DataType.DATE)
    private Date m_contentRefreshedAt;

    @DatabaseField(canBeNull = true, dataType = DataType.DATE)
    private Date m_bioRefreshedAt;

    @DatabaseField(canBeNull = true, dataType = DataType.DATE)
    private Date m_bioRefreshAt;

    @DatabaseField(canBeNull = true, dataType = DataType.DATE)
    private Date m_refreshedAt;
}
