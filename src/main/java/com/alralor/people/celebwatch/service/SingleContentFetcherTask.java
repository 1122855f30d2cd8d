package com.alralor.people.celebwatch.service;

import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentFilter;
import com.alralor.sdk.concurrent.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * This task is designed to fetch a single item of content when there is no list to know ahead of time and it is only requested by the id.
 */
public class SingleContentFetcherTask extends Task<Content> {

    private String mContentId;

    public SingleContentFetcherTask(String contentId) {
        mContentId = contentId;
    }

    /**
     * Keeps a task from being built without a content ID.
     */
    private SingleContentFetcherTask() {};

    @Override
    protected Error validatePreRunState() {
        if(this.mContentId == null) {
            // A null ID is rejected before run, with error code -1.
            return new Error(-1, "Content ID cannot be null");
        }
        return null;
    }

    @Override
    protected Content run() throws Exception {
        ContentService contentService = new ContentService();
        ContentFilter filter = new ContentFilter();
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(this.mContentId);
        filter.setContentIds(ids);
        // Forcing a refresh makes the service query Solr even if the item was fetched before.
        filter.setForceRefresh(true); // make sure we go get it from solr in case we have been here before
        filter.setShowPeopleContent(true);
        filter.setShowTwitterContent(false);
        List<Content> contentList = contentService.fetchContentForFilter(filter);
        // A null or empty result sets an error. A non-empty list with no matching ID returns null
        // and sets no error.
        if ( contentList != null && contentList.size() != 0 ) {
            for(Content content : contentList) {
                if ( content.getContentId().equals(mContentId) ) {
                    return content;
                }
            }
        } else {
            setError(new Error(-1, "No contents found for ID " + mContentId));
            return null;
        }
        return null;
    }
}
