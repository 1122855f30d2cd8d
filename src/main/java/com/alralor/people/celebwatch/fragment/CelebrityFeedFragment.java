/*
 * Shows a content feed for one celebrity, using the list, loader and cache set up by
 * BaseFeedFragment. newInstance puts the celebrity id and channel in the argument bundle.
 * onCreateView reads them back, loads the celebrity and builds a fresh ContentFilter, and it
 * attaches a cached filter record when one exists. setFeedContentFilter then gives that filter to
 * a list adapter it reuses. It starts the content loader on first use and reapplies the filter on
 * later calls.
 */
package com.alralor.people.celebwatch.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alralor.people.celebwatch.database.ContentFilterDbo;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.ContentFilter;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.utils.TrackingHelper;

import java.sql.SQLException;

public class CelebrityFeedFragment extends BaseFeedFragment {

    public static final String TAG = CelebrityFeedFragment.class.getSimpleName();

    private Celebrity mCelebrity;

    /**
     * The values go into the fragment arguments rather than fields, because Android keeps
     * arguments when it re-creates the fragment, and onCreateView reads them from there.
     */
    public static CelebrityFeedFragment newInstance(String celebrityId, String channel) {
        CelebrityFeedFragment newFragment = new CelebrityFeedFragment();
        Bundle args = new Bundle();
        args.putString("celebrity_id", celebrityId);
        args.putString("channel", channel);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        String celebrityId = getArguments().getString("celebrity_id");
        String channel = getArguments().getString("channel");
        // A null or empty id skips the lookup, and a SQLException is only logged. In both cases
        // mCelebrity keeps its previous value (null on first creation), and that value goes into
        // the filter.
        if (celebrityId != null && celebrityId.length() > 0) {
            try {
                mCelebrity = new CelebrityService().getCelebrity(celebrityId);
            } catch (SQLException e) {
                Log.e(TAG, String.format("Failed to load celebrity: %s", celebrityId), e);
            }
        }

        // A new filter is built on each view creation, so no settings carry over from an earlier
        // view.
        mContentFilter = new ContentFilter();
        mContentFilter.setShowPeopleContent(false);
        mContentFilter.setCelebrity(mCelebrity);

        mContentListView.setEmptyView(null);

        // With no channel, Twitter content is switched on instead. For example, newInstance("42",
        // null) gives a filter with Twitter content and no channel.
        if (channel == null) {
            mContentFilter.setShowTwitterContent(true);
        } else {
            mContentFilter.setChannel(channel);
        }

        // Paging restarts at the first item for each new filter.
        mContentFilter.setStart(0);

        // A cached record is attached only when the lookup finds one. A failed lookup is logged,
        // and the view is still returned with the filter built so far.
        try {
            ContentFilterDbo contentFilterDbo = mContentCacheService.lookupContentFilter(mContentFilter);
            if (contentFilterDbo != null) {
                mContentFilter.setContentFilterDbo(contentFilterDbo);
            }
        } catch (SQLException e) {
            com.alralor.people.celebwatch.logic.utils.Log.e("ContentMenu.ContentMenu.init", "Failed to find filter.", e);
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentFilter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the feed counts as a new view.
        TrackingHelper.trackNewsTimeLineView(getActivity());
    }

    @Override
    public void setFeedContentFilter() {
        // The adapter is created once, with the image cache binding and the current activity, and
        // is reused on later calls. Only its filter and its place in the list are refreshed.
        if (mContentListAdapter == null) {
            mContentListAdapter = new ContentListAdapter(mImageCacheBinding, getActivity());
        }

        mContentListAdapter.setContentFilter(mContentFilter);
        mContentListView.getRefreshableView().setAdapter(mContentListAdapter);

        // Start loading on first use, otherwise re-apply the filter to the existing loader
        if (getLoaderManager().getLoader(CONTENT_LOADER_ID) == null) {
            super.loadFilter();
        } else {
            super.applyFilter();
        }
    }
}
