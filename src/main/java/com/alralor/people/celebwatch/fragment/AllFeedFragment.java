/*
 * Shows the all-content feed with a breaking-news header and AdColony ads. onCreate builds an
 * AdColony controller from the configuration stored under "allfeedfragment". Each onCreateView
 * builds a people-content filter starting at offset 0, replaces it with a saved filter record when
 * the cache holds one, and registers a receiver for breaking-news change broadcasts. After the
 * view exists, the base class's setContentFilter runs. This class's setFeedContentFilter override
 * builds the adapter and header once, reloads content groups, and either starts or reapplies the
 * content loader. AdColony follows resume and pause, and the receiver and header are released in
 * onDestroyView.
 */
package com.alralor.people.celebwatch.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jirbo.adcolony.AdColony;
import com.alralor.people.celebwatch.database.ContentFilterDbo;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.model.BreakingNews;
import com.alralor.people.celebwatch.model.ContentFilter;
import com.alralor.people.celebwatch.model.dto.AdColonyConfiguration;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.AdColonyController;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.people.celebwatch.view.ContentListHeaderView;

import java.sql.SQLException;
import java.util.List;

/**
 * <p>Create all feed fragment.</p>
 */
public class AllFeedFragment extends BaseFeedFragment {
    public static final String TAG = AllFeedFragment.class.getSimpleName();

    /**
     * The header is created lazily in setFeedContentFilter and cleared in onDestroyView, so each
     * new view gets its own header.
     */
    protected ContentListHeaderView mContentListHeaderView;

    /**
     * This receiver exists only between onCreateView and onDestroyView.
     */
    private BroadcastReceiver mBreakingNewsReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AdColony controller is built once for each fragment instance, not once for each
        // view.
        initiateAdColony();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Make the pull to refresh view just show a loading indicator.
        mContentListView.setEmptyView(null);

        // A fresh default filter is built for every view: people content is on and paging starts
        // at 0.
        mContentFilter = new ContentFilter();
        mContentFilter.setShowPeopleContent(true);
        mContentFilter.setStart(0);
        // See if there is a saved ContentFilter.
        try {
            // A null result keeps the defaults. An SQLException is logged and also leaves the
            // defaults in place.
            ContentFilterDbo contentFilterDbo = mContentCacheService.lookupContentFilter(mContentFilter);
            if (contentFilterDbo != null) {
                mContentFilter.setContentFilterDbo(contentFilterDbo);
            }
        } catch (SQLException e) {
            com.alralor.people.celebwatch.logic.utils.Log.e("ContentMenu.ContentMenu.init", "Failed to find filter.", e);
        }

        // Broadcasts only refresh the header, and reloadBreakingNews ignores them while no header
        // exists.
        mBreakingNewsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadBreakingNews();
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The registration is
        // made on the activity, so it must be undone in onDestroyView.
        getActivity().registerReceiver(mBreakingNewsReceiver,
                new IntentFilter("com.alralor.people.celebwatch.intent.BreakingNewsChanged"), Context.RECEIVER_NOT_EXPORTED);


        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has finished its own view setup.
        setContentFilter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume here is paired with AdColony.pause in onPause. Every resume records one
        // timeline view.
        AdColony.resume(getActivity());
        TrackingHelper.trackNewsTimeLineView(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        AdColony.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the registration made in onCreateView. Clearing the header lets the next
        // view's setFeedContentFilter build a new header and add it to the new list.
        getActivity().unregisterReceiver(mBreakingNewsReceiver);
        mBreakingNewsReceiver = null;
        mContentListHeaderView = null;
    }


    @Override
    public void setFeedContentFilter() {

        // The adapter is built once and the header once per view, and both are reused on later
        // calls. Only the filter and content groups are refreshed.
        if (mContentListAdapter == null) mContentListAdapter = new ContentListAdapter(mImageCacheBinding, getActivity());
        mContentListAdapter.setContentFilter(mContentFilter);

        if (mContentListHeaderView == null) {
            mContentListHeaderView = new ContentListHeaderView(getActivity());
            mContentListHeaderView.setmContentGroupLoadListener(this);
            mContentListHeaderView.setListAdapter(mContentListAdapter);
            mContentListHeaderView.setImageCacheBinding(mImageCacheBinding);
            // Adds the header to the list only on the first call for a view, so it is never added twice.
            mContentListView.getRefreshableView().addHeaderView(mContentListHeaderView, null, true);
        }

        // Content groups are reloaded on every call, even when the header is reused.
        mContentListHeaderView.loadContentGroups();

        // The base loadFilter is used when no loader is registered under CONTENT_LOADER_ID yet.
        // When one already exists, applyFilter is used so the existing loader is reused.
        Loader myLoader = getLoaderManager().getLoader(CONTENT_LOADER_ID);
        if (null == myLoader) {
            super.loadFilter();
        } else {
            super.applyFilter();
        }
    }


    /**
     * Does nothing until a header exists. Otherwise it pushes the stored breaking-news list to the
     * header, even when that list is null or empty. A click listener is installed only when the
     * first item exists and has a content id, and otherwise any earlier listener stays. For
     * example, with a first item whose id is "42", the listener is set. A later click on that item
     * opens its detail page.
     */
    private void reloadBreakingNews() {
        if (mContentListHeaderView != null) {
            List<BreakingNews> breakingNews = ServiceFactory.getUserPreferences().getBreakingNews();
            Log.d("ContentListFragment", String.format("BREAKING: %s", breakingNews));
            mContentListHeaderView.setBreakingNewsItems(breakingNews);

            if (breakingNews != null && !breakingNews.isEmpty()) {
                final BreakingNews topBreakingNews = breakingNews.get(0);
                if (topBreakingNews != null) {
                    if (topBreakingNews.getmContentId() != null) {

                        // The listener reads the id of the item that was clicked, not the id of
                        // the top item that allowed it to be installed.
                        mContentListHeaderView.setBreakingNewsClickListener(new ContentListHeaderView.BreakingNewsClickListener() {
                            @Override
                            public void onBreakingNewsClicked(BreakingNews breakingNews) {

                                // the item with content id "1" is not opened in the detail page
                                if (!breakingNews.getmContentId().equals("1")){
                                    // otherwise navigate to detail page as normal
                                    NavigationUtils.startDetailActivity(getActivity(), breakingNews.getmContentId());
                                }
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Looks up the AdColony settings stored under the key "allfeedfragment" and builds a
     * controller bound to the host activity.
     */
    protected void initiateAdColony() {
        AdColonyConfiguration adColonyConfiguration = mCelebWatchConfiguration.getAdColonyConfiguration("allfeedfragment");
        mAdColonyController = new AdColonyController(getActivity(), adColonyConfiguration);
    }
}
