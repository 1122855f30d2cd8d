/*
 * Declares the ORMLite data access type for ContentDbo rows keyed by Integer ids.
 */
package com.alralor.people.celebwatch.database.Dao;

import com.j256.ormlite.dao.Dao;
import com.alralor.people.celebwatch.database.ContentDbo;

public interface ContentDao extends Dao<ContentDbo, Integer> {
}
