/*
 * Records content ids in a plain-text cache file, one per line, and reports them as JSON to a
 * tracker URL. track adds ids without duplicates. sync reads the file and starts a
 * SpotlightImpressionSyncTask, which posts the community id with those ids. On a 2xx reply the
 * task deletes just the sent ids from the file. track, sync's read and the task's update lock the
 * class object, so trackers on one file cannot interleave those steps.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.sdk.concurrent.Task;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reporter of impressions.
 * Saves IDs of impressions to a cache file and syncs them to the tracker URL.
 */
public class SpotlightImpressionTracker {
    public static final String TRACKER_URL_TEST = "https://tracker-test.example/statistics/";
    private String mTrackerUrl;
    private String mCacheFilePath;

    private SpotlightImpressionTracker() {
    }

    /**
     * The cache path stays null here, and readCache then gives null. So track needs
     * setCacheFilePath first, while sync just starts nothing.
     */
    public SpotlightImpressionTracker(String trackerUrl) {
        this();
        mTrackerUrl = trackerUrl;
    }

    public SpotlightImpressionTracker(String url, String cachePath) {
        this(url);
        mCacheFilePath = cachePath;
    }

    /**
     * The whole cache file is read, extended and rewritten under the class-wide lock, since each
     * caller makes its own tracker, so the file holds each id once, in first-tracked order.
     */
    public void track(String lilyId) throws IOException {
        // synchronize to prevent any sort of corruption
        synchronized (SpotlightImpressionTracker.class) {
            List<String> savedIds = readCache();

            // add if there's no dupes
            if (!savedIds.contains(lilyId)) {
                savedIds.add(lilyId);
            }

            saveCache(savedIds);
        }
    }

    /**
     * Does one read and one write for the whole array. Each id is checked against the growing
     * list, so repeats inside the array are dropped too: a file holding b plus the array a, b, a
     * ends as b then a.
     */
    public void track(String[] lilyIds) throws IOException {
        synchronized (SpotlightImpressionTracker.class) {
            List<String> savedIds = readCache();

            for (String lilyId : lilyIds) {
                if (!savedIds.contains(lilyId)) {
                    savedIds.add(lilyId);
                }
            }
            saveCache(savedIds);
        }
    }

    /**
     * Only the read is locked; the post runs later in the task. With no path, no file or an empty
     * file, no task starts and the callback is never called.
     */
    public void sync(Task.Callback<Integer> callback) throws IOException {
        List<String> ids;
        synchronized (SpotlightImpressionTracker.class) {
            ids = readCache();
        }
        if (ids != null && ids.size() > 0) {
            SpotlightImpressionSyncTask task = new SpotlightImpressionSyncTask(ids);
            if (callback != null) {
                task.registerOnCompleteCallback(callback);
            }
            task.start();
        }
    }

    /**
     * Deletes every cached id, synced or not, and afterwards readCache gives an empty list. This
     * method takes no lock itself.
     */
    public void clear() {
        File file = new File(mCacheFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Gives null without a path, an empty list when the file does not yet exist, and otherwise one
     * entry per line in file order.
     */
    private List<String> readCache() throws IOException {
        List<String> ids;

        if (mCacheFilePath == null) {
            ids = null;
        } else {
            File cacheFile = new File(mCacheFilePath);
            if (cacheFile.exists()) {
                BufferedReader reader;

                reader = new BufferedReader(new FileReader(cacheFile));
                ids = new ArrayList<String>();
                String line;

                while ((line = reader.readLine()) != null) {
                    ids.add(line);
                }

                reader.close();
            } else {
                ids = new ArrayList<String>();
            }
        }

        return ids;
    }

    /**
     * Overwrites the file and ends each id with a newline, so readCache reads back the same list.
     */
    private void saveCache(List<String> ids) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(mCacheFilePath));
        for (String id : ids) {
            writer.write(id);
            writer.write("\n");
        }

        writer.close();
    }

    public String getCacheFilePath() {
        return mCacheFilePath;
    }

    public void setCacheFilePath(String cacheFilePath) {
        mCacheFilePath = cacheFilePath;
    }

    protected class SpotlightImpressionSyncTask extends Task<Integer> {
        private List<String> mLilyIds;
        private String mUserId;

        public SpotlightImpressionSyncTask(List<String> ids) throws IOException {
            // The community id is read once, when the task is built; if it is null then, the task
            // fails validation.
            IUserPreferences userPrefs = ServiceFactory.getUserPreferences();
            mUserId = userPrefs.getCommunityId();
            mLilyIds = ids;
        }

        @Override
        protected Task.Error validatePreRunState() {
            // A missing user id is reported ahead of an empty id list, and both errors use code 0.
            return mUserId == null ? new Task.Error(0, "Can't sync without a user ID")
                    : mLilyIds == null || mLilyIds.size() == 0 ? new Task.Error(0, "No IDs to sync")
                    : null;
        }

        /**
         * For user u1 and ids a and b, gives an object with user.id set to u1 and content.ids set
         * to ["a","b"].
         */
        protected String buildIdsJson() throws JSONException {
            JSONObject root = new JSONObject();
            root.put("user.id", mUserId);

            JSONArray idsArray = new JSONArray(mLilyIds);
            root.put("content.ids", idsArray);

            return root.toString();
        }

        @Override
        protected Integer run() throws Exception {
            HttpPost post = new HttpPost(SpotlightImpressionTracker.this.mTrackerUrl);

            HttpClient client = new DefaultHttpClient();
            String jsonBody = buildIdsJson();

            post.setHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(jsonBody, "UTF-8"));

            Log.d("SpotlightImpressionTracker$SpotlightImpressionSyncTask", String.format("=====> spotlight tracker: %s", jsonBody));

            try {
                HttpResponse response = client.execute(post);
                int code = response.getStatusLine().getStatusCode();

                // if success remove the sent ids from the cache file
                if (code >= 200 && code < 300) {
                    synchronized (SpotlightImpressionTracker.class) {
                        // Re-reads the file under the lock instead of reusing the sent list, so
                        // ids tracked while the post was in flight survive. When nothing remains,
                        // the file is deleted rather than left empty.
                        List<String> remaining = readCache();
                        remaining.removeAll(mLilyIds);
                        if (remaining.isEmpty()) {
                            SpotlightImpressionTracker.this.clear();
                        } else {
                            saveCache(remaining);
                        }
                    }
                } else {
                    // get the response body and set the error appropriately
                    String bodyStr = "[empty]";
                    InputStream body = response.getEntity().getContent();
                    if (body != null) {
                        bodyStr = IOUtils.toString(body);
                    }

                    // The error's code is the HTTP status, and its message is the reply body, or
                    // [empty] when there is no body stream.
                    setError(new Task.Error(code, bodyStr));
                }

                // The HTTP status is the task's result for both success and failure replies.
                return code;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }
}
