/*
 * Provides the ORMLite DAO for ContentDbo and adds no behaviour of its own. Both constructors hand
 * the connection source and the entity class to BaseDaoImpl. The protected one fixes that class to
 * ContentDbo, and the public one takes it from the caller.
 */
package com.alralor.people.celebwatch.database.Dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.people.celebwatch.database.ContentDbo;

import java.sql.SQLException;

public class ContentDaoImpl extends BaseDaoImpl<ContentDbo, Integer> implements ContentDao {
    protected ContentDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ContentDbo.class);
    }

    public ContentDaoImpl(ConnectionSource connectionSource, Class<ContentDbo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
