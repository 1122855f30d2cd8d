/*
 * Static registry of process-wide services: named shared preferences, user preferences, the
 * database connection source, the Lucie configuration and the community service. Each setter must
 * be called during start-up before its getter, which otherwise returns null. getDao depends on the
 * connection source being set. Only the preferences map is created on demand.
 */
package com.alralor.people.celebwatch.service;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.lucie.model.LucieConfiguration;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static Map<String, ISharedPreferences> theSharedPreferences;
    private static IUserPreferences theUserPreferences;
    private static ConnectionSource theConnectionSource;

    private static LucieConfiguration theLucieConfiguration;
    private static CommunityService theCommunityService;

    /**
     * Re-checks inside the lock so a caller that lost the race keeps the map the other created.
     */
    private static Map<String, ISharedPreferences> getSharedPreferences() {
        if (theSharedPreferences == null) {
            synchronized (ServiceFactory.class) {
                if (theSharedPreferences == null) {
                    theSharedPreferences = new HashMap<String, ISharedPreferences>();
                }
            }
        }
        return theSharedPreferences;
    }

    /**
     * Returns null for a name never added.
     */
    public static ISharedPreferences getSharedPreference(String apreferenceName) {
        return getSharedPreferences().get(apreferenceName);
    }

    /**
     * Adding under an existing name replaces the earlier preferences.
     */
    public static void addSharedPreferences(String name, ISharedPreferences aSharedPreferences) {
        getSharedPreferences().put(name, aSharedPreferences);
    }

    public static IUserPreferences getUserPreferences() {
        return theUserPreferences;
    }

    public static void setUserPreferences(IUserPreferences aUserPreferences) {
        ServiceFactory.theUserPreferences = aUserPreferences;
    }

    /**
     * Builds a DAO for the entity class over the current connection source. The unchecked cast
     * lets callers receive it as a typed Dao, such as Dao<Celebrity, Integer>.
     */
    @SuppressWarnings("unchecked")
    static public <D extends Dao<T, ?>, T> D getDao(Class<T> aClass) throws SQLException {
        Dao<T, ?> dao = DaoManager.createDao(getConnectionSource(), aClass);
        return (D) dao;
    }

    public static LucieConfiguration getLucieConfiguration() {
        return theLucieConfiguration;
    }

    public static void setLucieConfiguration(LucieConfiguration aLucieConfiguration) {
        theLucieConfiguration = aLucieConfiguration;
    }

    public static CommunityService getCommunityService() {
        return theCommunityService;
    }

    public static void setCommunityService(CommunityService aCommunityService) {
        theCommunityService = aCommunityService;
    }

    public static ConnectionSource getConnectionSource() {
        return theConnectionSource;
    }

    public static void setConnectionSource(ConnectionSource aConnectionSource) {
        theConnectionSource = aConnectionSource;
    }
}
