/*
 * List adapter that turns content items into row views for a feed. setContentList removes every
 * item whose id appears in the excluded list, sorts the rest with Content.CONTENT_DATE_SORTER and
 * notifies the list. setExcludedList filters the current list in place. getViewForItem reuses a
 * recycled row or builds one chosen by content type and source, then binds images and content to
 * it. View types are the content type's ordinal, or a separate type for YouTube-sourced items. The
 * content filter a caller sets decides which celebrities photo gallery rows receive.
 */
package com.alralor.people.celebwatch.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentFilter;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.view.BaseContentListItemView;
import com.alralor.people.celebwatch.view.NewsArticleListItemView;
import com.alralor.people.celebwatch.view.PhotoGalleryListItemView;
import com.alralor.people.celebwatch.view.SocialPostListItemView;
import com.alralor.people.celebwatch.view.VideoListItemView;
import com.alralor.people.celebwatch.view.YouTubePostListItemView;
import com.alralor.people.celebwatch.widget.ScrollingBottomAnchorListItem;
import com.alralor.sdk.net.ImageCacheBinding;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class ContentListAdapter extends BaseAdapter implements ListAdapter {

  /**
   * getViewTypeCount is this value plus one, so every type returned must lie in 0..4. A content
   * type ordinal above 4 would fall outside the range a ListView accepts.
   */
  public static final int VIEW_ITEM_TYPE_YOU_TUBE = 4;

  private ImageCacheBinding mImageCacheBinding;
  /**
   * May be a list passed in by a caller. Exclusion filtering and sorting both change that list in
   * place.
   */
  private List<Content> m_contentList;
  private List<Content> m_excludedList;
  private Context m_context;
  private ScrollingBottomAnchorListItem m_scrollingBottomAnchorListItem;
  private ContentFilter m_contentFilter;

  public Context getContext() {
    return m_context;
  }

  public void setContext(Context aContext) {
    m_context = aContext;
  }

  public ContentListAdapter(ImageCacheBinding aImageCacheBinding, Context aContext) {
    m_context = aContext;
    mImageCacheBinding = aImageCacheBinding;
  }

  /**
   * Double-checked lazy creation means this never returns null, even after setContentList(null).
   */
  public List<Content> getContentList() {
    if (m_contentList == null) {
      synchronized (this) {
        if (m_contentList == null) {
          m_contentList = new ArrayList<Content>();
        }
      }
    }
    return m_contentList;
  }

  public void setContentList(List<Content> aContentList) {
    m_contentList = aContentList;

    Log.d("ContentListAdapter.setContentList", "excluding items: " + m_excludedList);
    // Exclusion runs before sorting, and both run before observers are notified, so the list never
    // shows excluded or unsorted items.
    prepareExcludedItems();

    if (m_contentList != null) {
      Collections.sort(m_contentList, Content.CONTENT_DATE_SORTER);
    }

    notifyDataSetChanged();
  }

  private void prepareExcludedItems() {
    // Removes every item whose content id equals an excluded item's id. For example, ids [1, 2, 3]
    // with excluded [2] become [1, 3]. Nothing happens when either list is null or empty.
    if (m_contentList != null && m_contentList.size() > 0 && m_excludedList != null && m_excludedList.size() > 0) {
      CollectionUtils.filter(m_contentList, new Predicate() {
        @Override
        public boolean evaluate(Object object) {
          final Content content = (Content) object;
          return !CollectionUtils.exists(m_excludedList, new Predicate() {
            @Override
            public boolean evaluate(Object object) {
              Content excludedContent = ((Content)object);
              return excludedContent.getContentId().equals(content.getContentId());
            }
          });
        }
      });
    }
  }

  /**
   * Items already removed stay removed, even if a later excluded list no longer contains them.
   */
  public void setExcludedList(List<Content> aExcludedList) {
    m_excludedList = aExcludedList;

    Log.d("ContentListAdapter.setExcludedList", "excluding items: " + m_excludedList);
    prepareExcludedItems();

    notifyDataSetChanged();
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Returning false makes the list ask isEnabled for each position, and that method enables only
    // non-null items.
    return false;
  }

  @Override
  public boolean isEnabled(int aPosition) {
    return getItem(aPosition) != null;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver aDataSetObserver) {
    Log.d("MainActivity$CelebrityListAdapter.registerDataSetObserver", "");
    super.registerDataSetObserver(aDataSetObserver);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver aDataSetObserver) {
    Log.d("MainActivity$CelebrityListAdapter.unregisterDataSetObserver", "");
    super.unregisterDataSetObserver(aDataSetObserver);
  }

  @Override
  public int getCount() {
    return getContentList().size();
  }

  @Override
  public Object getItem(int aPosition) {
    return getContentList().get(aPosition);
  }

  @Override
  public long getItemId(int aPosition) {
    Object item = getContentList().get(aPosition);
    if (item instanceof Content) {
      Content content = (Content) item;
      content.getContentId();
    }

    // The row id is the item's hashCode. hasStableIds reports true, so the list relies on hashCode
    // to identify the same item across data changes.
    return item.hashCode();
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getView(int aPosition, View aView, ViewGroup aViewGroup) {
    Object item = getContentList().get(aPosition);
    return getViewForItem(item, aPosition, aView, aViewGroup);
  }

  /**
   * For content items, a recycled view that is not a BaseContentListItemView is dropped so that a
   * new row gets built. Views for other objects are returned as they came in.
   */
  View getViewForItem(Object anObject, int aPosition, View aView, final ViewGroup aViewGroup) {
    Content content = null;
    if (anObject instanceof Content) {
      content = (Content) anObject;
      if (!(aView instanceof BaseContentListItemView)) {
        aView = null;
      }
    }

    Log.d("ContentListAdapter", String.format("getting view for object %s", anObject));

    if (aView == null && content != null) {
      switch (content.getContentType()) {
        case Article:
          aView = new NewsArticleListItemView(getContext());
          break;
        case PhotoGallery:
          PhotoGalleryListItemView photoGalleryListItemView = new PhotoGalleryListItemView(getContext());
          // A photo gallery row gets the filter's single celebrity when one is set. Otherwise,
          // when followed-celebrity content is enabled, it gets the followed celebrities from the
          // service. A failed service call is logged, and the row is used without celebrities.
          if (m_contentFilter != null) {
            if (m_contentFilter.getCelebrity() != null) {
              ArrayList<Celebrity> celebrities = new ArrayList<Celebrity>();
              celebrities.add(m_contentFilter.getCelebrity());
              photoGalleryListItemView.setCelebrities(celebrities);
            } else if (m_contentFilter.isShowPeopleContentForFollowedCelebrities()) {
              CelebrityService service = new CelebrityService();
              try {
                List<Celebrity> celebrities = service.getCelebrities(true);
                photoGalleryListItemView.setCelebrities(celebrities);
              } catch (SQLException e) {
                Log.e("ContentListAdapter.ContentListAdapter.getViewForItem", "Failed to get folloed celebs.", e);
              } catch (IOException e) {
                Log.e("ContentListAdapter.ContentListAdapter.getViewForItem", "Failed to get folloed celebs.", e);
              }
            }
          }

          aView = photoGalleryListItemView;
          break;
        case Video:
          aView = new VideoListItemView(getContext());
          break;
        case SocialPost:
          // Social posts whose source matches "youtube" in any letter case get a YouTube row.
          // Other posts get a social row whose parallax container is the list's parent group.
          if ("youtube".equalsIgnoreCase(content.getSource())) {
            aView = new YouTubePostListItemView(getContext());
          }
          else {
            SocialPostListItemView socialPostListItemView = new SocialPostListItemView(getContext());
            socialPostListItemView.setParallaxContainerView(aViewGroup);
            aView = socialPostListItemView;
          }
          break;
        default:
          break;
      }
    }

    // New and recycled rows alike are rebound to the image cache and given the current content on
    // every call.
    if (aView instanceof BaseContentListItemView) {
      BaseContentListItemView baseContentListItemView = (BaseContentListItemView) aView;
      baseContentListItemView.bindImageViews(mImageCacheBinding);
      if (content != null) {
        baseContentListItemView.setContent(content);
      }
    }
    return aView;
  }

  @Override
  public int getItemViewType(int aPosition) {
    Object item = getContentList().get(aPosition);
    int type = getItemViewTypeForItem(item);

    Log.d("ContentListAdapter", String.format("returning type %d for index %d", type, aPosition));

    return type;
  }

  public int getItemViewTypeForItem(Object anObject) {
    if (anObject instanceof Content) {
      Content content = (Content) anObject;
      // The source is checked before the content type. For example, a SocialPost item with source
      // "youtube" gets type 4 rather than its type's ordinal.
      if ("youtube".equals(content.getSource())) {
        return VIEW_ITEM_TYPE_YOU_TUBE;
      }

      return content.getContentType().ordinal();
    }
    // Objects that are not content all share type 0.
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    return VIEW_ITEM_TYPE_YOU_TUBE + 1;
  }

  @Override
  public boolean isEmpty() {
    return getContentList().isEmpty();
  }

  public ScrollingBottomAnchorListItem getScrollingBottomAnchorListItem() {
    return m_scrollingBottomAnchorListItem;
  }

  public void setScrollingBottomAnchorListItem(ScrollingBottomAnchorListItem aScrollingBottomAnchorListItem) {
    m_scrollingBottomAnchorListItem = aScrollingBottomAnchorListItem;
  }

  public ImageCacheBinding getImageCacheBinding() {
    return mImageCacheBinding;
  }

  public void setImageCacheBinding(ImageCacheBinding imageCacheBinding) {
    mImageCacheBinding = imageCacheBinding;
  }

  public void setContentFilter(ContentFilter aContentFilter) {
    // Read only when a photo gallery row is built, so a new filter affects rows created after the
    // change but not recycled ones.
    m_contentFilter = aContentFilter;
  }

  public ContentFilter getContentFilter() {
    return m_contentFilter;
  }
}
