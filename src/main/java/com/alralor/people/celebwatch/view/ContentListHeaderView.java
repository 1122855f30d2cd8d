/*
 * A vertical header that shows breaking-news rows and up to two hero packages above a content
 * list. Groups arrive through setContentGroups, or through loadContentGroups. That method runs a
 * background fetch whose callback moves to the UI thread, fills the heroes, tells the reload
 * listener, stores the groups app-wide and records the hero refresh date. Contents shown in the
 * heroes go to the list adapter as its excluded list, so setListAdapter has to come before the
 * groups for that step to take place. Breaking-news rows send their taps through this view's
 * onClick to the registered listener.
 */
package com.alralor.people.celebwatch.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.fragment.ContentListAdapter;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.model.BreakingNews;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentGroup;
import com.alralor.people.celebwatch.service.ContentGroupService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.net.ImageCacheBinding;

import java.util.ArrayList;
import java.util.List;

public class ContentListHeaderView extends LinearLayout implements View.OnClickListener{
	
	/**
	 * This listener is told only after a background load has already been applied to the heroes.
	 */
	private ContentGroupLoadListener mContentGroupLoadListener;

	public interface BreakingNewsClickListener {
		public void onBreakingNewsClicked(BreakingNews breakingNews);
	}
	
	private BreakingNewsClickListener mBreakingNewsClickListener;
	
	public BreakingNewsClickListener getBreakingNewsClickListener() {
		return mBreakingNewsClickListener;
	}

	public void setBreakingNewsClickListener(BreakingNewsClickListener breakingNewsClickListener) {
		this.mBreakingNewsClickListener = breakingNewsClickListener;
	}

	private LoadContentGroupsCallback m_loadContentGroupsCallback;
	private LoadContentGroupsTask m_loadContentGroupsTask;
	
	private ContentListAdapter m_listAdapter;
	
	private LinearLayout m_breakingNewsWrapper;
	
	private HeroPackagePrimaryView m_heroPackagePrimaryView;
	private HeroPackageSecondaryView m_heroPackageSecondaryView;
	private List<ContentGroup> m_contentGroups;
	
	private List<BreakingNews> m_breakingNewsItems;
	
	public ContentListHeaderView(Context context) {
		super(context);
		init();
	}

	public ContentListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.content_list_header, this, true);
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// During construction there are usually no params yet, so new ones are made of the list's
		// own type; existing ones are only resized to full width and wrapped height.
		if(layoutParams == null){
			layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}else{
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
		}
		setLayoutParams(layoutParams);
		m_breakingNewsWrapper = (LinearLayout) view.findViewById(R.id.breaking_news_wrapper);
		m_heroPackagePrimaryView =  (HeroPackagePrimaryView) view.findViewById(R.id.hero_primary_item);
		m_heroPackageSecondaryView =  (HeroPackageSecondaryView) view.findViewById(R.id.hero_secondary_item);
	}
	
	public void setSpaceVisibility(int aVisibility){
	}

	public List<ContentGroup> getContentGroups() {
		// The empty list is made on first use, so this getter never returns null, even after
		// setContentGroups(null).
		if(m_contentGroups == null){
			m_contentGroups = new ArrayList<ContentGroup>();
		}
		return m_contentGroups;
	}

	public void setContentGroups(List<ContentGroup> aContentGroups) {
		m_contentGroups = aContentGroups;
		// Both heroes are hidden first, so a shorter or null list leaves no hero showing from an
		// earlier call.
		m_heroPackagePrimaryView.setVisibility(View.GONE);
		m_heroPackageSecondaryView.setVisibility(View.GONE);
		List<Content> heroItems = new ArrayList<Content>();
		if(m_contentGroups != null){
			for(int i = 0; i < m_contentGroups.size(); i++){
				ContentGroup contentGroup = m_contentGroups.get(i);
				// Only the first two groups are looked at. For groups of sizes [1, 3], the primary
				// hero shows group 0, the secondary shows group 1, and all 4 contents are
				// excluded. For sizes [2, 3], the primary stays hidden and only group 1's 3
				// contents are excluded.
				if(i == 0 && contentGroup.getContents() != null && contentGroup.getContents().size() == 1){
					m_heroPackagePrimaryView.setVisibility(View.VISIBLE);
					m_heroPackagePrimaryView.setContentGroup(contentGroup);
					heroItems.add(contentGroup.getContents().get(0));
				}else if(i == 1 && contentGroup.getContents() != null && contentGroup.getContents().size() > 0){
					m_heroPackageSecondaryView.setVisibility(View.VISIBLE);
					m_heroPackageSecondaryView.setContentGroup(contentGroup);
					heroItems.addAll(contentGroup.getContents());
				}
			}
		}
		// Without an adapter set, the hero contents are not passed on anywhere, and a later
		// setListAdapter does not send them either.
		if(m_listAdapter != null){
			m_listAdapter.setExcludedList(heroItems);
		}
	}

	public List<BreakingNews> getBreakingNewsItems() {
		return m_breakingNewsItems;
	}

	public void setBreakingNewsItems(List<BreakingNews> aBreakingNewsItems) {
		m_breakingNewsItems = aBreakingNewsItems;
		// The rows are rebuilt from scratch on each call, and a null list leaves the wrapper
		// empty.
		m_breakingNewsWrapper.removeAllViews();
		if(aBreakingNewsItems != null){
			for(BreakingNews news : aBreakingNewsItems){
				BreakingNewsListItemView newsView = new BreakingNewsListItemView(getContext(), news);
				newsView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				m_breakingNewsWrapper.addView(newsView);
				// Each row's click comes back to this view's onClick, which filters the row's
				// content before calling the listener.
				newsView.setOnClickListener(this);
			}
		}
	}

	public HeroPackagePrimaryView getHeroPackagePrimaryView(){
		return m_heroPackagePrimaryView;
	}

	public HeroPackageSecondaryView getHeroPackageSecondaryView(){
		return m_heroPackageSecondaryView;
	}
	
	public void loadContentGroups() {
		Log.d("ContentListHeaderView", String.format("LOADING CONTENT GROUPS"));
		ServiceFactory.getUserPreferences();
		// Each call makes a fresh task and callback and overwrites the fields. Only the latest
		// pair stays reachable, so cleanUp can detach only the latest callback.
		m_loadContentGroupsTask = new LoadContentGroupsTask();
		m_loadContentGroupsCallback = new LoadContentGroupsCallback();
		m_loadContentGroupsTask.registerOnCompleteCallback(m_loadContentGroupsCallback);
		m_loadContentGroupsTask.start();
	}
	
	public void hideContentGroups(){
		m_heroPackagePrimaryView.setVisibility(View.GONE);
		m_heroPackageSecondaryView.setVisibility(View.GONE);
	}
	
	public void setImageCacheBinding(ImageCacheBinding aImageCacheBinding){
		// Only the primary hero receives the image cache binding.
		m_heroPackagePrimaryView.setImageCacheBinding(aImageCacheBinding);
	}
	
	public void setListAdapter(ContentListAdapter aListAdapter){
		m_listAdapter = aListAdapter;
	}
	
	private class LoadContentGroupsTask extends Task<List<ContentGroup>> {
		@Override
		public List<ContentGroup> run() throws Exception {
			List<ContentGroup> contentGroups = null;
			ContentGroupService contentGroupService = new ContentGroupService();
			// Fetch errors are logged and passed on, so the task fails and the heroes, the stored
			// groups and the refresh date stay as they were.
			try {
				contentGroups = contentGroupService.fetchContentGroups();
			} catch (Exception e) {
				Log.e("ContentListHeaderView$ContentGroupLoader.ContentListHeaderView$ContentGroupLoader.loadInBackground",
						"Failed to load contentGroups %s", e);
				throw e;
			}
			return contentGroups;
		}
	}

	private class LoadContentGroupsCallback extends Task.Callback<List<ContentGroup>> {
		@Override
		public void onTaskSuccess(final List<ContentGroup> successObj) {
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("ContentListHeaderView$LoadContentGroupsCallback.run", "successObj = " + successObj);
					// setContentGroups also updates the adapter's excluded list before the
					// listener below hears of the reload.
					setContentGroups(successObj);
					if(mContentGroupLoadListener != null){
						mContentGroupLoadListener.onContentGroupsReloaded();
					}
					// The header is updated and the listener notified before the groups are stored
					// app-wide and the refresh date is recorded.
					CelebrityTrackerApplication.getInstance().setContentGroups(successObj);
					IUserPreferences userPreferences = ServiceFactory.getUserPreferences();
					userPreferences.setHeroRefreshedDate();
				}
			});
		}
		@Override
		public void onTaskFailure(final Task.Error failureError, boolean cancelled) {
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A failure or a cancel only logs, leaving the header as it was.
					Log.e("ContentListHeaderView$LoadContentGroupsCallback.ContentListHeaderView$LoadContentGroupsCallback.run", 
							String.format("Failed log load Content Groups  %s", failureError));
				}
			});
		}

		@Override
		public void onTaskProgress(Integer percentComplete) {
		}

	}

	@Override
	public void onClick(View aView) {
		if(aView instanceof BreakingNewsListItemView){
			if(mBreakingNewsClickListener != null){
				BreakingNewsListItemView breakingNewsListItemView = (BreakingNewsListItemView) aView;
				BreakingNews theNews = breakingNewsListItemView.getBreakingNews();
				// Taps on items whose content id is null, "1" or "'1'" (with the quotes) are
				// dropped, so those rows show but do nothing when tapped.
				if(theNews != null && theNews.getmContentId() != null && !theNews.getmContentId().equals("1") && !theNews.getmContentId().equals("'1'")){
					mBreakingNewsClickListener.onBreakingNewsClicked(theNews);
				}
			}
		}
	}

	public void cleanUp() {
		// This detaches the callback of the most recent load only.
		if(m_loadContentGroupsTask!=null)
			m_loadContentGroupsTask.unregisterOnCompleteCallback(m_loadContentGroupsCallback);
	}

	public interface ContentGroupLoadListener{
		public void onContentGroupsReloaded();
	}
	public ContentGroupLoadListener getmContentGroupLoadListener() {
		return mContentGroupLoadListener;
	}

	public void setmContentGroupLoadListener(
			ContentGroupLoadListener mContentGroupLoadListener) {
		this.mContentGroupLoadListener = mContentGroupLoadListener;
	}
}
