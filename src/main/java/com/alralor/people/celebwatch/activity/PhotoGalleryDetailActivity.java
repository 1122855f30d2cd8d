/*
 * Shows one photo gallery as swipeable pages, with one ad page placed after the fourth photo once
 * an ad has loaded. onCreate loads the gallery by the intent's content id and can narrow its media
 * to the celebrities passed in. It then builds the adapter, which copies the filtered media into
 * its own item list and requests the ad. When the ad callback reports a load, the adapter inserts
 * the ad entry and the pager rebuilds its pages. The page listener keeps m_galleryIndex as the
 * current pager position; sharing, the action-bar title and tracking all read that value.
 */
package com.alralor.people.celebwatch.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.Media;
import com.alralor.people.celebwatch.model.PhotoGallery;
import com.alralor.people.celebwatch.model.dto.AdViewData;
import com.alralor.people.celebwatch.service.ContentService;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.ShareHelper;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.people.celebwatch.view.PhotoGalleryItemView;
import com.alralor.sdk.dfp.DFPAdCallBack;
import com.alralor.sdk.dfp.DFPAdController;
import com.alralor.sdk.dfp.DfpAdUnit;
import com.alralor.sdk.net.ImageCache;
import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.util.CustomLog;
import com.alralor.sdk.util.EventHandler;
import com.alralor.sdk.util.NetworkUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class PhotoGalleryDetailActivity extends BaseActivity
{
   public static final String PAGER_ITEM_PREFIX = "pagerItem:";
   public static final String AD_ITEM = "Ad";
   private ViewPager m_pager = null;
   private PhotoGalleryAdapter m_photoGalleryAdapter;
   private PhotoGallery m_photoGallery = null;

   /**
    * Created per activity in onCreate and released in onDestroy, so bitmaps loaded for one gallery
    * are not kept after it closes.
    */
   private ImageCache m_imageCache;
   private ImageCacheBinding m_imageCacheBinding;

   private OnPhotoChangeListener m_pageChangeListener;
   private List<Celebrity> m_celebrities;
   /**
    * Pager position, which counts the ad page once it is inserted; it is not an index into the
    * media list.
    */
   private int m_galleryIndex = 0;
   private DFPAdController mDfpAdController;
   private DfpAdUnit mDfpAdUnit;
   private LinearLayout mAdView;
   private PhotoGalleryAdapter.PhotogalleryDFPAdCallBack mPhotogalleryDFPAdCallBack;
   /**
    * List index for the ad entry: inserting at 4 leaves four media items before it, so the ad
    * becomes the fifth page.
    */
   private static final int GALLERY_AD_CARD_INDEX = 4;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.gallery_detail);

      m_pager = (ViewPager)findViewById(R.id.view_pager);

      m_imageCache = new ImageCache(this, PhotoGalleryDetailActivity.class.getName());
      m_imageCacheBinding = new ImageCacheBinding(this, m_imageCache);

      // The adapter built below reads m_photoGallery in its constructor, so the gallery must be
      // loaded before that point; a failed query ends the activity instead.
      String id = getIntent().getStringExtra("content_id");
      if (id != null && id.length() > 0)
      {
         ContentService cs = new ContentService();
         try
         {
            m_photoGallery = (PhotoGallery)cs.getContent(id);
            m_galleryIndex = 0;
         }
         catch (SQLException e)
         {
            e.printStackTrace();
            finish();
            return;
         }
      }

      // Called on the class, so it takes effect before any item view is built and each gallery
      // opens with its chrome shown.
      PhotoGalleryItemView.setChromeVisible(true);
      
      /***
       * Get the celebrities if they are provided, then filter media items
       * based on the celebrities provided
       */ 
      ArrayList<String> celebritiesIds = getIntent().getStringArrayListExtra("celebrity_ids");
      // These Celebrity objects carry only an id, which is all getGalleryMediaItems compares. They
      // must exist before the adapter is created, because the adapter copies the filtered media
      // only once.
      if (celebritiesIds != null) {
         if (celebritiesIds.size() > 0) {
            if (m_celebrities == null) {
               m_celebrities = new ArrayList<Celebrity>(celebritiesIds.size());
            }
            for (String celebrityId : celebritiesIds) {
               Celebrity celeb = new Celebrity(celebrityId, "");
               m_celebrities.add(celeb);
            }
         }
      }
     
      m_photoGalleryAdapter = new PhotoGalleryAdapter(this);
      m_pager.setAdapter(m_photoGalleryAdapter);

      m_pageChangeListener = new OnPhotoChangeListener();
      m_pager.setOnPageChangeListener(m_pageChangeListener);
   }

   @Override
   protected void onPostResume()
   {
      super.onPostResume();
      // Reports the current page again on each resume, so the title and tracking cover the page
      // already showing and not only pages reached by swiping.
      m_pageChangeListener.onPageSelected(m_galleryIndex);
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();

      m_imageCacheBinding.unbindAll();
      m_imageCache.recycleBitmaps();
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      setupActionbar();
      try
      {
         // An IOException from the tracker is only printed; the screen still shows normally
         // without tracking.
         CelebrityTrackerApplication.getSpotlightTracker(this).track(m_photoGallery.getLilyId());
         CelebrityTrackerApplication.getSpotlightTracker(this).sync(null);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   private void setupActionbar()
   {
      ActionBar actionBar = this.getSupportActionBar();
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.photo_gallery_actionbar_bg));

      int actionBarTitleView = getResources().getIdentifier("action_bar_title", "id", "android");
      TextView txtTitle = (TextView)findViewById(actionBarTitleView);
      // appcompat's action bar has no android:id/action_bar_title view to style.
      if (txtTitle != null) {
      txtTitle.setTextColor(getResources().getColor(android.R.color.white));
      txtTitle.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Verlag-Bold.otf"));
      txtTitle.setTextSize(getResources().getInteger(R.integer.actionbar_title_font_size));
      txtTitle.setGravity(Gravity.CENTER);
      // setPadding takes pixels, so the 7 px bottom padding is not scaled by screen density.
      txtTitle.setPadding(0, 0, 0, 7);
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      Log.d("PhotoGalleryDetailActivity.onConfigurationChanged", "");
      super.onConfigurationChanged(newConfig);
      // The index is saved before the pager is replaced because the listener overwrites
      // m_galleryIndex whenever the pager reports a page.
      int galleryIndex = m_galleryIndex;
      // Detaching the adapter makes the old pager release its pages through destroyItem, which
      // unregisters their handlers before the layout is inflated again.
      m_pager.setAdapter(null);
      setContentView(R.layout.gallery_detail);
      m_pager = (ViewPager)findViewById(R.id.view_pager);
      m_pager.setAdapter(m_photoGalleryAdapter);
      m_pager.setOnPageChangeListener(m_pageChangeListener);
      m_pager.setCurrentItem(galleryIndex, false);
      // Restores the saved value in case the new pager reported a different page while the adapter
      // and listener were being attached.
      m_galleryIndex = galleryIndex;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(R.menu.menu_details_activity, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean consumed = false;
      switch (item.getItemId())
      {
         case android.R.id.home:
         {
            onBackPressed();
            consumed = true;

            break;
         }
         case R.id.menu_share:
         {
            ShareHelper shareHelper = new ShareHelper(this, m_photoGallery);
            // The pager position counts the injected ad, so look up the selected item in the adapter
            Object selectedItem = m_photoGalleryAdapter.getItems().get(m_galleryIndex);
            if (selectedItem instanceof Media)
            {
               // If the ad page is showing, nothing is shared, but the menu item is still reported
               // as handled.
               shareHelper.sharePhotoGallery(((Media) selectedItem).getMediaId());
            }
            consumed = true;

            break;
         }
         case R.id.menu_info:
         {
            NavigationUtils.startTermsOfServiceActivity(this);
            consumed = true;
            break;
         }

         default:
         {
            consumed = super.onOptionsItemSelected(item);
         }
      }

      return consumed;
   }

   private class OnPhotoChangeListener extends ViewPager.SimpleOnPageChangeListener
   {
      /**
       * Holds the pager position of the most recently selected media page; ad pages leave it
       * unchanged.
       */
      int recentAdPlay = 0;

      @Override
      public void onPageSelected(int position)
      {
         int oldGalleryIndex = m_galleryIndex;
         m_galleryIndex = position;
         if(m_photoGalleryAdapter.getCount() != 0)
         {
            Object item = m_photoGalleryAdapter.getItems().get(position);

            Log.d(
                  "PhotoGalleryDetailActivity$OnPhotoChangeListener.onPageSelected",
                  String.format("type = %s, position = %d, currentItem = %d", item, position, m_pager.getCurrentItem()));
            if (item instanceof Media)
            {
               recentAdPlay = position;
               /*
                * Track the Media index on each swipe
                */
               List<Media> mediaList = getGalleryMediaItems();
               // The tracked index is 1-based within the filtered media list, so it skips the ad.
               // With the ad at position 4, position 5 holds media list entry 4, which is tracked
               // as 5.
               int mediaIndex = mediaList.indexOf(item) + 1;
               Media media = (Media) item;
               TrackingHelper.trackGalleryItemSelection(PhotoGalleryDetailActivity.this,
                     m_photoGallery, media, mediaIndex);
               
            }

            // The count includes the ad page: with 10 photos and an ad, position 5 shows "6 of
            // 11".
            getSupportActionBar().setTitle((position + 1) + " of " + m_photoGalleryAdapter.getCount());
         }
      }
   }

   private class PhotoGalleryAdapter extends PagerAdapter
   {
      private final String TAG = PhotoGalleryAdapter.class.getName();
      private Context m_context;
      private EventHandler<Boolean> m_visiblityChangeHandler;
      private List<Object> m_items;
      private boolean m_adsLoading;

      public PhotoGalleryAdapter(Context aContext)
      {
         m_context = aContext;
         // The item list is a separate copy, so inserting or removing the ad entry never changes
         // the gallery's media list.
         m_items = new ArrayList<Object>(getGalleryMediaItems());
         /*
          * Request an ad; once loaded it is injected after 4 media items
          */
         reloadAds();

         // Applies a caption-visibility change to every item view currently attached to the pager,
         // so the neighbouring pages kept alive match the page the user tapped.
         m_visiblityChangeHandler = new EventHandler<Boolean>() {
            @Override
            public void onEvent(Object sender, Boolean aParams)
            {
               int count = m_pager.getChildCount();
               for (int i = 0; i < m_pager.getChildCount(); i++)
               {
                  View view = m_pager.getChildAt(i);
                  if (view instanceof PhotoGalleryItemView)
                  {
                     PhotoGalleryItemView itemView = (PhotoGalleryItemView)view;
                     itemView.setCaptionVisible(aParams, false);
                  }
               }
            }
         };

      }

      private void reloadAds()
      {


            // An ad is requested only while a network is reachable and the filtered media count is
            // greater than the cadence resource.
            CustomLog.d(TAG, "getGalleryAd()");

                  int intAdCadence = m_context.getResources().getInteger(R.integer.photo_gallery_interstitial_interval);

                  if (!m_adsLoading) {

                     if (NetworkUtils.isNetworkReachable(PhotoGalleryDetailActivity.this)) {

                               if ((getGalleryMediaItems().size() > intAdCadence)) {

                                  Bundle customTrgt = loadDfpTargetingBundle();

                                  // The ad unit, ad view, controller and callback are created on
                                  // the first request and reused afterwards, so a later request
                                  // loads into the same LinearLayout.
                                  if (mDfpAdUnit == null)
                                  {
                                     Resources res = getResources();
                                     String strAdunit = res.getString(R.string.dfp_ad_zone_photos);
                                     int adWidth = res.getInteger(R.integer.dfp_ad_interstitial_width_dp);
                                     int adHeight = res.getInteger(R.integer.dfp_ad_interstitial_height_dp);

                                     AdSize adSize = new AdSize(adWidth, adHeight);
                                     mDfpAdUnit = new DfpAdUnit(strAdunit, adSize, null);


                                  }

                                  if (mAdView == null)
                                     mAdView = new LinearLayout(PhotoGalleryDetailActivity.this);

                                  if (mDfpAdController == null)
                                     mDfpAdController = new DFPAdController(mAdView, mDfpAdUnit);

                                  if (mPhotogalleryDFPAdCallBack == null)
                                     mPhotogalleryDFPAdCallBack = new PhotogalleryDFPAdCallBack();
                                  mDfpAdController.getAd(PhotoGalleryDetailActivity.this, customTrgt, mPhotogalleryDFPAdCallBack);


                     }
                  }
            }


      }

       /**
        * Returns null unless the test-mode boolean resource is set; in test mode it returns a
        * bundle holding a single custom targeting key and value taken from resources.
        */
       public Bundle loadDfpTargetingBundle()
      {

         Bundle customTrgtBundle = null;
         Resources res = getResources();
         boolean enableTestMode = res.getBoolean(R.bool.dfp_test_mode);
         if(enableTestMode)
         {
            String customTrgtName = res.getString(R.string.dfp_ad_test_target_custom_parm_name);

            String customTrgtVal = res.getString(R.string.dfp_ad_test_target_custom_parm_val);

            customTrgtBundle = new Bundle();
            customTrgtBundle.putString(customTrgtName,customTrgtVal);

         }

         return customTrgtBundle;
      }

      @Override
      public Object instantiateItem(ViewGroup aContainer, int aPosition)
      {
         View view;
         // Ad entries all share the one mAdView, while each media page gets a new item view built
         // for its position.
         boolean isAdCreative = m_items.get(aPosition) instanceof MarketingAdViewData;
         if(isAdCreative)
         {
            view = loadPhotoGalleryAdView(aContainer);
         }
         else
         {
            PhotoGalleryItemView item;
            view = item = new PhotoGalleryItemView(m_context, null);
            item.setImageCacheBinding(m_imageCacheBinding);
            Media photo = (Media) m_items.get(aPosition);
            item.setPhoto(photo);
            item.setTag(PAGER_ITEM_PREFIX + aPosition);

            // Registered here and unregistered in destroyItem, so only pages that currently exist
            // receive caption changes.
            item.getOnChromeVisibleChange().registerHandler(m_visiblityChangeHandler);

            aContainer.addView(view, 0);
         }
         return view;
      }

      protected View loadPhotoGalleryAdView(ViewGroup aContainer)
      {

         // The ad view is added without an index, while photo pages are inserted at child index 0.
         mAdView.setGravity(Gravity.CENTER);

         aContainer.addView(mAdView);
         return mAdView;
      }



      /**
       * Removes any earlier ad entry first, so repeated loads leave at most one ad entry.
       * Inserting at index 4 requires at least four items in m_items.
       */
      private void injectAdCreatives()
      {
         removePreviouslyLoadedAd();
         MarketingAdViewData galAdCreative = new MarketingAdViewData();
         m_items.add( GALLERY_AD_CARD_INDEX , galAdCreative);
         notifyDataSetChanged();
      }
      public void removePreviouslyLoadedAd()
      {
         // Only the first ad entry is removed; the loop breaks right after the removal, so
         // shifting the later items does not cause any to be skipped.
         for(int idx=0; idx < m_items.size(); idx++)
         {
            if(m_items.get(idx) instanceof MarketingAdViewData)
            {
               m_items.remove(idx);
               break;
            }
         }
      }

      @Override
      public void destroyItem(ViewGroup aContainer, int aPosition, Object aObject)
      {
         // Ad pages have no chrome handler to unregister; they are only removed from the
         // container.
         if (aObject instanceof PhotoGalleryItemView)
         {
            PhotoGalleryItemView view = (PhotoGalleryItemView)aObject;
            view.getOnChromeVisibleChange().unRegisterHandler(m_visiblityChangeHandler);
         }

         aContainer.removeView((View)aObject);
      }

      @Override
      public int getCount()
      {
         return m_items == null ? 0 : m_items.size();
      }

      @Override
      public int getItemPosition(Object aObject)
      {
         // Reporting every page as changed makes notifyDataSetChanged rebuild all pages, so pages
         // after the inserted ad move to their new positions.
         return POSITION_NONE;
      }

      @Override
      public boolean isViewFromObject(View aView, Object aObject)
      {
         return aView == aObject;
      }

      /**
       * Returns the adapter's live list, so callers see the ad entry once it has been inserted.
       */
      public List<Object> getItems()
      {
         return m_items;
      }

      private class MarketingAdViewData extends AdViewData {


      }


      protected class PhotogalleryDFPAdCallBack implements DFPAdCallBack {

         protected final String TAG = PhotogalleryDFPAdCallBack.class.getSimpleName();

         @Override
         public void onAdFailedToLoad(View adViewHolder, DfpAdUnit dfpAdUnit) {
            // No ad entry is added on failure, so the pager keeps showing only media pages.
            CustomLog.e(TAG, "onAdFailedToLoad(): hiding adView");
         }

         @Override
         public void onAdLeftApplication(View adViewHolder, DfpAdUnit dfpAdUnit) {
         }

         @Override
         public void onAdClose(View adViewHolder, DfpAdUnit dfpAdUnit) {
         }

         @Override
         public void onAdLoaded(View adViewHolder, DfpAdUnit dfpAdUnit) {
            // Runs once the controller has filled mAdView, so the ad page has content when the
            // pager instantiates it.
            injectAdCreatives();
            notifyDataSetChanged();

         }

         @Override
         public void onAdOpened(View adViewHolder, DfpAdUnit dfpAdUnit) {

         }
      }




   }


   public List<Celebrity> getCelebrities()
   {
      return m_celebrities;
   }

   /**
    * Replacing the celebrities affects later getGalleryMediaItems calls, such as tracking indexes,
    * but not the adapter's item list, which was copied at creation.
    */
   public void setCelebrities(List<Celebrity> celebrities)
   {
      this.m_celebrities = celebrities;
   }
   
   private List<Media> getGalleryMediaItems() {
      // CollectionUtils.filter removes non-matching elements from the list returned by getMedias
      // in place instead of returning a new list.
      List<Media> mediaList = m_photoGallery.getMedias();
      if (getCelebrities() != null) {
         if (getCelebrities().size() > 0) {
            // A media item is kept if its celebrity ids contain any requested id. With requested
            // [A], media tagged {A,B} is kept, while media tagged {C} or with no celebrity list is
            // removed.
            CollectionUtils.filter(mediaList, new Predicate() {
               @Override
               public boolean evaluate(Object object) {
                  if (object instanceof Media) {
                     Media media = (Media) object;
                     Iterator<Celebrity> iterator = getCelebrities().iterator();
                     while (iterator.hasNext()) {
                        Celebrity celebrity = iterator.next();
                        if (media.getCelebrities() != null) {
                           if (media.getCelebrities().contains(celebrity.getCelebrityId())) {
                              return true;
                           }
                        }
                     }
                  }
                  return false;
               }
            });

         }
      }
      // When no celebrities are set, or the list is empty, the media list is returned unfiltered.
      return mediaList;
   }


}
