/*
 * Builds a feed screen: a pull-to-refresh list whose adapter is a timeline ad adapter wrapped
 * around a content adapter, filled by a background loader that reads a content filter shared with
 * the fragment. Subclasses fill the filter in setFeedContentFilter; setContentFilter then picks
 * the ad configuration, installs the adapter and hooks up the banner, and loadFilter or
 * applyFilter start the loader. onLoadFinished merges each result on the UI thread, dropping rows
 * whose content id is already listed and clearing the list first when the filter's start is 0.
 * Pulling down resets the filter to the first page, clears its cache and reloads, while pulling up
 * advances one page, guarded by isLoadingMore. The banner layout moves between a list item that
 * scrolls with the list and a fixed placeholder below it, driven by the item's anchored and moved
 * events. onCreateView and onViewCreated must run before setContentFilter, which uses the list
 * view, the anchor item and the image binding they create.
 */
package com.alralor.people.celebwatch.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.activity.WebPageActivity;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentFilter;
import com.alralor.people.celebwatch.model.dto.CelebWatchConfiguration;
import com.alralor.people.celebwatch.service.ContentCacheService;
import com.alralor.people.celebwatch.service.ContentService;
import com.alralor.people.celebwatch.utils.AdColonyController;
import com.alralor.people.celebwatch.utils.DateTimeUtils;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.TimelineAdConfiguration;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.people.celebwatch.view.ContentListHeaderView;
import com.alralor.people.celebwatch.widget.ScrollingBottomAnchorListItem;
import com.alralor.sdk.ads.AdView;
import com.alralor.sdk.dfp.DFPAdCallBack;
import com.alralor.sdk.dfp.DFPAdController;
import com.alralor.sdk.dfp.DfpAdUnit;
import com.alralor.sdk.net.ImageCache;
import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.util.CustomLog;
import com.alralor.sdk.util.Event;
import com.alralor.sdk.util.EventHandler;
import com.alralor.sdk.util.NetworkUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Base feed fragment: loads paged content into a pull-to-refresh list with timeline and banner ads.
 */
public abstract class BaseFeedFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Content>>, View.OnClickListener, AbsListView.RecyclerListener, ContentListHeaderView.ContentGroupLoadListener, AdView.AdEventListener {

    /**
     * Banner height in dp; onCreateView converts it to pixels for the footer spacer, e.g. 56 dp at
     * density 2.0 gives 112 px.
     */
    protected static final int AD_VIEW_HEIGHT_DIP = 56;
    /**
     * The single loader id used by both initLoader and restartLoader, so a restart replaces the
     * current load rather than running a second one.
     */
    protected static final int CONTENT_LOADER_ID = 0;
    public static final String TAG = BaseFeedFragment.class.getSimpleName();

    /**
     * Used by the pull-down refresh to drop cached rows for the current filter before reloading.
     */
    protected ContentCacheService mContentCacheService;

    /**
     * Paging and query state: filled by subclasses, handed by reference to each ContentLoader, and
     * its start offset decides whether a result replaces or extends the list.
     */
    protected ContentFilter mContentFilter;

    /**
     * Content adapter that setContentFilter wraps in the timeline ad adapter; onLoadFinished may
     * reassign it from the adapter found on the list.
     */
    protected ContentListAdapter mContentListAdapter;

    /**
     * Created with the view and released in onDestroyView.
     */
    protected ImageCache mImageCache;

    protected ImageCacheBinding mImageCacheBinding;

    protected CelebWatchConfiguration mCelebWatchConfiguration;

    protected PullToRefreshListView mContentListView;
    protected TimelineAdAdapter mTimeLineAdAdapter;
    private View mBottomButtonSpacer;
    /**
     * Screen density, read once in onCreate.
     */
    protected float density;

    protected AdColonyController mAdColonyController;

    /**
     * Number of rows per page, passed to the filter on both reset and next-page moves.
     */
    protected final int PAGE_SIZE = 15;

    /**
     * Set by a pull-up request and cleared in onLoadFinished; while true, further pull-ups do not
     * advance the page.
     */
    protected boolean isLoadingMore;

    /**
     * DFP banner ad.
     * The View in which to display ad.
     */
    private LinearLayout mSnapBannerAd;
    /**
     *Place holder to hold ad when anchored to bottom
     */
    private FrameLayout mBottomAdPlaceHolder;

    /**
     * List item that holds the banner while it scrolls with the list and raises the anchored and
     * moved events.
     */
    private ScrollingBottomAnchorListItem mScrollingBottomAnchorListItem;

    /**
     * Registered on the anchor item's events in setContentFilter.
     */
    private EventHandler<Integer> mAnchoredToBottomHandler;
    private EventHandler<Integer> mMovedFromBottomEventHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configuration is read once per fragment from the application singleton.
        mCelebWatchConfiguration = CelebrityTrackerApplication.getInstance().getCelebWatchConfig();
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.base_feed_fragment, container, false);

        mImageCache = new ImageCache(getActivity(), "ContextListFragmentCache");
        mImageCacheBinding = new ImageCacheBinding(getActivity(), mImageCache);
        //init the ad basics first
        mBottomAdPlaceHolder = (FrameLayout) root.findViewById(R.id.layout_bottom_ad_placeholder);

        mContentListView = (PullToRefreshListView) root.findViewById(R.id.list_content);
        mContentListView.getRefreshableView().setDividerHeight(0);
        mContentListView.getRefreshableView().setSelector(R.color.transparent_grey);
        // The fragment receives recycled rows through onMovedToScrapHeap, which does nothing.
        mContentListView.getRefreshableView().setRecyclerListener(this);

        mContentCacheService = new ContentCacheService();
        mContentListView.setOnRefreshListener(mListViewRefreshListener);
        // The list shows this view whenever its adapter has no rows.
        mContentListView.getRefreshableView().setEmptyView(root.findViewById(R.id.empty_user_feed_layout));
        //footer spacer used while the banner is anchored to the bottom
        mBottomButtonSpacer = new View(getActivity());
        // applyDimension turns dp into pixels and the cast truncates, e.g. 56 dp at density 1.5
        // gives 84 px.
        int height = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, AD_VIEW_HEIGHT_DIP, getResources()
                        .getDisplayMetrics());
        mBottomButtonSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        mBottomButtonSpacer.setBackgroundColor(getResources().getColor(R.color.blue));

        // Lets the fragment contribute items to the activity's options menu.
        setHasOptionsMenu(true);
        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner container starts hidden; it becomes visible when an ad loads or when it is
        // anchored to the bottom.
        mSnapBannerAd = new LinearLayout(getActivity());
        mSnapBannerAd.setVisibility(View.GONE);
        mScrollingBottomAnchorListItem = new ScrollingBottomAnchorListItem(getActivity());
        // The anchor item watches this list to know when it reaches or leaves the bottom.
        mScrollingBottomAnchorListItem.setContainerView(mContentListView);

        mImageCache = new ImageCache(getActivity(), "ContextListFragmentCache");
        mImageCacheBinding = new ImageCacheBinding(getActivity(), mImageCache);

        // On reaching the bottom the banner leaves the list for the fixed placeholder, and the
        // spacer is added as a footer so the list gains extra scroll height.
        mAnchoredToBottomHandler = new EventHandler<Integer>() {
            @Override
            public void onEvent(final Object sender, final Integer aParams) {
                Log.d("ContentListFragment.onEvent", "Anchored on Bottom..");
                // Detach the banner from the anchor item before it is reparented.
                mScrollingBottomAnchorListItem.setInnerView(null);

                //move the ad to bottom placeholder view on the bottom
                moveSnapBannerAdToBottomPlaceHolder();

                //add bottom button spacer on the listview
                mContentListView.getRefreshableView().addFooterView(mBottomButtonSpacer);
                mSnapBannerAd.setVisibility(View.VISIBLE);
            }
        };

        // Reverse of the anchored handler: the banner goes back inside the scrolling item and the
        // footer spacer is removed.
        mMovedFromBottomEventHandler = new EventHandler<Integer>() {
            @Override
            public void onEvent(final Object sender, final Integer aParams) {
                Log.d("ContentListFragment.onEvent", "Moved from Bottom..");

                // An Android view can have only one parent, so the banner must leave the
                // placeholder before the anchor item takes it.
                mBottomAdPlaceHolder.removeView(mSnapBannerAd);
                mScrollingBottomAnchorListItem.setInnerView(mSnapBannerAd);
                //remove the footer bottom padding
                mContentListView.getRefreshableView().removeFooterView(mBottomButtonSpacer);
                // Center the ad horizontally.
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

                // 4 dp of margin above and below the centred banner, converted to pixels for this
                // screen.
                int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                layoutParams.setMargins(0, marginInDp, 0, marginInDp);

                mSnapBannerAd.setLayoutParams(layoutParams);
            }
        };


        // Each scroll callback feeds both the public scroll event and the anchor item's bottom
        // checks.
        mContentListView.setOnScrollListener(new ContentListOnScrollListener());
    }

    /***
     * Move the ad from inside the list to outside the list
     */
    private void moveSnapBannerAdToBottomPlaceHolder(){
        // Whatever currently holds the banner, the anchor item or the placeholder, must release it
        // first, since a view with a parent cannot be added again.
        if (mSnapBannerAd.getParent() != null) {
            ((ViewGroup) mSnapBannerAd.getParent()).removeView(mSnapBannerAd);
        }

        // MATCH_PARENT makes the banner fill the placeholder.
        mBottomAdPlaceHolder.addView(mSnapBannerAd, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onPause() {
        super.onPause();
        // ListView returns a HeaderViewListAdapter once headers or footers exist, so this call is
        // made only when the timeline adapter is set directly.
        if (mContentListView.getRefreshableView().getAdapter() instanceof TimelineAdAdapter) {
            TimelineAdAdapter timelineAdAdapter = (TimelineAdAdapter) mContentListView.getRefreshableView().getAdapter();
            timelineAdAdapter.onLoadComplete();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by setContentFilter and again by the pull-down refresh; setContentFilter reads
     * mContentFilter right after, so implementations must leave it non-null.
     */
    public abstract void setFeedContentFilter();

    /**
     * The ad configuration is chosen in order: single celebrity first, then people-only news,
     * otherwise the general timeline; a filter that is both single celebrity and people-only gets
     * the single-celebrity configuration.
     */
    public void setContentFilter() {
        setFeedContentFilter();

        TimelineAdConfiguration adConfiguration;
        if (mContentFilter.isSingleCelebrity()) {
            adConfiguration = TimelineAdConfiguration.GetConfiguraitonForSingleCelebTimeline(getActivity());
        } else if (mContentFilter.isShowPeopleContentOnly()) {
            adConfiguration = TimelineAdConfiguration.GetConfigurationForNewsTimeline(getActivity());
        } else {
            adConfiguration = TimelineAdConfiguration.GetConfiguraitonForYourCelebsTimeline(getActivity());
        }


        // Set the ad adapter on the list
        mTimeLineAdAdapter = new TimelineAdAdapter(
                mContentListAdapter,
                mImageCacheBinding,
                adConfiguration,
                mContentFilter.isShowTwitterContent(),
                mAdColonyController
        );
        // The anchor item is shared with the adapter so the adapter can place it in the list.
        mTimeLineAdAdapter.setScrollingBottomAnchorListItem(mScrollingBottomAnchorListItem);
        mContentListView.getRefreshableView().setAdapter(mTimeLineAdAdapter);
        // The handlers are registered on each call to this method.
        mScrollingBottomAnchorListItem.getAnchoredToBottom().registerHandler(mAnchoredToBottomHandler);
        mScrollingBottomAnchorListItem.getMovedFromBottom().registerHandler(mMovedFromBottomEventHandler);

        // The banner is placed and requested only when the configuration allows it and the feed is
        // not for a single celebrity.
        if (adConfiguration.isShowSnapBannerAd() && !mContentFilter.isSingleCelebrity()) {
            //Move the ad to the bottom place holder
            moveSnapBannerAdToBottomPlaceHolder();
            reloadSnapBanner();
        }
    }

    /**
     * initLoader reuses an existing loader with this id if there is one; the spinner is shown only
     * for the first page.
     */
    protected void loadFilter() {
        getLoaderManager().initLoader(CONTENT_LOADER_ID, null, this);
        if (mContentFilter.getStart() == 0) {
            showLoading();
        }
    }

    /**
     * restartLoader drops the old loader and asks onCreateLoader for a new one with the current
     * filter; the spinner appears first when start is 0.
     */
    protected void applyFilter() {
        if (mContentFilter.getStart() == 0) {
            showLoading();
        }
        getLoaderManager().restartLoader(CONTENT_LOADER_ID, null, this);
    }

    private void showLoading() {
        // Posted to the UI thread because it changes views.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                mContentListView.setRefreshing();
            }
        });
    }

    /**
     * Handles both ends of the list: pulling down means a full refresh, any other mode is taken as
     * a request for the next page.
     */
    protected PullToRefreshBase.OnRefreshListener<ListView> mListViewRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
            // If mode is pull from top, then a refresh is being requested
            if (mContentListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                // Offline: show the error and end the refresh indicator at once, leaving the
                // filter unchanged.
                if (!NetworkUtils.isNetworkReachable(getActivity())) {
                    ErrorHelper.showOfflineError(getActivity());
                    mContentListView.onRefreshComplete();
                } else {
                    // Back to the first page with force refresh set, so the next result replaces
                    // the list; a failure to clear the cache is only logged and the refresh still
                    // goes on.
                    mContentFilter.resetPage(PAGE_SIZE);
                    mContentFilter.setForceRefresh(true);
                    try {
                        mContentCacheService.clearCacheForFilter(mContentFilter);
                    } catch (SQLException e) {
                        Log.e("ContentListFragment.onRefresh", "Failed to clear cache for filter.", e);
                    }
                    reloadSnapBanner();
                    // The subclass re-applies its filter, now reset, to run the reload.
                    setFeedContentFilter();
                }
            } else {
                // A second pull-up while a page is loading is ignored until onLoadFinished clears
                // the flag.
                if (!isLoadingMore) {//Prevent loading more content more than once
                    isLoadingMore = true;
                    // The next page is being requested
                    mContentFilter.moveToNextPage(PAGE_SIZE);
                    TrackingHelper.trackLoadMore(getActivity(), mContentFilter.getStart());
                    applyFilter();
                }
            }
        }
    };


    private void updateLastUpdatedLabel(final ContentFilter aContentFilter) {
        // The label changes only when the filter has a modified-until time; its text comes from
        // the last-updated time.
        if (aContentFilter.getModifiedUntil() != null) {
            String timeDiffString = DateTimeUtils.getInstance(getActivity()).getTimeDiffString(
                    aContentFilter.getLastUpdated().getTime());
            mContentListView.setLastUpdatedLabel(String.format("Last Updated: %s", timeDiffString));
        }
    }

    @Override
    public Loader<List<Content>> onCreateLoader(int loaderId, Bundle bundle) {
        // The loader receives the filter object itself, so it sees the page and refresh settings
        // as they are when it runs.
        return new ContentLoader(getActivity(), mContentFilter);
    }

    @Override
    public void onLoadFinished(final Loader<List<Content>> listLoader, final List<Content> contents) {

        // Result handling touches views and adapters, so it runs on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContentListView.onRefreshComplete();
                // Cleared after every finished load, so only the load started by a pull-down
                // carries the flag.
                mContentFilter.setForceRefresh(false);
                updateLastUpdatedLabel(mContentFilter);
                // The adapters are looked up again from the list, directly or inside a
                // HeaderViewListAdapter, so the fields match what the list actually shows.
                if (mContentListView.getRefreshableView().getAdapter() instanceof TimelineAdAdapter) {
                    mTimeLineAdAdapter = (TimelineAdAdapter) mContentListView.getRefreshableView().getAdapter();
                    mTimeLineAdAdapter.onLoadComplete();
                } else if (mContentListView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
                    ListAdapter lva = ((HeaderViewListAdapter) mContentListView.getRefreshableView().getAdapter()).getWrappedAdapter();
                    if (lva instanceof TimelineAdAdapter) {
                        mTimeLineAdAdapter = (TimelineAdAdapter) lva;
                        mContentListAdapter = mTimeLineAdAdapter.getContentAdapter();
                    } else if (lva instanceof ContentListAdapter) {
                        mContentListAdapter = (ContentListAdapter) lva;
                    }
                }
                //notify data change
                if (contents != null) {
                    List<Content> currentContentList = mContentListAdapter.getContentList();


                    if (currentContentList != null) {
                        // Start 0 means a fresh first page, so the old rows are dropped.
                        if (mContentFilter.getStart() == 0) {
                            currentContentList.clear();
                        }

                        // Add the contents to the list after running through a uniqueness filter
                        for (final Content content : contents) {
                            // Each new row is compared by content id against the whole list,
                            // including rows added earlier in this batch: a list with ids 1 and 2
                            // plus a batch of 2, 3, 3 ends as 1, 2, 3.
                            final boolean exists = CollectionUtils.exists(currentContentList, new Predicate() {
                                @Override
                                public boolean evaluate(final Object object) {
                                    return content.getContentId().equals(((Content) object).getContentId());
                                }
                            });

                            if (!exists) {
                                currentContentList.add(content);
                            }

                        }

                        // The same list instance is handed back so the adapter picks up the
                        // change.
                        mContentListAdapter.setContentList(currentContentList);
                    }
                }

                // this is a load more event
                // smooth scroll down so they can see the new items
                if (isLoadingMore) {
                    isLoadingMore = false;
                    mContentListView.getRefreshableView().smoothScrollBy(150, 150);
                }
            }
        });

    }

    @Override
    public void onLoaderReset(final Loader<List<Content>> listLoader) {
        // The refresh indicator is ended only when the loader was started and the fragment is not
        // being removed.
        if (listLoader.isStarted() && !isRemoving()) {
            mContentListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(final View v) {
        // Info and settings buttons open their screens; other views are ignored.
        if (v.getId() == R.id.ivInfoButton) {
            NavigationUtils.startTermsOfServiceActivity(getActivity());
        } else if (v.getId() == R.id.ivSettingsButton) {
            NavigationUtils.startSettingsActivity(getActivity());
        }
    }

    private Event<Integer> mOnScroll;

    /**
     * The event is created on first use, so callers always get a non-null event.
     */
    public Event<Integer> getOnScroll() {
        if (mOnScroll == null) {
            mOnScroll = new Event<>();
        }
        return mOnScroll;
    }

    /**
     * Replacing the event drops any handlers registered on the previous one.
     */
    public void setOnScroll(final Event<Integer> onScroll) {
        mOnScroll = onScroll;
    }


    /**
     * Forwards each scroll to listeners of getOnScroll, passing the first visible position, and
     * lets the anchor item check its position.
     */
    private class ContentListOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(final AbsListView aAbsListView, final int state) {

        }

        @Override
        public void onScroll(
                final AbsListView aAbsListView,
                final int firstVisibleItem,
                final int visibleItemCount,
                final int totalItemCount) {
            // Notify scroll listeners and update the bottom-anchored ad item.
            getOnScroll().trigger(aAbsListView, firstVisibleItem);
            mScrollingBottomAnchorListItem.triggerEvents();
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Image resources are released in this order: bindings first, then the cache's bitmaps;
        // the next onCreateView builds new ones.
        mImageCacheBinding.unbindAll();
        mImageCacheBinding.setImageCache(null);
        mImageCache.recycleBitmaps();
        mImageCache = null;
        mImageCacheBinding = null;
        // The controller holds this view's banner layout, so a new view gets a new controller.
        mDfpAdController = null;
    }

    @Override
    public void onMovedToScrapHeap(final View view) {
    }

    @Override
    public void onContentGroupsReloaded() {

    }

    /**
     * Bound to this view's banner layout, so it is cleared when the view is destroyed and rebuilt
     * on the next reload.
     */
    private DFPAdController mDfpAdController = null;
    /**
     * Built on the first reload and kept for the fragment's lifetime.
     */
    private DfpAdUnit mDfpAdUnit = null;

    /**
     * Created once and reused for every ad request.
     */
    private FeedFragmentDFPAdCallBack mFeedFragmentDFPAdCallBack;
    /**
     * Reload Snap Banner
     */
    public void reloadSnapBanner() {
        CustomLog.d(TAG, "loadAd()");

        // Stays null except on the call that builds the ad unit in test mode.
        Bundle dfpCustomTargetBundle = null;

        // The ad unit and the callback are built once and reused; the controller is built once per
        // view. The test-mode
        // targeting bundle is only filled on the call that creates the ad unit; later calls pass
        // null.
        if (mDfpAdUnit == null) {
            Resources resources = getResources();
            // In test mode, one custom targeting key and value from resources go with the first
            // request.
            if (resources.getBoolean(R.bool.dfp_test_mode)) {
                String dfpTestModeCustomParamName = resources.getString(R.string.dfp_ad_test_target_custom_parm_name);
                String dfpTestModeCustomParamVal = resources.getString(R.string.dfp_ad_test_target_custom_parm_val);
                dfpCustomTargetBundle = new Bundle();
                dfpCustomTargetBundle.putString(dfpTestModeCustomParamName, dfpTestModeCustomParamVal);
            }

            String adTag = this.getString(R.string.dfp_ad_zone_homepage);
            int width = getResources().getInteger(R.integer.dfp_ad_banner_width_dp);
            int height = getResources().getInteger(R.integer.dfp_ad_banner_height_dp);
            // Ad size in dp from integer resources.
            AdSize customAdSize = new AdSize(width, height);
            mDfpAdUnit = new DfpAdUnit(adTag, customAdSize, null);
        }
        if (mDfpAdController == null) {
            mDfpAdController = new DFPAdController(mSnapBannerAd, mDfpAdUnit);
        }
        if (mFeedFragmentDFPAdCallBack == null) {
            mFeedFragmentDFPAdCallBack = new FeedFragmentDFPAdCallBack();
        }

        // The callback makes the banner visible when an ad loads.
        mDfpAdController.getAd(getActivity(), dfpCustomTargetBundle, mFeedFragmentDFPAdCallBack);
    }

    /**
     * Called by the ad callback when the banner fails to load; empty here, for subclasses to
     * override.
     */
    protected void onFooterAdLoadFail(View adViewHolder, DfpAdUnit dfpAdUnit) {
        //Override this method to handle ad load failed event
    }

    private void layoutSnapBanner() {

    }

    @Override
    public void onExpand(com.alralor.sdk.ads.AdView adView) {

    }

    @Override
    public void onCollapse(com.alralor.sdk.ads.AdView adView) {

    }

    /**
     * When an ad is clicked the advertiser URL is loaded in a {@link com.alralor.people.celebwatch.activity.WebPageActivity}.
     */
    @Override
    public void onClick(com.alralor.sdk.ads.AdView adView) {
        // An explicit intent to WebPageActivity carrying the creative's URL as its data.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adView.getAdCreative().getUrl()), getActivity(), WebPageActivity.class));
    }

    protected class FeedFragmentDFPAdCallBack implements DFPAdCallBack {
        protected final String TAG = FeedFragmentDFPAdCallBack.class.getSimpleName();

        /**
         * Logs the failure and hands it to onFooterAdLoadFail.
         */
        public void onAdFailedToLoad(View adViewHolder, DfpAdUnit dfpAdUnit) {
            CustomLog.e(TAG, "onAdFailedToLoad(): hiding adView");
            onFooterAdLoadFail(adViewHolder,dfpAdUnit);
        }

        public void onAdLeftApplication(View adViewHolder, DfpAdUnit dfpAdUnit) {

        }

        public void onAdClose(View adViewHolder, DfpAdUnit dfpAdUnit) {

        }

        public void onAdOpened(View adViewHolder, DfpAdUnit dfpAdUnit) {

        }

        public void onAdLoaded(View adViewHolder, DfpAdUnit dfpAdUnit) {
            // Loading an ad is what makes the banner visible.
            mSnapBannerAd.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches one page of content for the filter on a background thread.
     */
    protected static class ContentLoader extends AsyncLoader<List<Content>> {

        ContentFilter contentFilter;

        public ContentLoader(Context context, ContentFilter contentFilter) {
            super(context);
            this.contentFilter = contentFilter;
        }

        @Override
        public List<Content> loadInBackground() {
            ContentService contentService = new ContentService();
            List<Content> contentList = null;
            try {
                // Any exception is logged and null is returned, which onLoadFinished treats as no
                // new rows.
                contentList = contentService.fetchContentForFilter(contentFilter);
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.e("ContentListFragment$ContentLoader.ContentListFragment$ContentLoader.loadInBackground",
                        String.format("Failed to load content in background %s", ""), e1);
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e("ContentListFragment$ContentLoader.ContentListFragment$ContentLoader.loadInBackground",
                        String.format("Failed to load content in background %s", ""), e);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ContentListFragment$ContentLoader.ContentListFragment$ContentLoader.loadInBackground",
                        String.format("Failed to load content in background %s", ""), e);
            }
            return contentList;
        }
    }
}
