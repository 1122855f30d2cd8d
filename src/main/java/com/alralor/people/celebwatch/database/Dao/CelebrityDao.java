/*
 * Declares the ORMLite data access type for Celebrity rows, keyed by String ids.
 */
package com.alralor.people.celebwatch.database.Dao;

import com.j256.ormlite.dao.Dao;
import com.alralor.people.celebwatch.model.Celebrity;

public interface CelebrityDao extends Dao<Celebrity, String> {
}
