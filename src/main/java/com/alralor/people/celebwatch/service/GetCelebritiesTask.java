/*
 * Background task returning either all celebrities or only followed ones. It first calls
 * refreshCelebrities, then builds an ORMLite query selecting id, name and chatter index. Only the
 * followed case runs that query: it restricts ids to those in the FollowedCelebrity table,
 * re-sorts with CELEBRITY_COMPARATOR and sets followed flags. Otherwise the query is unused and
 * getAllCelebrities supplies the list.
 */
package com.alralor.people.celebwatch.service;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.FollowedCelebrity;
import com.alralor.sdk.concurrent.Task;

import java.util.Collections;
import java.util.List;

public class GetCelebritiesTask extends Task<List<Celebrity>> {
    private boolean mFollowedCelebsOnly;

    public GetCelebritiesTask(boolean followedCelebsOnly) {
        mFollowedCelebsOnly = followedCelebsOnly;
    }

    @Override
    protected List<Celebrity> run() throws Exception {
        CelebrityService celebrityService = new CelebrityService();
        celebrityService.refreshCelebrities();

        Dao<Celebrity, Integer> celebrityDao = ServiceFactory.getDao(Celebrity.class);
        // Only these three columns are read, so Celebrity objects from the followed branch carry
        // no other column values.
        final Where<Celebrity, Integer> whereClause = celebrityDao.queryBuilder().selectColumns(
                "celebrity_id",
                "celebrity_name",
                "chatter_index"
        ).where();

        boolean filterApplied = false;
        List<Celebrity> celebrityList;

        if (mFollowedCelebsOnly) {
            // Subquery keeps celebrities whose id appears in any FollowedCelebrity row; with no
            // such rows the result is empty.
            whereClause.in("celebrity_id",
                    ServiceFactory.getDao(FollowedCelebrity.class).
                            queryBuilder().selectColumns("celebrity_id"));
            filterApplied = true;
        }

        if (filterApplied) {
            // We need to actually run the query
            celebrityList = whereClause.query();
            // db query doesn't guarantee accurate comparator sort, so re-sort now
            Collections.sort(celebrityList, CelebrityService.CELEBRITY_COMPARATOR);
            // Let's pre-populate the followed flag to save some nested queries
            celebrityService.populateFollowedFlag(celebrityList);

        } else {
            // we need the whole celeb list
            celebrityList = celebrityService.getAllCelebrities();
        }

        return celebrityList;
    }
}
