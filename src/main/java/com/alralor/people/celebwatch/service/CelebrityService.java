/*
 * Keeps a local ORMLite copy of celebrities in step with Solr and records which ones the user
 * follows. refreshCelebrities pages celebrities from SolrService into the database, saveCelebrity
 * writes each one with its media and bios, and getCelebrity reads one back with those parts
 * rejoined. Follows are stored as separate FollowedCelebrity rows keyed by celebrity_id, and
 * populateFollowedFlag derives an in-memory followed flag from them. followCelebrity requires the
 * celebrity row to exist already, so saves must come before follows.
 */
package com.alralor.people.celebwatch.service;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.CelebrityBio;
import com.alralor.people.celebwatch.model.FollowedCelebrity;
import com.alralor.people.celebwatch.model.Media;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class CelebrityService extends BaseService
{
    public static final String SERVICE_URL = "http://www.magazine.example/json/celebrities/reference/ipad/0,,,00.js";
    /**
     * Orders celebrities by name using the default locale's Collator. A null name sorts before any
     * non-null name and two null names compare equal, so null versus "Ann" gives -1.
     */
    public static final Comparator<Celebrity> CELEBRITY_COMPARATOR = new Comparator<Celebrity>()
    {

        private final Collator sCollator = Collator.getInstance();
        @Override
        public int compare(Celebrity object1, Celebrity object2)
        {
           int ret = 0;

           if(object1.getName() == null && object2.getName() == null)
           {
               ret = 0;
           }
           else if(object1.getName() == null )
           {
               ret = -1;
           }
           else if(object2.getName() == null )
           {
               ret = 1;
           }
           else
           {
               ret = sCollator.compare(object1.getName(), object2.getName());
           }


            return ret;
        }
    };
    /**
     * Minimum age in minutes that the last refresh must reach before refreshCelebrities fetches
     * again.
     */
    private int m_refreshDelay;

    public CelebrityService(int aRefresh_delay)
    {
        m_refreshDelay = aRefresh_delay;
    }
    
    public CelebrityService()
    {
        // 720 minutes, so the default instance refreshes at most once every 12 hours.
        this.m_refreshDelay = 60*12;
    }

    /**
     * Marks the object followed before checking that its row exists, so the flag stays true even
     * when validateCelebrityExists throws. A FollowedCelebrity row is created only when none
     * matches the id yet, so repeated calls add no duplicates.
     */
    public void followCelebrity(Celebrity aCelebrity) throws SQLException
    {
        aCelebrity.setFollowed(true);
        validateCelebrityExists(aCelebrity);
        Dao<FollowedCelebrity,Integer> followedCelebrityDao = ServiceFactory.getDao(FollowedCelebrity.class);
        PreparedQuery<FollowedCelebrity> queryToExecute = followedCelebrityDao.queryBuilder().where().eq("celebrity_id", aCelebrity.getCelebrityId()).prepare();
        List<FollowedCelebrity> followedCelebrities = followedCelebrityDao.query(queryToExecute);
        if(followedCelebrities==null||followedCelebrities.size()==0)
        {
            followedCelebrityDao.create(new FollowedCelebrity(aCelebrity));
        }
    }

    private void validateCelebrityExists(Celebrity aCelebrity) throws SQLException
    {
        Dao<Celebrity,String> celebrityDao = ServiceFactory.getDao(Celebrity.class);
        // Throws the unchecked IllegalArgumentException, not a SQLException, when no row has this
        // id.
        if(!celebrityDao.idExists(aCelebrity.getCelebrityId())){
            throw new IllegalArgumentException("Celebrity does not exist.");
        }
    }

    /**
     * Clears the flag in memory in every case, but deletes the stored follow rows only when
     * exactly one matches; with zero matches, or with two or more, nothing is deleted.
     */
    public void unFollowCelebrity(Celebrity aCelebrity) throws SQLException
    {
        aCelebrity.setFollowed(false);
        Dao<FollowedCelebrity,Integer> followedCelebrityDao = ServiceFactory.getDao(FollowedCelebrity.class);
        PreparedQuery<FollowedCelebrity> queryToExecute = followedCelebrityDao.queryBuilder().where().eq("celebrity_id", aCelebrity.getCelebrityId()).prepare();
        List<FollowedCelebrity> followedCelebrities = followedCelebrityDao.query(queryToExecute );
        if(followedCelebrities!=null&&followedCelebrities.size()==1)
        {
            followedCelebrityDao.delete(followedCelebrities);
        }
    }
    
    /**
     * Returns new Celebrity objects built from just each followed celebrity's id, not the stored
     * rows; the id is all that populateFollowedFlag compares.
     */
    public List<Celebrity> getFollowedCelebrities() throws SQLException
    {
        
        Dao<FollowedCelebrity,Integer> followedCelebrityDao = ServiceFactory.getDao(FollowedCelebrity.class);
        List<FollowedCelebrity> followedCelebrityList = followedCelebrityDao.queryForAll();
     
        List<Celebrity> celebrities = new ArrayList<Celebrity>();
        
        for(FollowedCelebrity followedCelebrity:followedCelebrityList)
        {
            celebrities.add(new Celebrity(followedCelebrity.getCelebrity().getCelebrityId(), null));
        }
        
        return celebrities;
    }
    
    /**
     * Filters the result of getAllCelebrities by the flag populateFollowedFlag set there, so its
     * ordering and its non-empty-name rule carry over.
     */
    public List<Celebrity>getUnFollowedCelebrities() throws SQLException, IOException {
       List<Celebrity> unFollowedCelebrities = new ArrayList<Celebrity>();
       List<Celebrity> allCelebrities = getAllCelebrities();
       for(Celebrity celebrity:allCelebrities)
       {
           if(!celebrity.isFollowed())
           {
               unFollowedCelebrities.add(celebrity);
           }
            
        }
        return unFollowedCelebrities;
    }
    
    public List<Celebrity> getAllCelebrities() throws SQLException, IOException
    {
        Dao<Celebrity,Integer> celebrityDao = ServiceFactory.getDao(Celebrity.class);
        // Loads only the four listed columns and excludes rows whose name is the empty string; a
        // NULL name also fails the SQL <> comparison.
        List<Celebrity> celebrityList =celebrityDao.queryBuilder().selectColumns("celebrity_id", "celebrity_name", "chatter_index","isSuggested").where().ne("celebrity_name", "").query();
        populateFollowedFlag(celebrityList);
        Collections.sort(celebrityList, CELEBRITY_COMPARATOR);
        return celebrityList;
    }

    /**
     * For each celebrity, scans the followed list for an entry with the same id and sets the flag
     * when one is found. It never sets the flag to false, so a celebrity already flagged stays
     * flagged, and a null id never matches. The scan repeats for every element, so the cost grows
     * with list size times followed count.
     */
    public void populateFollowedFlag(List<Celebrity> aCelebrityList) throws SQLException
    {
        final Collection followedCelebrities = getFollowedCelebrities();

        CollectionUtils.forAllDo(aCelebrityList,new Closure()
        {

            @Override
            public void execute(Object input)
            {
                final Celebrity celebrity = (Celebrity) input;
                if(CollectionUtils.exists(followedCelebrities,new Predicate() {
                    @Override
                    public boolean evaluate(Object object)
                    {
                        return celebrity!=null && celebrity.getCelebrityId()!=null && object!=null && celebrity.getCelebrityId().equals(((Celebrity)object).getCelebrityId());
                    }
                }))
                {
                    celebrity.setFollowed(true);
                }
            }
        });
    }

    /**
     * With followedCelebsOnly, a subquery keeps only ids present in the FollowedCelebrity table,
     * and the rows are sorted and then flagged. Otherwise the method returns getAllCelebrities,
     * whose query also applies the non-empty-name rule and loads isSuggested; the followed branch
     * does neither.
     */
    public List<Celebrity> getCelebrities(boolean followedCelebsOnly) throws SQLException, IOException
    {
        Dao<Celebrity,Integer> celebrityDao = ServiceFactory.getDao(Celebrity.class);
        Where<Celebrity,Integer> whereClause =  celebrityDao.queryBuilder().selectColumns("celebrity_id", "celebrity_name", "chatter_index").where();
        boolean filterApplied = false;
        if(followedCelebsOnly)
        {
            whereClause.in("celebrity_id",ServiceFactory.getDao(FollowedCelebrity.class).queryBuilder().selectColumns("celebrity_id"));
            filterApplied = true;
        }
        List<Celebrity> celebrityList;
        if(filterApplied){
            celebrityList  = whereClause.query();
            Collections.sort(celebrityList,CELEBRITY_COMPARATOR);
            populateFollowedFlag(celebrityList);
        }
        else
        {
            celebrityList = getAllCelebrities();
        }
        return celebrityList;
    }

    /**
     * Returns false without contacting Solr when the last refresh is younger than m_refreshDelay
     * minutes. Otherwise it pages through Solr 50 celebrities at a time, saves each page in its
     * own transaction and returns true once an empty page arrives. An SQLException rolls back only
     * the current page and ends the loop.
     */
    public boolean refreshCelebrities() throws SQLException, IOException
    {
        boolean result;
        boolean celebFetchStarted;
        boolean celebFetchFinished;
        IUserPreferences userPreferences = ServiceFactory.getUserPreferences();
        Calendar validDelay = Calendar.getInstance();
        validDelay.add(Calendar.MINUTE, m_refreshDelay*-1);
        // Example: with the default 720 minutes and a last refresh 3 hours ago, that date is not
        // before now minus 12 hours, so the refresh is skipped. A missing preferences object or a
        // missing date always forces a refresh.
        if(userPreferences!=null&&userPreferences.getCelebsRefreshedDate()!=null&&!userPreferences.getCelebsRefreshedDate().before(validDelay.getTime()))
        {
            result = false;
        }
        else
        {
            Dao<Celebrity,Integer> celebrityDao = ServiceFactory.getDao(Celebrity.class);
            SolrService solrService = new SolrService();

            celebFetchStarted = false;
            celebFetchFinished = false;
            int start = 0;
        int numRows = 50;
            List<Celebrity> celebrities;
        // Each pass asks for 50 rows from offset start, then advances start by 50. The loop stops
        // at the first empty page, which still opens and commits an empty transaction.
        do{
                celebrities = solrService.fetchCelebrities(numRows, start);
                if(celebrities.size()>0)
                {
                    celebFetchStarted = true;
                }
                DatabaseConnection database = ServiceFactory.getConnectionSource().getReadWriteConnection();
                // Auto-commit is off so that all saves for one page commit together; pages already
                // committed stay in place if a later page fails.
                database.setAutoCommit(false);
                Savepoint savepoint = null;
                try{
                    
                    savepoint = database.setSavePoint("save Celebs");
                    for(Celebrity celebrity:celebrities)
                    {
                       if(celebrity.getCelebrityId()!=null) saveCelebrity(celebrityDao,celebrity);
                    }
                    database.commit(savepoint);
                } catch (SQLException e) {
                    database.rollback(savepoint);
                    throw e;
                } finally {
                    // Runs on success and on failure, so the connection is always released with
                    // auto-commit restored.
                    database.setAutoCommit(true);
                    ServiceFactory.getConnectionSource().releaseConnection(database);
                }
                start += numRows;
            }while(celebrities.size()>0);
        // The loop exits normally only on an empty page, so this condition always holds when
        // reached; whether the date is stamped depends on whether any earlier page held data.
        if(celebrities.size()==0)
        {
            celebFetchFinished = true;
        }
        
        result =true;
        
        if (celebFetchStarted&&celebFetchFinished&&userPreferences!=null)
        {
            userPreferences.setCelebsRefreshedDate();
        }
        else
        {
            // Reached when Solr returned no celebrities at all or preferences are missing. The
            // date stays unset, so the next call refreshes again.
            Log.e("CelebrityService.CelebrityService.refreshCelebrities", "Failed to set Celeb Refresh Date");
        }
        }
        return result;
    }

    public void mergeFollowedFromCommunity()
    {

    }
    
    public void saveCelebrity(Celebrity aCelebrity) throws SQLException
    {
        Dao<Celebrity,Integer> celebrityDao = ServiceFactory.getDao(Celebrity.class);
        saveCelebrity(celebrityDao, aCelebrity);
    }

    /**
     * Writes only the contentRefreshedAt column of the row with this id, without loading or
     * rewriting the rest of the celebrity; when no row matches, nothing is updated.
     */
    public void saveCelebrityContentRefreshedAt(Celebrity aCelebrity, Date aDate) throws SQLException{
        
        Dao<Celebrity,Integer> celebrityDao = ServiceFactory.getDao(Celebrity.class);
        UpdateBuilder<Celebrity, Integer> updateBuilder = celebrityDao.updateBuilder();
         updateBuilder.updateColumnValue("contentRefreshedAt", aDate).where().eq("celebrity_id", aCelebrity.getCelebrityId());
         PreparedUpdate<Celebrity>preparedUpdate = updateBuilder.prepare();
         celebrityDao.update(preparedUpdate);
    }
    
    /**
     * Writes the referenced media rows and the bios before the celebrity row itself, each with
     * createOrUpdate so that re-saving an existing id replaces it. Each bio is pointed back at
     * this celebrity first, so its stored celebrity reference is set.
     */
    private void saveCelebrity(Dao<Celebrity,Integer> aCelebrityDao,Celebrity celebrity) throws SQLException
    {
        Dao<Media,Integer> mediaDAO = ServiceFactory.getDao(Media.class);
        Dao<CelebrityBio,String> celebrityBioDao = ServiceFactory.getDao(CelebrityBio.class);
        if(celebrity.getThumbnail()!=null)
        {
            mediaDAO.createOrUpdate(celebrity.getThumbnail());
        }
        if(celebrity.getImage_full()!=null)
        {
            mediaDAO.createOrUpdate(celebrity.getImage_full());
        }
        
        if(celebrity.getImage_low()!=null)
        {
            mediaDAO.createOrUpdate(celebrity.getImage_low());
        }
        
        if(celebrity.getImage_med()!=null)
        {
            mediaDAO.createOrUpdate(celebrity.getImage_med());
        }
        if(celebrity.getImage_large()!=null)
        {
            mediaDAO.createOrUpdate(celebrity.getImage_large());
        }
        
        
        if(celebrity.getCelebrityBioList()!=null)
        {
            for(CelebrityBio celebrityBio: celebrity.getCelebrityBioList())
            {
                celebrityBio.setCelebrity(celebrity);
                celebrityBioDao.createOrUpdate(celebrityBio);
            }
        }
        aCelebrityDao.createOrUpdate(celebrity);
    }
    
    
    /**
     * Returns null unless exactly one row has this id. On a match it flags the celebrity if
     * followed, attaches the stored bios in sortOrder order, and replaces each non-null media
     * reference with the row loaded by that reference's id.
     */
    public Celebrity getCelebrity(String aCelebrityId) throws SQLException{
        Dao<Celebrity,Integer> celebrityDao = ServiceFactory.getDao(Celebrity.class);
        Dao<CelebrityBio,Integer> celebrityBioDao = ServiceFactory.getDao(CelebrityBio.class);
        Dao<Media,Integer> mediaDAO = ServiceFactory.getDao(Media.class);
        List<Celebrity> celebrityList=celebrityDao.queryBuilder().where().eq("celebrity_id", aCelebrityId).query();
        Celebrity celebrity;
        if(celebrityList.size()==1)
        {
            populateFollowedFlag(celebrityList);
            List<CelebrityBio> celebrityBios = celebrityBioDao.queryForEq("celebrity_id", aCelebrityId);
           celebrity = celebrityList.get(0);
            Collections.sort(celebrityBios,new Comparator<CelebrityBio>(){
                @Override
                public int compare(CelebrityBio lhs, CelebrityBio rhs)
                {
                    // Sorts ascending by sortOrder: orders 1 and 3 give -2, so the bio with order
                    // 1 comes first.
                    return lhs.getSortOrder()-rhs.getSortOrder();
                }
            });
            celebrity.setCelebrityBioList(celebrityBios);
            if(celebrity.getThumbnail()!=null)
            {
              celebrity.setThumbnail(mediaDAO.queryForSameId(celebrity.getThumbnail()));
            }
            if(celebrity.getImage_low()!=null)
            {
              celebrity.setImage_low(mediaDAO.queryForSameId(celebrity.getImage_low()));
            }
            if(celebrity.getImage_med()!=null)
            {
              celebrity.setImage_med(mediaDAO.queryForSameId(celebrity.getImage_med()));
            }
            if(celebrity.getImage_full()!=null)
            {
              celebrity.setImage_full(mediaDAO.queryForSameId(celebrity.getImage_full()));
            }
            if(celebrity.getImage_large()!=null)
            {
              celebrity.setImage_large(mediaDAO.queryForSameId(celebrity.getImage_large()));
            }
        }else{
            celebrity=null;
        }
        return celebrity;
    }
    
    /**
     * Each celebrity is saved before it is followed because followCelebrity throws
     * IllegalArgumentException when the row is missing, so every suggestion ends up both stored
     * and followed.
     */
    public List<Celebrity> getSuggestedCelebrities() throws IOException, SQLException{
        SolrService solrService = new SolrService();
        List<Celebrity> celebrities = solrService.fetchSuggestedCelebrities();
        for (Celebrity celeb : celebrities)
        {
            saveCelebrity(celeb);
            followCelebrity(celeb);
        }
        return celebrities;
        
    }

    /**
     * Returns a list of cached suggested celebrities and follows each of them.
     * 
     * That is, previous calls to getSuggestedCelebrities() will have
     * cached the result, so that retrieveSuggestedCelebrities() will not
     * fetch from HTTP
     * @return List<Celebrity> suggested celeb list
     */
    public List<Celebrity> retrieveSuggestedCelebrities() throws SQLException
    {
        // Reads only local rows with isSuggested true and a non-empty name, so nothing is fetched
        // here. Following them writes a follow row only for celebrities not yet followed.
        Dao<Celebrity,Integer> celebrityDao = ServiceFactory.getDao(Celebrity.class);

        List<Celebrity> celebrityList =celebrityDao.queryBuilder()
                .selectColumns("celebrity_id", "celebrity_name", "chatter_index","isSuggested")
                .where().ne("celebrity_name", "").and().eq("isSuggested", true).query();
        Collections.sort(celebrityList,CELEBRITY_COMPARATOR);
        for (Celebrity celebrity : celebrityList)
        {
            followCelebrity(celebrity);
        }
        return celebrityList;
    }
}
