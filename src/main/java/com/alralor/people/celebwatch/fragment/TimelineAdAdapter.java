/*
 * Merges a content list adapter's items with ad slots for a ListView. rebuildItems copies the
 * content list, then inserts a snap-ad marker, sponsored-tweet placeholders and banner
 * placeholders at positions computed from a TimelineAdConfiguration. The content adapter's
 * DataSetObserver, the breaking-news receiver, notifyDataSetChanged and several setters all lead
 * to rebuildItems, which replaces m_items and then notifies the list through the base class.
 * getView picks a path by item type: ad placeholders get container views whose ads are requested
 * through DFPAdController instances, sponsored tweets are fetched by a background task and bound
 * to a weakly held view, and all other items go back to the content adapter. A DFP app event can
 * flag a container as AdColony content, and the load callback then puts an AdColony native ad view
 * in place of the publisher view.
 */
package com.alralor.people.celebwatch.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.jirbo.adcolony.AdColonyNativeAdView;
import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.SponsoredTweet;
import com.alralor.people.celebwatch.model.dto.AdColonyPlaceHolder;
import com.alralor.people.celebwatch.model.dto.CelebWatchConfiguration;
import com.alralor.people.celebwatch.model.dto.DfpPlaceHolder;
import com.alralor.people.celebwatch.model.dto.PlaceHolder;
import com.alralor.people.celebwatch.service.SponsoredTweetFetcherTask;
import com.alralor.people.celebwatch.utils.AdColonyController;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.TimelineAdConfiguration;
import com.alralor.people.celebwatch.view.AdColonyAdContainerView;
import com.alralor.people.celebwatch.view.AdView;
import com.alralor.people.celebwatch.view.EmptyListItemView;
import com.alralor.people.celebwatch.view.SponsoredTweetListItemView;
import com.alralor.people.celebwatch.widget.ScrollingBottomAnchorListItem;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.dfp.DFPAdCallBack;
import com.alralor.sdk.dfp.DFPAdController;
import com.alralor.sdk.dfp.DfpAdUnit;
import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.util.CustomLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Insert ad locations into the CelebList adapter.
 */
public class TimelineAdAdapter extends BaseAdapter implements ListAdapter {

    /**
     * ID for enabling snap ad.
     */
    public static final String SNAP_AD_OBJECT = "SnapAd";
    /**
     * Stable id that getItemId returns for the snap-ad marker, in place of a hash of the marker
     * string.
     */
    public static final int SNAP_AD_ITEM_ID = 99999;
    /**
     * The five VIEW_ITEM_TYPE constants (5 to 9) are the row types this adapter adds itself.
     * getViewTypeCount adds five to the content adapter's count to account for them.
     */
    public static final int VIEW_ITEM_TYPE_SNAP_AD = 5;
    public static final int VIEW_ITEM_TYPE_BANNER_AD = 6;
    private static final String TAG = TimelineAdAdapter.class.getSimpleName();
    public static final int VIEW_ITEM_TYPE_SPONSORED_TWEET = 7;
    public static final int VIEW_ITEM_TYPE_EMPTY = 8;
    public static final int VIEW_ITEM_TYPE_AD_COLONY_AD = 9;

    /**
     * Read once from the app configuration in the constructor. It is the prefix of the keys for
     * the per-slot DFP controllers and the zone passed when creating AdColony native ad views.
     */
    protected String mNewsZoneId = null;
    protected CelebWatchConfiguration mCelebWatchConfiguration;
    protected AdColonyController mAdColonyController;
    private boolean mShowsSponsoredTweets = true;
    protected Map<String, AdColonyAdContainerView> mAdViewByZoneId;
    /**
     * Replaced on every rebuild. It holds the banner placeholders in placement order, and these
     * are the same objects inserted into m_items.
     */
    private List<PlaceHolder> mBannerAds;
    /**
     * Replaced on every rebuild. It holds one marker per expected sponsored tweet, including
     * markers that found no room in m_items.
     */
    private List<SponsoredTweetFuture> mSponsoredTweets;
    private ImageCacheBinding mImageCacheBinding;
    /**
     * Shared by every plain AdView row. loadAd creates it on first use and afterwards only
     * re-points it at the container being bound.
     */
    private DFPAdController mDfpAdController;
    /**
     * Keyed by "<news zone id>_<placement sequence>", so each banner sequence keeps its own
     * controller while its container views are recycled.
     */
    private Map<String, DFPAdController> mEventListeningDfpAdControllers;
    /**
     * Looked up by getBannerAdZone, which picks an entry by rotating on the ad sequence. Setting
     * the array triggers a rebuild.
     */
    private int[] mBannerAdZones;
    private int mSnapBannerZone;
    private ScrollingBottomAnchorListItem mScrollingBottomAnchorListItem;
    private ContentListAdapter mContentAdapter;
    /**
     * The merged list behind getCount and getItem. It holds the content adapter's items plus the
     * SNAP_AD_OBJECT string, placeholder objects, or a single EmptyListItem.
     */
    private List<Object> m_items;
    private boolean m_isLoading;
    /**
     * Read during every rebuild and in getView, getItemId and getItemViewType. Replacing it
     * through setAdConfiguration does not rebuild the list.
     */
    TimelineAdConfiguration m_adConfiguration;
    /**
     * This class never registers it itself; getBreakingNewsReceiver hands it out. Any intent it
     * receives triggers a rebuild, whatever the intent contains.
     */
    private BroadcastReceiver mBreakingNewsReceiver;
    /**
     * Registered on whichever content adapter is current. setContentAdapter moves it from the old
     * adapter to the new one.
     */
    private DataSetObserver mContentObserver;

    // --- CONSTRUCTORS --------------------------------------------------------

    private TimelineAdAdapter() {
    }

    /**
     * The content adapter must be non-null because the observer is registered on it at once. No
     * rebuild runs here, so m_items stays empty until the content adapter reports a change, a
     * rebuilding setter runs or notifyDataSetChanged is called.
     */
    public TimelineAdAdapter(ContentListAdapter contentAdapter, ImageCacheBinding cacheBinding,
                             TimelineAdConfiguration aConfig, boolean showsSponsoredTweets, AdColonyController adColonyController) {

        // cache Celebwatch configuration for adcolony
        this.mCelebWatchConfiguration = CelebrityTrackerApplication.getInstance().getCelebWatchConfig();
        this.mCelebWatchConfiguration.getAdColonyConfiguration("allfeedfragment");
        mAdColonyController = adColonyController;
        // Fetched once here, so later changes to the configuration's zone id do not reach this
        // adapter.
        mNewsZoneId = this.mCelebWatchConfiguration.getNewsFeedZoneId();
        mEventListeningDfpAdControllers = new HashMap<String, DFPAdController>();


        // store reference to content adapter and configuration
        mContentAdapter = contentAdapter;
        m_adConfiguration = aConfig;

        // store reference to cachebinding
        mImageCacheBinding = cacheBinding;

        mShowsSponsoredTweets = showsSponsoredTweets;

        // create banner ad collection
        mBannerAds = new ArrayList<PlaceHolder>();

        // create banner container collection
        mAdViewByZoneId = new HashMap<String, AdColonyAdContainerView>();

        mSponsoredTweets = new ArrayList<SponsoredTweetFuture>();

        // create list to hold items
        m_items = new ArrayList<Object>();

        // Monitor content changes and rebuild ad positions
        // as necessary
        mContentObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuildItems();
            }

            @Override
            public void onInvalidated() {
                rebuildItems();
            }
        };
        // From here on, every change or invalidation in the content adapter re-merges the whole
        // list, so ad positions follow the current content.
        mContentAdapter.registerDataSetObserver(mContentObserver);


        // create broadcast receiver for breaking news ad
        // event so we can rebuild item table and refresh
        // UI
        mBreakingNewsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent is ignored. The receipt alone causes the ad positions to be
                // recomputed.
                rebuildItems();
            }
        };


    }

    /**
     * Rebuilds the merged list in three passes over a fresh copy of the content: snap ad, then
     * sponsored tweets, then banners. adIndices collects the positions taken by ads so later
     * passes can shift their targets. Example with 20 content items, snap index 3, tweet offset 5
     * and interval 10, and banner offset 4 and interval 8. The snap ad goes to 3 and the tweets to
     * 6 and 17. The first banner's target 4 is shifted by one (index 3) to 5. The second banner's
     * target 12 is shifted by three (3, 6 and 5) to 15.
     */
    private void rebuildItems() {
        Log.d("TimelineAdAdapter.rebuildItems", "*************");

        // reset ad collections
        mSponsoredTweets = new ArrayList<SponsoredTweetFuture>();

        // The placeholder lists are replaced rather than cleared, so placeholders from the
        // previous layout are not mixed with the new ones.
        mBannerAds = new ArrayList<PlaceHolder>();
        // get items from content list adapter
        mContentAdapter.getCount();

        // ArrayList's copy constructor makes a separate list, so inserting ad markers here leaves
        // the content adapter's own list unchanged.
        m_items = new ArrayList<Object>(mContentAdapter.getContentList());

        List<Integer> adIndices = new ArrayList<Integer>();
        // The content-only count, taken before any insertion. All threshold checks and ad counts
        // below use it, not the growing size of m_items.
        int adjCount = m_items.size();

        // if we have enough space, add snap ad
        if (m_adConfiguration.isShowSnapBannerAd() && adjCount > m_adConfiguration.getSnapAdIndex()) {

            // add snap ad
            m_items.add(m_adConfiguration.getSnapAdIndex(), SNAP_AD_OBJECT);
            // The snap ad is inserted only when the content is longer than its index, so the
            // marker never lands past the end of the list.
            adIndices.add(m_adConfiguration.getSnapAdIndex());
        }

        // set up sponsored tweets if the configuration shows them
        //
        if (mShowsSponsoredTweets && m_adConfiguration.isShowSponsoredTweet() &&
                adjCount > m_adConfiguration.getSponsoredTweetStartOffset()) {

            // For example, 20 items with offset 5 and interval 10 give ceil(15 / 10) = 2 tweets.
            int sponsoredTweetCount = this.getNumberOfSponsoredTweets(adjCount);

            // add expected number of sponsored tweet
            // placeholder items
            for (int spi = 0; spi < sponsoredTweetCount; spi++) {
                // These are bare marker objects. getItemViewType recognises them by class, and
                // getView starts the tweet fetch only when the row is shown.
                mSponsoredTweets.add(new SponsoredTweetFuture());
            }

            // add sponsored tweets in forward order,
            // shifted by the ads already placed
            int spc = 0;
            int position = 0;

            for (SponsoredTweetFuture spOut : mSponsoredTweets) {
                // The target comes from the configured offset and interval, counted in content
                // items. For spc = 1 with offset 5 and interval 10, the target is 15 before
                // shifting.
                position =
                        m_adConfiguration.getSponsoredTweetStartOffset() +
                                (m_adConfiguration.getSponsoredTweetInterval() * spc);

                // The target is shifted by every ad already placed, which counts the snap ad and
                // each earlier tweet. With the snap ad and one tweet placed, 15 becomes 17.
                position += adIndices.size();


                // add ad if there is room
                if (position <= m_items.size()) {
                    m_items.add(position, spOut);
                    adIndices.add(position);
                }

                // increment counter!
                spc++;

            }
        }

        // set up banner ads if the configuration allows them
        //
        if (m_adConfiguration.isShowInlineBannerAd() &&
                adjCount > m_adConfiguration.getInlineAdStartOffset()) {

            // calculate the number of ads to place in the timeline
            int bannerAdCount = this.getNumberOfBannerAds(adjCount);

            // add expected number of banner ad
            // placeholder items
            for (int spc = 0; spc < bannerAdCount; spc++) {

                if (spc < bannerAdCount) {
                    PlaceHolder placeHolder = new AdColonyPlaceHolder(spc);
                    mBannerAds.add(placeHolder);
                } else {
                    PlaceHolder placeHolder = new DfpPlaceHolder(spc);
                    mBannerAds.add(placeHolder);
                }
            }

            // add banner ads in forward order
            // to apply the same positions
            // regardless of the number
            // added
            int position = 0;

            // Sequence number of the banner. It multiplies the interval the same way spc does for
            // tweets.
            int bac = 0;
            for (final PlaceHolder bannerAd : mBannerAds) {

                // The unshifted target, counted in content items from the inline offset. With
                // offset 4 and interval 8, bac = 2 gives 20.
                final int adIndex =
                        m_adConfiguration.getInlineAdStartOffset() +
                                (m_adConfiguration.getInlineAdInterval() * bac);

                // count the ads already placed before this index
                Collection filtered = CollectionUtils.select(adIndices, new Predicate() {
                    @Override
                    public boolean evaluate(Object o) {

                        // The predicate counts recorded ad positions below the unshifted target.
                        // These include the snap ad, the tweets and earlier banners.
                        return o instanceof Integer && (Integer) o < adIndex;
                    }
                });

                // For example, a target of 12 with ads recorded at 3, 6 and 5 becomes position 15.
                position = adIndex + filtered.size();

                // add ad if there is room
                if (position < m_items.size()) {
                    m_items.add(position, bannerAd);
                    adIndices.add(position);
                }

                // increment counter!
                bac++;

            }
        }

        // This calls the base class directly because this class overrides notifyDataSetChanged to
        // call rebuildItems. Calling the override here would recurse without end.
        super.notifyDataSetChanged();
    }

    public ContentListAdapter getContentAdapter() {
        return mContentAdapter;
    }

    /**
     * The observer moves before the rebuild, so the old adapter stops driving rebuilds and the new
     * content is merged at once.
     */
    public void setContentAdapter(ContentListAdapter adapter) {
        mContentAdapter.unregisterDataSetObserver(mContentObserver);
        this.mContentAdapter = adapter;
        mContentAdapter.registerDataSetObserver(mContentObserver);
        rebuildItems();
    }

    public ScrollingBottomAnchorListItem getScrollingBottomAnchorListItem() {
        return mScrollingBottomAnchorListItem;
    }

    /**
     * The anchor view is shared with the content adapter as well as returned by getView for the
     * snap position.
     */
    public void setScrollingBottomAnchorListItem(ScrollingBottomAnchorListItem scrollingBottomAnchorListItem) {
        this.mScrollingBottomAnchorListItem = scrollingBottomAnchorListItem;

        // set layout params on anchor list item
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        // AbsListView.LayoutParams are the parameter type a ListView's rows carry, at full width
        // and content height.
        mScrollingBottomAnchorListItem.setLayoutParams(params);

        mContentAdapter.setScrollingBottomAnchorListItem(scrollingBottomAnchorListItem);
    }

    public ImageCacheBinding getImageCacheBinding() {
        return mImageCacheBinding;
    }

    public void setImageCacheBinding(ImageCacheBinding imageCacheBinding) {
        this.mImageCacheBinding = imageCacheBinding;
    }

    public int[] getBannerAdZones() {
        return mBannerAdZones;
    }

    /**
     * Stores the array without copying it and then re-merges the list.
     */
    public void setBannerAdZones(int[] adViewCacheZones) {
        this.mBannerAdZones = adViewCacheZones;

        rebuildItems();
    }


    public int getSnapBannerZone() {
        return mSnapBannerZone;
    }

    /**
     * Unlike the banner zones, changing this value does not trigger a rebuild.
     */
    public void setSnapBannerZone(int snapBannerZone) {
        this.mSnapBannerZone = snapBannerZone;
    }

    /**
     * Replaces every row with a single EmptyListItem. The next rebuild, for example after a
     * content change, overwrites it with the merged list again.
     */
    public void showEmptyMessage() {
        m_items.clear();
        m_items.add(new EmptyListItem());
        super.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled row by row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is disabled only when its stored item is null.
        return getItem(position) != null;
    }

    @Override
    public int getCount() {
        return m_items.size();
    }

    @Override
    public Object getItem(int i) {

        // ArrayList.get throws IndexOutOfBoundsException for positions outside 0 to getCount() -
        // 1.
        return m_items.get(i);
    }

    /**
     * Content rows return the hash of their content id, so ids follow the content across rebuilds.
     * Placeholder and other rows use their object's hashCode. The empty row uses a fixed number.
     */
    @Override
    public long getItemId(int position) {

        Object o = null;
        // The snap id is reported only where rebuildItems inserted the snap ad.
        if (position == m_adConfiguration.getSnapAdIndex() && SNAP_AD_OBJECT.equals(getItem(position))) {
            return SNAP_AD_ITEM_ID;
        }

        // get the item for the adapter position
        o = getItem(position);


        if (o instanceof Content)
            return ((Content) o).getContentId().hashCode();
        else if (o instanceof EmptyListItem) {
            // A fixed id for the single empty-message row. It is the same number as
            // VIEW_ITEM_TYPE_EMPTY.
            return 8;
        } else
        // return object hashcode
            return o.hashCode();
    }

    /**
     * The snap check comes first. After it, the placeholder classes are tested in turn, and any
     * other item's type comes from the content adapter through getItemViewTypeForItem.
     */
    @Override
    public int getItemViewType(int position) {


        // The snap type is reported only where rebuildItems inserted the snap ad, before the
        // item-type checks.
        if (position == m_adConfiguration.getSnapAdIndex() && SNAP_AD_OBJECT.equals(getItem(position)))
            return VIEW_ITEM_TYPE_SNAP_AD;
        else {

            // get the item for the adapter position
            Object item = getItem(position);


            // return object view type
            if (item instanceof EmptyListItem) {
                return VIEW_ITEM_TYPE_EMPTY;
            } else if (item instanceof DfpPlaceHolder) {
                return VIEW_ITEM_TYPE_BANNER_AD;
            } else if (item instanceof AdColonyPlaceHolder) {
                return VIEW_ITEM_TYPE_AD_COLONY_AD;
            } else if (item instanceof SponsoredTweetFuture) {
                return VIEW_ITEM_TYPE_SPONSORED_TWEET;
            } else
                return mContentAdapter.getItemViewTypeForItem(item);
        }

    }

    @Override
    public void notifyDataSetChanged() {
        // Outside callers get a full re-merge with the latest content instead of a plain refresh
        // of the current rows.
        rebuildItems();
    }


    @Override
    public int getViewTypeCount() {
        // Five extra types cover the snap, banner, sponsored-tweet, empty and AdColony rows.
        return mContentAdapter.getViewTypeCount() + 5;
    }

    /**
     * Each branch reuses the offered view only when it has the class that branch needs; otherwise
     * it builds a new one. Items that are neither the empty marker nor a placeholder are rendered
     * by the content adapter.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View convertView = view;
        // if anchor should be shown, check that the item
        // is in place
        if (m_adConfiguration.isShowSnapBannerAd() && i == m_adConfiguration.getSnapAdIndex()) {

            // The snap position returns the one shared anchor view, whatever view was offered for
            // reuse.
            convertView = mScrollingBottomAnchorListItem;
            return convertView;

            // else, if the convert view is an anchor, set to null
            // so we don't use it
        } else if (convertView != null && convertView.equals(mScrollingBottomAnchorListItem)) {
            // The anchor is a single shared instance. Reusing it for another row would move it out
            // of its snap position, so it is discarded as a recycled view.
            convertView = null;
        }

        // get the item for the adapter position
        Object item = getItem(i);

        // Every new row view in this method is built with the content adapter's context.
        Context ctx = mContentAdapter.getContext();

        if (item instanceof EmptyListItem && mContentAdapter != null) {

            if (convertView == null || (!(convertView instanceof EmptyListItemView))) {

                convertView = new EmptyListItemView(ctx);
            }
        } else

        if (item instanceof AdColonyPlaceHolder) {

            AdColonyPlaceHolder placeHolder = (AdColonyPlaceHolder) item;

            // clear previous AdColonyAdView on AdColonyAdContainer
            if (convertView != null && convertView instanceof AdColonyAdContainerView) {
                // A recycled container may still hold native ad views from an earlier row. They
                // are destroyed and the container is cleared before it is reused.
                resetAdContainer((AdColonyAdContainerView) convertView);
            }

            // if the cached convert view isn't an ad container, replace it
            if (convertView == null || (!(convertView instanceof AdColonyAdContainerView)))
                convertView = new AdColonyAdContainerView(ctx);

            AdColonyAdContainerView adContainer = (AdColonyAdContainerView) convertView;
            // The container records its list position and placement sequence before the ad request
            // goes out.
            adContainer.setListViewPosition(i);
            adContainer.setAdSequenceIndex(placeHolder.getPlacementSequence());
            // The flag starts false for every bind. The app event listener may set it true before
            // onAdLoaded reads it to choose between the AdColony and DFP paths.
            adContainer.setAdColonyReceived(false); // assume DFP, AdColony detection follows

            // The placement sequence selects this slot's own DFP controller and is also sent as a
            // custom targeting value.
            loadAd(adContainer, placeHolder.getPlacementSequence());
            adContainer.setGravity(Gravity.CENTER);

        } else if (item instanceof DfpPlaceHolder) {

            if (convertView == null || (!(convertView instanceof AdView))) {

                convertView = new AdView(ctx);
            }

            // acquire ad view
            final DfpPlaceHolder dfpPlaceHolder = (DfpPlaceHolder) item;
            AdView adView = (AdView) convertView;

            // Plain AdView rows all go through the single shared controller.
            loadAd(adView, dfpPlaceHolder.getPlacementSequence());

            adView.setGravity(Gravity.CENTER);

        } else if (item instanceof SponsoredTweetFuture) {

            // A new view first shows placeholder text, which stays in place until a fetched tweet
            // is bound.
            if (convertView == null || (!(convertView instanceof SponsoredTweetListItemView))) {

                // convert view is empty or not a sponsored tweet view, create one
                convertView = new SponsoredTweetListItemView(ctx);
                ((SponsoredTweetListItemView) convertView).getBodyTextView().setText("Placeholder for sponsored tweet");

            }


            // A new fetch starts on every bind, including rebinding a recycled view.
            loadSponsoredTweet((SponsoredTweetFuture) item, (SponsoredTweetListItemView) convertView);


        } else {
            // indexAdjustedForAds is used only in this log message.
            Log.d("TimelineAdAdapter", String.format("+++ getting view from detail content adapter for position %d (adjusted = %d)", i, this.indexAdjustedForAds(i)));
            // The content adapter receives the original merged position i, not an index adjusted
            // for ads.
            convertView = mContentAdapter.getViewForItem(item, i, convertView, viewGroup);

        }

        return convertView;
    }

    /**
     * The URL is read from resources on each call and each call runs its own fetcher task. Only
     * the view is handed to the callback, which later binds the first tweet returned.
     */
    private void loadSponsoredTweet(SponsoredTweetFuture sponsoredTweetFuture, SponsoredTweetListItemView convertView) {
        final SponsoredTweetListItemView adView = convertView;

        String sponsoredTweetUrl = this.getContentAdapter().getContext().getResources().getString(R.string.sponsored_tweets_url);
        SponsoredTweetFetcherTask sponsoredTweetFetcherTask = new SponsoredTweetFetcherTask(sponsoredTweetUrl);

        // Register a callback to be notified when the task completes.
        sponsoredTweetFetcherTask.registerOnCompleteCallback(new SponsoredTweetCallback(adView));

        // start task
        sponsoredTweetFetcherTask.start();
    }

    /**
     * Reset AdColonyAdContainerView so the items
     * will not display.
     *
     * @param adContainer
     */
    private void resetAdContainer(AdColonyAdContainerView adContainer) {
        // Children are walked from the last to the first, and each AdColony native view is
        // destroyed before removeAllViews detaches everything.
        if (adContainer != null) {
            // clear all children
            int childCount = adContainer.getChildCount();
            for (int i = childCount; i > 0; i--) {
                View childView = adContainer.getChildAt(i - 1);
                if (childView instanceof AdColonyNativeAdView) {
                    ((AdColonyNativeAdView) childView).destroy();
                }
            }
            adContainer.removeAllViews();
            // Clearing the flag and the tag means a later onAdLoaded finds no stale publisher view
            // under id_ad_tag_key for this container.
            adContainer.setAdColonyReceived(false);
            adContainer.setTag(R.string.id_ad_tag_key, null);


        }
    }

    /**
     * Toggles loading of an ad by type
     *
     * @param adContainerView
     * @param placementSequence
     */
    private void loadAd(ViewGroup adContainerView, int placementSequence) {

        // The custom targeting bundle is created only when a value needs adding, so it can reach
        // getAd as null.
        Bundle dfpCustomTargetBundle = null;

        // Prepare DFP API call
        final Context context = mContentAdapter.getContext();
        final Resources resources = context.getResources();
        // is this a test?, if so set the custom parm
        boolean testDfp = resources.getBoolean(R.bool.dfp_test_mode);
        // In test mode, a name and value read from resources are added as a custom targeting pair.
        if (testDfp) {
            if (dfpCustomTargetBundle == null) {
                dfpCustomTargetBundle = new Bundle();
            }
            String dfpTestModeCustomParamName = resources.getString(R.string.dfp_ad_test_target_custom_parm_name);
            String dfpTestModeCustomParamVal = resources.getString(R.string.dfp_ad_test_target_custom_parm_val);
            dfpCustomTargetBundle.putString(dfpTestModeCustomParamName, dfpTestModeCustomParamVal);
        }

        if (adContainerView instanceof AdColonyAdContainerView) {
            if (dfpCustomTargetBundle == null) {
                dfpCustomTargetBundle = new Bundle();
            }
            // add placement number to custom target
            String dfpAdcolonyPos = resources.getString(R.string.dfp_adcolony_attrib_name_pos);
            // The sequence is sent as a string. For example, placement 2 becomes "2".
            String placementSequenceVal = "" + placementSequence;
            dfpCustomTargetBundle.putString(dfpAdcolonyPos, placementSequenceVal);
        }

        // Set ad tags
        String adTag = resources.getString(R.string.dfp_ad_zone_news);
        // get dfp ad dimensions
        int dfpAdWidthDp = resources.getInteger(R.integer.dfp_ad_interstitial_width_dp);
        int dfpAdHeightDp = resources.getInteger(R.integer.dfp_ad_interstitial_height_dp);
        // Width and height come from integer resources and are passed to AdSize as they are read.
        AdSize dfpAdSize = new AdSize(dfpAdWidthDp, dfpAdHeightDp);

        // create the ad unit
        DfpAdUnit dfpAdUnit = new DfpAdUnit(adTag, dfpAdSize, null);

        // check if we are supposed to listen
        // to events
        if (adContainerView instanceof AdColonyAdContainerView) {

            // A new listener is bound to this container and unit on every load, so events from
            // this request update the container now being shown.
            TimeLineDFPAdEventListener dfpAdEventListener = new TimeLineDFPAdEventListener(adContainerView, dfpAdUnit);

            // look up the controller with the same index
            String controllerName = mNewsZoneId + "_" + placementSequence;
            DFPAdController tempDfpAdController = mEventListeningDfpAdControllers.get(controllerName);

            if (tempDfpAdController == null) {

                // The first request for a sequence creates its controller with the listener
                // already attached, and the map keeps it for later binds.
                tempDfpAdController = new DFPAdController(adContainerView, dfpAdUnit, dfpAdEventListener);
                mEventListeningDfpAdControllers.put(controllerName, tempDfpAdController);
            } else {

                // reuse the controller for this container
                tempDfpAdController.setAdViewHolder(adContainerView);

                // add the event listener for adcolony posting
                tempDfpAdController.setAppEventListener(dfpAdEventListener);

            }

            // request ad
            tempDfpAdController.getAd(context, dfpCustomTargetBundle, new TimelineDFPAdCallBack());

        } else {

            // The shared controller is created without an app event listener. On reuse the
            // listener is cleared, so plain AdView rows never get AdColony event handling.
            if (mDfpAdController == null) {
                mDfpAdController = new DFPAdController(adContainerView, dfpAdUnit, null);
            } else {
                // clear the event listener
                mDfpAdController.setAppEventListener(null);

                mDfpAdController.setAdViewHolder(adContainerView);
            }

            // request ad
            mDfpAdController.getAd(context, dfpCustomTargetBundle, new TimelineDFPAdCallBack());

        }
    }

    public void onLoadComplete() {
        m_isLoading = false;
    }


    /**
     * Estimates the content index of merged position i. It subtracts one if i is at or past the
     * snap index, then the tweet and banner counts computed from i. Example: i = 10, snap index 3,
     * tweet offset 5 and interval 10, banner offset 4 and interval 8 give 10 - 1 - 1 - 1 = 7.
     */
    private int indexAdjustedForAds(int i) {
        int adjCount = i;

        if (i >= m_adConfiguration.getSnapAdIndex()) {
            adjCount--;
        }
        int numOfSponsored = getNumberOfSponsoredTweets(i);

        adjCount = adjCount - numOfSponsored;


        int numOfBanners = getNumberOfBannerAds(i);
        adjCount = adjCount - numOfBanners;

        return adjCount;
    }


    /**
     * Returns 0 when feed ads are switched off in the app configuration. An interval of 0 with a
     * non-negative offset gives exactly one banner. Otherwise the result is ceil((count - offset)
     * / interval), capped at 5, and is 0 when the count does not exceed the offset. Example: 50
     * items, offset 4, interval 8 give ceil(46 / 8) = 6, capped to 5.
     */
    public int getNumberOfBannerAds(int realCount) {
        int bannerAdCount = 0;

        if (mCelebWatchConfiguration.isShowFeedAds()) {
            int adjCount = realCount - this.m_adConfiguration.getInlineAdStartOffset();
            if (this.m_adConfiguration.getInlineAdInterval() == 0 &&
                    this.m_adConfiguration.getInlineAdStartOffset() >= 0) {

                bannerAdCount = 1;

            } else if (adjCount > 0) {
                bannerAdCount = (int) Math.min(Math.ceil((double) adjCount / this.m_adConfiguration.getInlineAdInterval()), 5);
            }
        }

        return bannerAdCount;
    }

    public int getNumberOfSponsoredTweets(int realCount) {

        // This uses the same formula as getNumberOfBannerAds, but with no cap and no feed-ads
        // switch. Example: 20 items, offset 5, interval 10 give 2, and 5 items give 0.
        int adjCount = realCount - m_adConfiguration.getSponsoredTweetStartOffset();

        return m_adConfiguration.getSponsoredTweetInterval() == 0 &&
                m_adConfiguration.getSponsoredTweetStartOffset() >= 0 ? 1 : (adjCount > 0 ? (int) Math.ceil(((double) adjCount) / m_adConfiguration.getSponsoredTweetInterval()) : 0);
    }

    public BroadcastReceiver getBreakingNewsReceiver() {
        return mBreakingNewsReceiver;
    }


    /**
     * Lookup Ad Units by rotation sequence
     *
     * @param adSequence
     * @return
     */
    protected int getBannerAdZone(int adSequence) {

        // Returns 0 when no zones are set or the array is empty.
        int retVal = 0;

        // get supplied array of ad units
        int adZones[] = this.getBannerAdZones();

        if (adZones != null) {
            int adZoneCount = adZones.length;

            if (adZoneCount > 0) {
                // Rotates through the zones by sequence. With three zones, sequence 4 maps to
                // index 1.
                retVal = adZones[adSequence % adZoneCount];
            }
        }

        return retVal;
    }

    public TimelineAdConfiguration getAdConfiguration() {
        return m_adConfiguration;
    }

    /**
     * Takes effect in the next rebuild for ad placement. getView, getItemId and getItemViewType
     * read the new value at once.
     */
    public void setAdConfiguration(TimelineAdConfiguration aAdConfiguration) {
        this.m_adConfiguration = aAdConfiguration;
    }

    /**
     * Marker row for the empty message. getItemViewType and getView recognise it by class.
     */
    public class EmptyListItem {

        public EmptyListItem() {
        }
    }


    /**
     * Holds the row view only through a WeakReference, so a pending fetch does not keep a
     * discarded view from being garbage-collected.
     */
    protected class SponsoredTweetCallback extends Task.Callback<List<SponsoredTweet>> {
        private WeakReference<SponsoredTweetListItemView> mAdViewWeakReference;

        public SponsoredTweetCallback(SponsoredTweetListItemView adView) {
            super();

            this.mAdViewWeakReference = new WeakReference<SponsoredTweetListItemView>(adView);
        }

        public WeakReference<SponsoredTweetListItemView> getAdViewWeakReference() {
            return mAdViewWeakReference;
        }

        public void setAdViewWeakReference(WeakReference<SponsoredTweetListItemView> adViewWeakReference) {
            this.mAdViewWeakReference = adViewWeakReference;
        }

        @Override
        public void onTaskSuccess(final List<SponsoredTweet> successObj) {
            // The reference is null once the view has been collected. In that case the result is
            // dropped.
            SponsoredTweetListItemView activeAdView = this.mAdViewWeakReference.get();
            if (activeAdView != null) {

                // An empty result leaves the placeholder text in place, but a layout pass is still
                // requested.
                if (successObj.size() > 0) {

                    // Only the first tweet in the response is shown.
                    final SponsoredTweet tweet = successObj.get(0);
                    Log.d("TimelineAdAdapter$SponsoredTweetCallback", String.format("AD RESPONSE <==== SPONSORED TWEET: %s", successObj));


                    // bind the tweet
                    activeAdView.bindImageViews(mImageCacheBinding);
                    activeAdView.setSponsoredTweet(tweet);
                    activeAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click handler captures this tweet, so the detail screen opens
                            // for the tweet that was bound here.
                            NavigationUtils.startSponsoredTweetDetail(v.getContext(), tweet);
                        }
                    });

                }

                activeAdView.requestLayout();

            }

        }

        @Override
        public void onTaskFailure(Task.Error failureError, boolean cancelled) {
            SponsoredTweetListItemView activeAdView = this.mAdViewWeakReference.get();
        }

        @Override
        public void onTaskProgress(Integer progress) {

        }
    }

    /**
     * One instance is created per ad request in loadAd. It decides what a container shows once DFP
     * reports a result.
     */
    protected class TimelineDFPAdCallBack implements DFPAdCallBack {


        /**
         * If the ad fails to load, hide the ad container view.
         *
         * @param adContainerView
         * @param dfpAdUnit
         */
        @Override
        public void onAdFailedToLoad(View adContainerView, DfpAdUnit dfpAdUnit) {
            // hide adview
            CustomLog.e(TAG, "onAdFailedToLoad(): hiding adView");
            ((ViewGroup) adContainerView).removeAllViews();
            // A failed load empties the container and removes it from layout with GONE.
            adContainerView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded(View adContainerView, DfpAdUnit dfpAdUnit) {

            // show adview
            CustomLog.d(TAG, "onAdLoaded(): show adView");

            CelebrityTrackerApplication.getInstance().getCelebWatchConfig();

            if (adContainerView instanceof AdColonyAdContainerView) {

                // if we are supposed to try adcolony, etc
                AdColonyAdContainerView adHolder = (AdColonyAdContainerView) adContainerView;
                // When the app event marked this slot as AdColony content, the publisher view
                // stored under id_ad_tag_key is removed and a native view is requested for the
                // news zone. If none is ready, nothing else changes, so a container hidden by the
                // event listener stays hidden.
                if (adHolder.isAdColonyReceived()) {


                    // NOTE: For adcolony, the title replaces whatever was in the ad view container
                    PublisherAdView oldPublisherAdView = (PublisherAdView) adContainerView.getTag(R.string.id_ad_tag_key);
                    AdColonyNativeAdView adColonyNativeAdView = null;
                    if (oldPublisherAdView != null) {
                        // Removing the old view is wrapped so an exception is only logged and the
                        // AdColony binding still goes ahead.
                        try {
                            // remove old container
                            ((AdColonyAdContainerView) adContainerView).removeView(oldPublisherAdView);
                            adContainerView.setTag(R.string.id_ad_tag_key, null);
                        } catch (Exception ex) {
                            CustomLog.w(TAG, "error while replacing publisherAdView with adColony " + ex.getMessage());
                        }
                    }

                    // get the next adcolony ad if it's available
                    // and place it in this view
                    adColonyNativeAdView = mAdColonyController.createAdColonyNativeAdView(mNewsZoneId);
                    if (adColonyNativeAdView == null || !adColonyNativeAdView.isReady()) {

                        CustomLog.d(TAG, "adColonyNativeAdView not ready.");

                        // nothing else to do

                    } else {

                        // bindAdView rebuilds the container's children and makes it visible.
                        bindAdView(adHolder, adColonyNativeAdView, mNewsZoneId);

                        // dump the image size
                        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) adContainerView.getLayoutParams();

                        Log.d(TAG, "adViewHolder image " +
                                " width=" + (lp.width == AbsListView.LayoutParams.MATCH_PARENT ? "MATCH_PARENT" : lp.width) +
                                " height=" + (lp.height == AbsListView.LayoutParams.WRAP_CONTENT ? "WRAP_CONTENT" : lp.height));


                    }

                } else { // DFP
                    // restore & show the old publisher container view
                    PublisherAdView oldPublisherAdView = (PublisherAdView) adContainerView.getTag(R.string.id_ad_tag_key);
                    // The DFP path shows the stored publisher view and the container. With no
                    // stored view, the container is hidden.
                    if (oldPublisherAdView != null) {
                        oldPublisherAdView.setVisibility(View.VISIBLE);

                        // dump the image size
                        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) adContainerView.getLayoutParams();

                        Log.d(TAG, "adViewHolder image " +
                                " width=" + (lp.width == AbsListView.LayoutParams.MATCH_PARENT ? "MATCH_PARENT" : lp.width) +
                                " height=" + (lp.height == AbsListView.LayoutParams.WRAP_CONTENT ? "WRAP_CONTENT" : lp.height));
                        adContainerView.setVisibility(View.VISIBLE);
                    } else {
                        adContainerView.setVisibility(View.GONE);
                    }

                }

            } else if (adContainerView instanceof AdView) { // DFP ONLY processing

                // restore & show the old publisher container view
                PublisherAdView oldPublisherAdView = (PublisherAdView) adContainerView.getTag(R.string.id_ad_tag_key);
                // Plain AdView rows follow the same show-or-hide rule without logging.
                if (oldPublisherAdView != null) {
                    oldPublisherAdView.setVisibility(View.VISIBLE);
                    adContainerView.setVisibility(View.VISIBLE);
                } else {
                    adContainerView.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public void onAdLeftApplication(View adContainerView, DfpAdUnit dfpAdUnit) {
        }

        @Override
        public void onAdClose(View adContainerView, DfpAdUnit dfpAdUnit) {
        }

        @Override
        public void onAdOpened(View adContainerView, DfpAdUnit dfpAdUnit) {
        }


        /**
         * This field hides the outer class's TAG, so log lines from the callback carry this inner
         * class's name.
         */
        protected final String TAG = TimelineDFPAdCallBack.class.getSimpleName();
    }

    /**
     * Bound to one AdColony container and its ad unit. It sets the container's AdColony flag that
     * onAdLoaded later reads.
     */
    protected class TimeLineDFPAdEventListener implements AppEventListener {

        protected TimeLineDFPAdEventListener(View adViewHolder, DfpAdUnit dfpAdUnit) {
            mAdViewHolder = adViewHolder;
            mDfpAdUnit = dfpAdUnit;

        }

        private String TAG = TimeLineDFPAdEventListener.class.getSimpleName();
        View mAdViewHolder = null;
        DfpAdUnit mDfpAdUnit = null;

        @Override
        public void onAppEvent(String name, String value) {
            CustomLog.d(TAG, "dfp ad appEvent: name=" + name + " value=" + value);

            // Defaults to false, so a blank name or value, or any other event, clears the flag on
            // the container.
            boolean adColonyReceived = false;
            CelebWatchConfiguration celebWatchConfiguration = CelebrityTrackerApplication.getInstance().getCelebWatchConfig();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                CustomLog.d(TAG, "dfp ad event: name=" + name + " value=" + value);

                // The incoming name and value are lower-cased before the exact comparison, so the
                // configured event name and value only match if they are lowercase too.
                if (name.toLowerCase().equals(celebWatchConfiguration.getDfpAdColonyEventName()) &&
                        value.toLowerCase().equals(celebWatchConfiguration.getDfpAdColonyEventValue())) {
                    // it's AdColony content
                    adColonyReceived = true;
                }

            }
            ((AdColonyAdContainerView) mAdViewHolder).setAdColonyReceived(adColonyReceived);

            // hide the container when AdColony content was signalled
            if (adColonyReceived) {
                // The container is hidden until onAdLoaded puts a ready native view in place.
                mAdViewHolder.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Replaces the container's children with a header and then the native ad view. The header is a
     * horizontal row holding the advertiser image, when there is one, next to a vertical block.
     * That block holds the "SPONSORED CONTENT" label, the advertiser name when there is no image,
     * and the ad title.
     */
    private void bindAdView(AdColonyAdContainerView adHolder, AdColonyNativeAdView adColonyNativeAdView, String zoneId) {

        adHolder.removeAllViews();

        Context context = getContentAdapter().getContext();

        // create layout holders
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout header_layout = new LinearLayout(context);
        header_layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout sub_header_layout = new LinearLayout(context);
        sub_header_layout.setOrientation(LinearLayout.VERTICAL);
        TextView sponsored_text = new TextView(context);
        sponsored_text.setText("SPONSORED CONTENT");
        sponsored_text.setTextSize(10);
        sponsored_text.setTextColor(Color.parseColor("#FFA500"));
        ImageView advertiser_image = null;
        TextView advertiser_name = null;
        TextView advertiser_desc = new TextView(context);
        advertiser_desc.setTextSize(12);
        advertiser_desc.setTextColor(Color.BLACK);


        // create layout for placing val properties, starting with advertiser image
        // if it's available
        if (adColonyNativeAdView != null) {

            // A View can have only one parent, and Android throws when adding a child that already
            // has one. So the image is detached from any earlier parent first.
            advertiser_image = adColonyNativeAdView.getAdvertiserImage();

            if (advertiser_image != null) {
                ViewGroup i_parent = (ViewGroup) advertiser_image.getParent();
                if (i_parent != null)
                    i_parent.removeView(advertiser_image);
            }

        }

        if (advertiser_image == null) {
            advertiser_name = new TextView(context);
            advertiser_name.setText(adColonyNativeAdView.getAdvertiserName());
        }

        LinearLayout.LayoutParams advertiser_image_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, computed as 6 * density. At density 2.0 the right and bottom
        // margins are 12 px.
        advertiser_image_params.setMargins(0, 0, (int) (6 * density), (int) (6 * density));
        LinearLayout.LayoutParams sub_header_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sub_header_params.setMargins(0, (int) (6 * density), 0, 0);

        LinearLayout.LayoutParams header_layout_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        header_layout_param.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams video_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        video_params.gravity = Gravity.CENTER;


        // if there is a parent, detach from it
        ViewParent parent = adColonyNativeAdView.getParent();
        // The native view is detached for the same single-parent reason before it is added to this
        // container.
        if (parent != null) {
            ((ViewGroup) parent).removeView(adColonyNativeAdView);
        }

        // now add the views
        header_layout.setLayoutParams(header_layout_param);
        // The label goes first, then the name when there is no image, then the description, which
        // gets the ad title below.
        sub_header_layout.addView(sponsored_text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // without an image, show the advertiser name
        if (advertiser_image == null)
            sub_header_layout.addView(advertiser_name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sub_header_layout.addView(advertiser_desc, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        advertiser_desc.setText(adColonyNativeAdView.getTitle());

        if (advertiser_image != null) {
            advertiser_image.setLayoutParams(advertiser_image_params);
            header_layout.addView(advertiser_image);
        }
        header_layout.addView(sub_header_layout, sub_header_params);

        // The header is added before the native view, so it comes first in the container's
        // children.
        adHolder.addView(header_layout);

        if (adColonyNativeAdView != null)
            adColonyNativeAdView.setLayoutParams(video_params);

        // now add the adcolony view (video)
        adHolder.addView(adColonyNativeAdView);

        // prepare the adcolony view
        try {
            // Setup failures are only logged, so the container is still made visible below.
            adColonyNativeAdView.prepareForListView();
            adColonyNativeAdView.notifyAddedToListView();
        } catch (Exception ex) {
            Log.e(TAG, "nativeAd setup error: " + ex.getMessage());
        }
        adHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Marker for a sponsored-tweet row. getItemViewType recognises it by class and getItemId uses
     * its hashCode.
     */
    public class SponsoredTweetFuture {

        public SponsoredTweetFuture() {
        }
    }

}
