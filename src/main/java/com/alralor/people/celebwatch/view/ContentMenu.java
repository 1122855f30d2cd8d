/*
 * A two-button bar that switches a content list between the general news feed and content for
 * followed celebrities. Each button carries its own ContentFilter as its tag; init builds both and
 * joins each to a stored filter record when the content cache has one. A tap selects one button,
 * logs a tracking view, resets that filter's start to 0 and raises the filter-change event with
 * it. Tapping the followed-celebrities button while none are followed shows a dialog instead,
 * whose positive choice raises the drawer-open event.
 */
package com.alralor.people.celebwatch.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.database.ContentFilterDbo;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.ContentFilter;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.service.ContentCacheService;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.sdk.util.Event;

import java.sql.SQLException;
import java.util.List;

public class ContentMenu extends LinearLayout {

	private ImageButton m_yourCelebsButton;
	private ImageButton m_peopleNewsButton;

	private ContentFilter m_followedCelebsFilter;
	private ContentFilter m_peopleNewsFilter;

	private Event<ContentFilter> m_onFilterChangeEvent;
	/**
	 * init creates this event, and setRequestDrawerOpenEvent may replace it. The dialog reads the
	 * field only at click time, so a replacement reaches dialogs shown later.
	 */
	private Event<Void> mRequestDrawerOpenEvent;

	public Event<Void> getRequestDrawerOpenEvent(){
		return mRequestDrawerOpenEvent;
	}

	public ContentMenu(Context context) {
		super(context);
		init();
	}

	public ContentMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setRequestDrawerOpenEvent( Event<Void> aDrawer){
		mRequestDrawerOpenEvent = aDrawer;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.content_menu, this, true);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);		
		setWeightSum(1.0f);

		m_onFilterChangeEvent = new Event<ContentFilter>();
		mRequestDrawerOpenEvent = new Event<Void>();

		m_peopleNewsButton =  (ImageButton) findViewById(R.id.btn_people_news);
		m_yourCelebsButton =  (ImageButton) findViewById(R.id.btn_your_celebs);

		ContentCacheService contentCacheService = new ContentCacheService();
		m_peopleNewsFilter = new ContentFilter();
		// The flags are set before the lookup, which is passed the configured filter.
		m_peopleNewsFilter.setShowPeopleContent(true);			

		try {
			ContentFilterDbo contentFilterDbo = contentCacheService.lookupContentFilter(m_peopleNewsFilter);
			if(contentFilterDbo != null){
				m_peopleNewsFilter.setContentFilterDbo(contentFilterDbo);;
			}
		} catch (SQLException e) {
			Log.e("ContentMenu.ContentMenu.init", "Failed to find filter.",
					e);
		}
		m_peopleNewsButton.setTag(m_peopleNewsFilter);

		m_followedCelebsFilter = new ContentFilter();
		m_followedCelebsFilter.setShowPeopleContent(false);
		m_followedCelebsFilter.setShowTwitterContent(true);			
		try {
			ContentFilterDbo contentFilterDbo = contentCacheService.lookupContentFilter(m_followedCelebsFilter);			
			if(contentFilterDbo != null){
				m_followedCelebsFilter.setContentFilterDbo(contentFilterDbo);;
			}
		} catch (SQLException e) {
			Log.e("ContentMenu.ContentMenu.init", "Failed to find filter.",
					e);
		}		
		m_yourCelebsButton.setTag(m_followedCelebsFilter);

		OnClickListener buttonClickListener = new OnClickListener(){

			@Override
			public void onClick(View aView) {					
				// The button is told apart by identity; any view other than the
				// followed-celebrities button is handled as the news button.
				if(aView == m_yourCelebsButton) {
					List<Celebrity> followedCelebrities = null;
					try {
						followedCelebrities = new CelebrityService().getFollowedCelebrities();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Only an empty result opens the dialog. A null result, which is what a failed
					// query leaves, goes on to switch to followed content as if some were
					// followed.
					if(followedCelebrities != null && followedCelebrities.size() == 0) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(aView.getContext());
						dialog.setTitle("Follow Celebrities");
						dialog.setMessage("You are not following any celebrities. Would you like to do this now?")
						.setPositiveButton("Choose Celebrities", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The sender passed here is the dialog's click listener, not this
								// menu.
								mRequestDrawerOpenEvent.trigger(this, null);
							}
						})
				;
						dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});					
						dialog.show();
					} else {

						m_peopleNewsButton.setSelected(false);
						m_yourCelebsButton.setSelected(true);
						TrackingHelper.trackYourCelebTimeLineView(aView.getContext());
						ContentFilter filter = (ContentFilter) aView.getTag();
						// The start goes back to 0 on every tap, so a filter that was paged
						// earlier starts again from its first item.
						filter.setStart(0);
						// The sender passed here is the anonymous click listener, not the
						// ContentMenu.
						m_onFilterChangeEvent.trigger(this, filter);
					}
				}else{
					m_peopleNewsButton.setSelected(true);
					m_yourCelebsButton.setSelected(false);
					TrackingHelper.trackNewsTimeLineView(aView.getContext());
					ContentFilter filter = (ContentFilter) aView.getTag();
					filter.setStart(0);
					m_onFilterChangeEvent.trigger(this, filter);
				}
			}

		};
		m_peopleNewsButton.setOnClickListener(buttonClickListener);
		m_yourCelebsButton.setOnClickListener(buttonClickListener);
	}

	public ContentFilter getFollowedCelebsFilter() {
		return m_followedCelebsFilter;
	}

	public ContentFilter getPeopleNewsFilter() {
		return m_peopleNewsFilter;
	}

	public Event<ContentFilter> getOnFilterChangeEvent() {
		return m_onFilterChangeEvent;
	}

	public void selectDefaultMenuItem() {
		// This goes through the same listener as a real tap, so the news button becomes selected
		// and the filter-change event fires. Handlers must be registered on that event before this
		// call to receive it.
		m_peopleNewsButton.performClick();
	}

}
