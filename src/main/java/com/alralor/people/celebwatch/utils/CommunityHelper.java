/*
 * getService builds a community client from the application's configuration, or from a fresh one
 * when none is loaded yet. toggleCelebrityFollowed works in a fixed order: it first changes the
 * local database and stops there on failure. Only after that does it flag the feed for refresh,
 * start the bookmark update and broadcast the change. The bookmark update runs through an
 * asynchronous callback and is skipped when the user is signed out, so the local state is the one
 * always changed.
 */
package com.alralor.people.celebwatch.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.dto.CelebWatchConfiguration;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.community.model.CommunityException;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

/**
 * Builds the community client and keeps the followed celebrities in step with the community
 * bookmarks.
 */
public class CommunityHelper {
    private static final String TAG = CommunityHelper.class.getSimpleName();

    /**
     * A client for the configured community URL that sends the stored sign-in token, if any.
     */
    public static CommunityService getService(Context context) throws CommunityException {
        CelebrityTrackerApplication app = CelebrityTrackerApplication.getInstance();
        // Falls back to a configuration built from the context when the application instance or
        // its loaded configuration is not available.
        CelebWatchConfiguration config = app != null && app.getCelebWatchConfig() != null
                ? app.getCelebWatchConfig() : new CelebWatchConfiguration(context);
        String url = config.getCommunityUrl();
        // isEmpty rejects both null and "", turning either into a CommunityException for the
        // caller.
        if (TextUtils.isEmpty(url)) {
            throw new CommunityException("No community URL is configured");
        }
        // The token is read on every call, so each new client carries the current sign-in state.
        return new CommunityService(url, ServiceFactory.getUserPreferences().getLucieToken());
    }

    /**
     * Lower-case hex SHA-1 of text.
     */
    public static String getSHAHash(String text) {
        try {
            return StringUtils.getSHA1Hash(text);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Checked exceptions are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Flips the celebrity's followed state in the local database, marks the feed for a refresh,
     * mirrors the change to the community bookmarks when signed in and tells open screens.
     */
    public static void toggleCelebrityFollowed(Context context, Celebrity celebrity) {
        // The target state is the opposite of the current one: a followed celebrity gets
        // unfollowed, and the reverse.
        boolean followed = !celebrity.isFollowed();
        try {
            CelebrityService celebrityService = new CelebrityService();
            if (followed) {
                celebrityService.followCelebrity(celebrity);
            } else {
                celebrityService.unFollowCelebrity(celebrity);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Failed to change followed state of " + celebrity.getCelebrityId(), e);
            // Returning here skips the refresh flag, the bookmark and the broadcast, so none of
            // them report a change the database did not make.
            return;
        }
        ServiceFactory.getUserPreferences().setRefreshNeeded(true);
        // Starts the bookmark call without waiting for it. The broadcast below goes out even if
        // the bookmark later fails.
        updateCommunityResource(context, celebrity, followed);
        CelebrityFollowBroadcastManager.getInstance(context).sendCelebrityFollowed(celebrity.getCelebrityId(), followed);
    }

    /**
     * When signed in, creates (followed) or deletes the celebrity's community bookmark.
     */
    public static void updateCommunityResource(Context context, final Celebrity celebrity, boolean followed) {
        IUserPreferences userPreferences = ServiceFactory.getUserPreferences();
        if (!userPreferences.isAuthenticated()) {
            // A signed-out user's follows are kept only in the local database.
            return;
        }
        try {
            getService(context).setBookmark(celebrity, followed, new Task.Callback<Boolean>() {
                @Override
                public void onTaskSuccess(Boolean response) {
                }

                @Override
                public void onTaskFailure(Task.Error error, boolean cancelled) {
                    // A failure is only logged, and the local followed state is not rolled back.
                    Log.e(TAG, String.format("Bookmark of %s failed: %s", celebrity.getCelebrityId(), error));
                }

                @Override
                public void onTaskProgress(Integer progress) {
                }
            });
        } catch (CommunityException e) {
            // Thrown by getService when no community URL is configured.
            Log.e(TAG, "Community service unavailable", e);
        }
    }
}
