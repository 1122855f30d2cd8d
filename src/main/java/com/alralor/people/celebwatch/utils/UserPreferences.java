/*
 * Keeps the app's settings and small bits of state in one private SharedPreferences file, and
 * keeps breaking news items as separate files in the app's files directory. Most getters open the
 * preferences through getPrefs and return a default when the key is missing; setters write through
 * an editor and commit synchronously. A few values (the subscriber active flag, the spotlight
 * date, the next auth time) are stored as text and parsed on read. Storing a non-null token also
 * installs a community service in ServiceFactory, and changing the notification flag registers or
 * unregisters through the GCM binder. Reading breaking news first deletes expired files, then
 * loads, filters and sorts the rest newest first.
 */
package com.alralor.people.celebwatch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.model.BreakingNews;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.community.model.CommunityException;
import com.alralor.sdk.gcm.GCMIntentService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UserPreferences implements IUserPreferences {
    /**
     * The subscriber values are all stored as strings, including the active flag, which is written
     * as the text of a boolean.
     */
    private static final String LUCIE_SUBSCRIBER_ID = "lucieSubscriberId";
    private static final String LUCIE_SUBSCRIBER_TYPE = "lucieSubscriberType";
    private static final String LUCIE_SUBSCRIBER_ACTIVE = "lucieSubscriberIsActive";
    public final String LUCIE_TOKEN_KEY = "lucieToken";
    public final String COMMUNITY_ID_KEY = "communityId";
    public final String ANON_COMMENTS_PROMPT_ENABLED_KEY = "promptsForAnonComments";
    public final String NOTIFICATION_ENABLED_KEY = "notificationEnabledKey";
    public final String IS_FIRST_RUN_KEY = "isFirstRun";

    public final String IS_FIRST_LOG_IN = "isFirstLogIn";
    public final String SHOW_OVERLAY_KEY = "showOverlay";
    public final String SHOW_ADD_CELEB_TIP_KEY = "showAddCelebTip";
    public final String SHOW_USER_FEED_NOTIFICATIONS = "showUserFeedNotifications";
    public final String SHOW_BREAKING_NEWS_NOTIFICATIONS = "showBreakingNewsNotifications";
    public final String CELEBS_REFRESH_DATE_KEY = "celebsRefresh";
    public final String HERO_REFRESH_DATE_KEY = "heroRefresh";
    public final String LAST_SPOTLIGHT_DELETE_DATE = "lastSpotlightDeleteDate";
    /**
     * This is the name of the preferences file rather than a key; getPrefs opens it for every read
     * and write in this class.
     */
    public final String PCNT_PREFS = "pcntPrefs";

    private static final String INSTALLED_BUILD_VERSION = "installedBuildVersion";
    private static final String IS_REFRESH_NEEDED = "isRefreshNeeded";


    public static final String GCM_RESET = "gcm_reset";
    public static final String NEXT_AUTH_DATE_MILLIS = "nextAuthCheck";

    public static final int NOTIFICATION_TYPE_CELEBS = 0;
    public static final int NOTIFICATION_TYPE_BREAKING_NEWS = 1;
    /**
     * Every preference lookup and every breaking news file operation goes through this context,
     * which is held for the object's lifetime.
     */
    private Context m_context;

    public UserPreferences(Context context) {
        m_context = context;
    }

    /**
     * Opened with MODE_PRIVATE, so only this app can read the file; Android caches the instance
     * per name, so repeated calls return the same object.
     */
    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PCNT_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public String getLucieToken() {
        return getString(LUCIE_TOKEN_KEY);
    }

    @Override
    public void setLucieToken(String token) {
        // The token is saved before the service is built, so it stays stored even if building the
        // service fails. Passing null removes the key, after which isAuthenticated returns false.
        putString(LUCIE_TOKEN_KEY, token);
        if(token != null) {
            try {
                // A failure here is only logged; ServiceFactory then keeps whatever community
                // service it already held.
                CommunityService communityService = CommunityHelper.getService(m_context);
                ServiceFactory.setCommunityService(communityService);
            } catch (CommunityException ex) {
                Log.e("CelebrityTrackerApplication.onCreate", "Failed to set Community Service %s", ex);
            }
        }
    }

    @Override
    public boolean isNotificationsEnabled() {
        boolean result = true;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            // When the key has never been written, notifications count as enabled.
            result = prefs.getBoolean(NOTIFICATION_ENABLED_KEY, true);
        }
        return result;
    }

    @Override
    public void setNotficationsEnabled(boolean enabled) {
        // Nothing happens unless the value actually changes, so repeated calls with the same value
        // neither rewrite the flag nor register again.
        if (isNotificationsEnabled() != enabled) {
            SharedPreferences.Editor ed = getPrefs(m_context).edit();
            ed.putBoolean(NOTIFICATION_ENABLED_KEY, enabled);
            // The flag is committed before the binder is called, so it is saved even when the
            // binder is null and no registration change is made.
            ed.commit();
            GCMIntentService.GCMBinder gcmBinder = CelebrityTrackerApplication.getInstance().getGCMBinder();
            if (enabled) {
                if (gcmBinder != null) {
                    gcmBinder.register();
                }
            } else {
                if (gcmBinder != null) {
                    gcmBinder.unregister();
                }
            }
        }
    }

    @Override
    public boolean shouldPromptUserForAnonymousComments() {
        boolean result = false;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            // The prefs default of true applies when the key is absent, so a new user is prompted
            // until this is set to false.
            result = prefs.getBoolean(ANON_COMMENTS_PROMPT_ENABLED_KEY, true);
        }
        return result;
    }

    @Override
    public void setShouldPromptUserForAnonymousComments(boolean enabled) {
        SharedPreferences.Editor ed = getPrefs(m_context).edit();
        ed.putBoolean(ANON_COMMENTS_PROMPT_ENABLED_KEY, enabled);
        ed.commit();
    }

    @Override
    public void setNotificationsEnabled(boolean enabled, int type) {
        //Do nothing.
    }

    @Override
    public boolean isNotificationsEnabled(int type) {
        return false;
    }

    @Override
    public String getCommunityId() {
        return getString(COMMUNITY_ID_KEY);
    }

    @Override
    public void setCommunityId(String communityId) {
        putString(COMMUNITY_ID_KEY, communityId);
    }

    @Override
    public boolean isAuthenticated() {
        // Only the presence of a stored token is checked; its validity is not.
        return getLucieToken() != null;
    }

    @Override
    public boolean isFirstRun() {
        boolean result = true;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            result = prefs.getBoolean(IS_FIRST_RUN_KEY, true);
        }
        return result;
    }

    @Override
    public void setFirstRun(boolean value) {
        SharedPreferences.Editor ed = getPrefs(m_context).edit();
        ed.putBoolean(IS_FIRST_RUN_KEY, value);
        ed.commit();
    }

    @Override
    public List<BreakingNews> getBreakingNews() {
        // This time is taken before cleanupBreakingNews runs, and each item is checked against it
        // again below, so null or expired items never reach the returned list.
        Time now = new Time();
        now.setToNow();
        cleanupBreakingNews();
        File[] notificationFiles = getBreakingNewsFiles();
        List<BreakingNews> news = new ArrayList<BreakingNews>();

        for (File f : notificationFiles) {
            try {
                BreakingNews curr = BreakingNews.readFromFile(f);
                if (curr != null && !curr.isExpired(now.toMillis(true))) {
                    news.add(curr);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The comparator puts the largest timestamp first.
        Collections.sort(news, new BreakingNewsComparator());
        return news;
    }

    /**
     * Orders breaking news newest first.
     */
    public class BreakingNewsComparator implements Comparator<BreakingNews> {

        @Override
        public int compare(BreakingNews lhs, BreakingNews rhs) {
            // The operands are swapped to get descending order: with lhs at 5 and rhs at 9,
            // Long(9).compareTo(5) is positive, so the item with 9 sorts ahead.
            return new Long(rhs.getTimestamp()).compareTo(lhs.getTimestamp());
        }

    }

    @Override
    public void addBreakingNews(BreakingNews news) {
        // Every existing breaking news file is deleted first, so the new item replaces what was
        // stored; if the write then fails, none are left.
        clearBreakingNews();
        try {
            news.writeToDirectory(m_context.getFilesDir());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void cleanupBreakingNews() {
        Time now = new Time();
        now.setToNow();
        File[] notificationFiles = getBreakingNewsFiles();
        for (File f : notificationFiles) {
            try {
                BreakingNews curr = BreakingNews.readFromFile(f);
                // Only files that parse and have expired are deleted; files that throw IOException
                // stay on disk.
                if (curr != null && curr.isExpired(now.toMillis(true))) {
                    f.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears all breaking news
     */
    public void clearBreakingNews() {
        // Unlike cleanupBreakingNews, this deletes every matching file whatever its expiry, and
        // the result of each delete is not checked.
        File[] notificationFiles = getBreakingNewsFiles();
        for (File f : notificationFiles) {
            f.delete();
        }
    }

    @Override
    public void setCelebsRefreshedDate(Date date) {
        setDatePreference(CELEBS_REFRESH_DATE_KEY, date);
    }

    @Override
    public void setCelebsRefreshedDate() {
        setDatePreference(CELEBS_REFRESH_DATE_KEY, new Date());
    }

    @Override
    public Date getCelebsRefreshedDate() {
        return getDatePreference(CELEBS_REFRESH_DATE_KEY);
    }

    @Override
    public void setHeroRefreshedDate() {
        setDatePreference(HERO_REFRESH_DATE_KEY, new Date());
    }

    @Override
    public Date getHeroRefreshedDate() {
        return getDatePreference(HERO_REFRESH_DATE_KEY);
    }

    private void setDatePreference(String key, Date date) {
        SharedPreferences.Editor ed = getPrefs(m_context).edit();
        // Stored as epoch milliseconds; date must be non-null, because getTime is called on it.
        ed.putLong(key, date.getTime());
        ed.commit();
    }

    private Date getDatePreference(String key) {
        long datePref = 0;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            // A missing key gives 0, so the result is Date(0), the epoch, which reads as a date
            // far in the past.
            datePref = prefs.getLong(key, 0);
        }
        return new Date(datePref);
    }

    private String getString(String key) {
        String result = null;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            // Returns null when the key is absent, which callers below use to mean "not set".
            result = prefs.getString(key, null);
        }
        return result;
    }

    private void putString(String key, String value) {
        SharedPreferences.Editor ed = getPrefs(m_context).edit();
        ed.putString(key, value);
        ed.commit();
    }

    @Override
    public File[] getBreakingNewsFiles() {
        File notificationsDir = m_context.getFilesDir();
        // Breaking news items are stored as "<id>.breakingnews" files in the app's files directory
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // matches needs the whole name to fit: one or more letters or digits, any single
                // character, then "breakingnews". So "a1.breakingnews" passes, and
                // "a1xbreakingnews" would pass too, because '.' matches any character.
                return filename.matches("[A-Za-z0-9]+.breakingnews$");
            }
        };
        return notificationsDir.listFiles(filter);
    }

    @Override
    public String getLucieSubscriberId() {
        return getString(LUCIE_SUBSCRIBER_ID);
    }

    @Override
    public void setLucieSubscriberId(String subscriberId) {
        putString(LUCIE_SUBSCRIBER_ID, subscriberId);
    }

    @Override
    public String getLucieSubscriberType() {
        return getString(LUCIE_SUBSCRIBER_TYPE);
    }

    @Override
    public void setLucieSubscriberType(String lucieSubscriberType) {
        putString(LUCIE_SUBSCRIBER_TYPE, lucieSubscriberType);
    }

    @Override
    public boolean getLucieSubscriberIsActive() {
        // parseBoolean returns false for null, so an unset flag means inactive; only the text
        // "true", in any case, gives true.
        return Boolean.parseBoolean(getString(LUCIE_SUBSCRIBER_ACTIVE));
    }

    @Override
    public void setLucieSubscriberIsActive(boolean lucieSubscriberIsActive) {
        putString(LUCIE_SUBSCRIBER_ACTIVE, Boolean.toString(lucieSubscriberIsActive));
    }

    @Override
    public long getLastSpotlightRefreshDate() {
        // Stored as decimal text; absent gives 0. A stored value that is not a valid long would
        // throw NumberFormatException here.
        return getString(LAST_SPOTLIGHT_DELETE_DATE) != null ?
                Long.parseLong(getString(LAST_SPOTLIGHT_DELETE_DATE)) : 0;
    }

    @Override
    public void setLastSpotlightRefreshDate(long date) {
        // The value goes under the LAST_SPOTLIGHT_DELETE_DATE key as Long.toString text, matching
        // the parse in the getter.
        putString(LAST_SPOTLIGHT_DELETE_DATE, Long.toString(date));
    }

    @Override
    public long getNextAuthDateMillis() {
        String value = getString(NEXT_AUTH_DATE_MILLIS);
        // As with the spotlight date, a missing value reads as 0 and a non-numeric one would
        // throw.
        return value != null ? Long.parseLong(value) : 0;
    }

    @Override
    public void setNextAuthDateMillis(long date) {
        putString(NEXT_AUTH_DATE_MILLIS, Long.toString(date));
    }

    @Override
    public void setShowInstructionalOverlay(boolean value) {
        SharedPreferences.Editor ed = getPrefs(m_context).edit();
        ed.putBoolean(SHOW_OVERLAY_KEY, value);
        ed.commit();
    }

    @Override
    public boolean showInstructionalOverlay() {
        boolean result = true;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            // The overlay shows by default until it is explicitly set to false.
            result = prefs.getBoolean(SHOW_OVERLAY_KEY, true);
        }
        return result;
    }

    @Override
    public void setShowAddCelebTip(boolean value) {
        SharedPreferences.Editor ed = getPrefs(m_context).edit();
        ed.putBoolean(SHOW_ADD_CELEB_TIP_KEY, value);
        ed.commit();
    }

    @Override
    public boolean showAddCelebTip() {
        boolean result = true;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            // The tip shows by default until it is explicitly set to false.
            result = prefs.getBoolean(SHOW_ADD_CELEB_TIP_KEY, true);
        }
        return result;
    }

    @Override
    public void setUserFeedNotification(boolean value) {
        SharedPreferences.Editor ed = getPrefs(m_context).edit();
        ed.putBoolean(SHOW_USER_FEED_NOTIFICATIONS, value);
        ed.commit();
    }

    @Override
    public boolean isUserFeedNotificationEnabled() {
        boolean result = true;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            // Defaults to true when unset, the same as the breaking news flag below.
            result = prefs.getBoolean(SHOW_USER_FEED_NOTIFICATIONS, true);
        }
        return result;
    }

    @Override
    public void setBreakingNewsNotification(boolean value) {
        SharedPreferences.Editor ed = getPrefs(m_context).edit();
        ed.putBoolean(SHOW_BREAKING_NEWS_NOTIFICATIONS, value);
        ed.commit();
    }

    @Override
    public boolean isBreakingNewsNotificationEnabled() {
        boolean result = true;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            result = prefs.getBoolean(SHOW_BREAKING_NEWS_NOTIFICATIONS, true);
        }
        return result;
    }

    @Override
    public void setFirstLogIn(boolean value) {
        SharedPreferences.Editor ed = getPrefs(m_context).edit();
        ed.putBoolean(IS_FIRST_LOG_IN, value);
        ed.commit();
    }

    @Override
    public boolean isFirstLogIn() {
        boolean result = true;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            // Missing key means a first log-in, so the first check returns true until
            // setFirstLogIn(false) is stored.
            result = prefs.getBoolean(IS_FIRST_LOG_IN, true);
        }
        return result;
    }

    @Override
    public boolean isResetGCMRegistration() {
        boolean result = true;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            // The starting value of true is replaced here, so an absent key reads as false: no
            // reset is requested unless the flag was written.
            result = prefs.getBoolean(GCM_RESET, false);
        }
        return result;
    }

    @Override
    public void resetGCMRegistration(boolean resetFlag) {
        SharedPreferences.Editor ed = getPrefs(m_context).edit();
        ed.putBoolean(GCM_RESET, resetFlag);
        ed.commit();
    }

    @Override
    public String getInstalledBuildVersion() {
        // Returns null until a version has been stored, so a fresh install reads as having no
        // recorded version.
        return getString(INSTALLED_BUILD_VERSION);
    }

    @Override
    public void setInstalledBuildVersion(String buildVersion) {
        putString(INSTALLED_BUILD_VERSION, buildVersion);
    }

    @Override
    public boolean isRefreshNeeded() {
        boolean result = true;
        SharedPreferences prefs = getPrefs(m_context);
        if (prefs != null) {
            // As with the GCM flag, an absent key reads as false despite the starting value of
            // true.
            result = prefs.getBoolean(IS_REFRESH_NEEDED, false);
        }
        return result;
    }

    @Override
    public void setRefreshNeeded(boolean refreshFlag) {
        SharedPreferences.Editor ed = getPrefs(m_context).edit();
        ed.putBoolean(IS_REFRESH_NEEDED, refreshFlag);
        ed.commit();
    }

}
