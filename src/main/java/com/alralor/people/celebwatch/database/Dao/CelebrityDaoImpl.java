/*
 * Deletes Celebrity rows through ORMLite and first removes the FollowedCelebrity rows whose
 * celebrity_id matches, so follow records are not left pointing at a removed celebrity. Each
 * id-based or entity-based delete override gathers the celebrity ids, passes them to a private
 * helper, and then calls the base delete. Each helper gets a FollowedCelebrity DAO on this DAO's
 * own connection source and runs a DeleteBuilder against the celebrity_id column. The follow rows
 * go first and the celebrity rows second. A delete through a PreparedDelete skips this cleanup and
 * only removes celebrities.
 */
package com.alralor.people.celebwatch.database.Dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.FollowedCelebrity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CelebrityDaoImpl extends BaseDaoImpl<Celebrity, String> implements CelebrityDao {
    protected CelebrityDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Celebrity.class);
    }

    public CelebrityDaoImpl(ConnectionSource connectionSource, Class<Celebrity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public int deleteIds(Collection<String> ids) throws SQLException {
        deleteFollowedCelebrities(ids);
        return super.deleteIds(ids);
    }

    @Override
    public int delete(Celebrity data) throws SQLException {
        deleteFollowedCelebrity(data.getCelebrityId());
        return super.delete(data);
    }

    private void deleteFollowedCelebrities(Collection<String> ids) throws SQLException {
        // DaoManager hands back a DAO for FollowedCelebrity bound to the same connection source as
        // this Celebrity DAO.
        Dao<FollowedCelebrity, Integer> followedCelebrityDao = DaoManager.createDao(connectionSource, FollowedCelebrity.class);
        DeleteBuilder<FollowedCelebrity, Integer> deleteBuilder = followedCelebrityDao.deleteBuilder();
        // Matches every follow row whose celebrity_id appears in the given collection, so one
        // statement covers the whole batch.
        deleteBuilder.where().in("celebrity_id", ids);
        deleteBuilder.delete();
    }

    private void deleteFollowedCelebrity(String aCelebrityId) throws SQLException {
        Dao<FollowedCelebrity, String> followedCelebrityDao = DaoManager.createDao(connectionSource, FollowedCelebrity.class);
        DeleteBuilder<FollowedCelebrity, String> deleteBuilder = followedCelebrityDao.deleteBuilder();
        // Matches only the follow rows of this single celebrity.
        deleteBuilder.where().eq("celebrity_id", aCelebrityId);
        deleteBuilder.delete();
    }

    @Override
    public int delete(Collection<Celebrity> datas) throws SQLException {
        // The list is presized to the number of entities, and it gets one id per entity in
        // iteration order.
        List<String> ids = new ArrayList<String>(datas.size());
        for (Celebrity data : datas) {
            ids.add(data.getCelebrityId());
        }
        deleteFollowedCelebrities(ids);
        return super.delete(datas);
    }

    @Override
    public int delete(PreparedDelete<Celebrity> preparedDelete) throws SQLException {
        // No easy way to know what got deleted, so cannot ever delete FollowedCelebrities in this manner.
        return super.delete(preparedDelete);
    }

    @Override
    public int deleteById(String id) throws SQLException {
        // The id is used directly, so no Celebrity needs to be loaded before its follow rows are
        // removed.
        deleteFollowedCelebrity(id);
        return super.deleteById(id);
    }
}
