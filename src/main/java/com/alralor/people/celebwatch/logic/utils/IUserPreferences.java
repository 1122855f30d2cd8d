package com.alralor.people.celebwatch.logic.utils;

import com.alralor.people.celebwatch.model.BreakingNews;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Interface to get preferences that can be stored in local storage, or used outside of the Android UI
 */
public interface IUserPreferences {
    /** Check if user opened the app for the first time */
    public boolean isFirstRun();

    /** Check if GCM registration should be reset */
    public boolean isResetGCMRegistration();

    /** Check if notifications are turned on at all*/
    public boolean isNotificationsEnabled();

    /** Check if notifications of the given type are turned on */
    public boolean isNotificationsEnabled(int type);

    /** Check if breaking news notifications are turned on */
    public boolean isBreakingNewsNotificationEnabled();

    /** Check if user feed notifications are turned on */
    public boolean isUserFeedNotificationEnabled();

    /** Check if new user feed needs to be loaded */
    public boolean isRefreshNeeded();

    /** Check if Lucie is authenticated */
    public boolean isAuthenticated();

    /** Set if GCM registration should be reset */
    public void resetGCMRegistration(boolean reset);

    /** Set if user opened the app for the first time */
    public void setFirstRun(boolean flag);

    /** Set if show instructional overlay */
    public void setShowInstructionalOverlay (boolean flag);

    /** Set if show celebrity add tip */
    public void setShowAddCelebTip (boolean flag);

    /** Set if user first logged in in this instance of the app */
    public void setFirstLogIn(boolean firstLogIn);

    /** Set if notifications enabled */
    public void setNotficationsEnabled(boolean flag);

    /** Set if notifications of the given type are enabled */
    public void setNotificationsEnabled(boolean flag, int type);

    /** Set if user feed notifications enabled */
    public void setUserFeedNotification(boolean flag);

    /** Set if breaking news notifications enabled */
    public void setBreakingNewsNotification(boolean flag);

    /** Set if new user feed needs to be loaded */
    public void setRefreshNeeded(boolean flag);

    /** Check if user first logged in in this instance of the app */
    public boolean isFirstLogIn();

    /** Should prompt user about anonymous comments */
    public boolean shouldPromptUserForAnonymousComments();

    /** Should display the add celebrity tip */
    public boolean showAddCelebTip();

    /** Should display the instructional overlay */
    public boolean showInstructionalOverlay();

    /** Set flag that indicates if user should be prompted for comments */
    public void setShouldPromptUserForAnonymousComments(boolean shouldPromptUserForAnonymousComments);

    /** Return Lucie token that authenticates user*/
    public String getLucieToken ();
    /** Set Lucie token that authenticates user*/
    public void setLucieToken(String lucieToken);

    /** Return Lucie token subscriber id*/
    public String getLucieSubscriberId ();
    /** Set Lucie token subscriber id*/
    public void setLucieSubscriberId(String lucieSubscriberId);

    /** Return Lucie token subscriber type*/
    public String getLucieSubscriberType ();
    /** Set Lucie token subscriber type*/
    public void setLucieSubscriberType(String lucieSubscriberType);

    /** Return Lucie token subscriber active flag*/
    public boolean getLucieSubscriberIsActive ();
    /** Set Lucie token subscriber active flag*/
    public void setLucieSubscriberIsActive(boolean lucieSubscriberIsActive);

    /** Return community id*/
    public String getCommunityId();
    /** Set community id*/
    public void setCommunityId(String communityId);

    /**
     * Breaking news as stored files, returned as an array.
     */
    public File[]  getBreakingNewsFiles();

    /**
     * Breaking news items as model objects.
     */
    List<BreakingNews> getBreakingNews();

    /**
     * Adds one item to the stored breaking news.
     */
    void addBreakingNews(BreakingNews aNews);
    void cleanupBreakingNews();

    /** Gets the last date that the hero image was refreshed.*/
    Date getHeroRefreshedDate();
    /**
     * Celebrities counterpart of getHeroRefreshedDate.
     */
    Date getCelebsRefreshedDate();

    /** Gets the next auth date*/
    long getNextAuthDateMillis();

    /**
     * Held as a long, unlike the Date-typed hero and celebs getters.
     */
    long getLastSpotlightRefreshDate();

    /**
     * No argument: the implementation picks the date to store.
     */
    void setHeroRefreshedDate();
    /**
     * Same as setHeroRefreshedDate, for celebrities. See the Date overload below.
     */
    void setCelebsRefreshedDate();

    /**
     * Counterpart of getNextAuthDateMillis, in milliseconds.
     */
    void setNextAuthDateMillis(long startTime);

    /**
     * Counterpart of getLastSpotlightRefreshDate.
     */
    void setLastSpotlightRefreshDate(long aStartTime);

    /**
     * The build version string last stored with setInstalledBuildVersion.
     */
    String getInstalledBuildVersion();

    void setInstalledBuildVersion(String aVersion);

    /**
     * Stores the given date instead of one chosen by the implementation.
     */
    void setCelebsRefreshedDate(Date aTime);
}
