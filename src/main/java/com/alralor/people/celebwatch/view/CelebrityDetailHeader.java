/*
 * Header for a celebrity detail screen: a large image, follow and bio buttons, a chatter indicator
 * and four content filter buttons. init inflates the layout, registers a follow-state receiver and
 * tags each filter button with a ContentFilter. A filter click selects only that button and fires
 * the filter change event with its filter. News is selected when init finishes and
 * getDefaultfilter returns its filter. cleanup must be called to unbind images, recycle the cached
 * bitmaps and unregister the receiver that init registered.
 */
package com.alralor.people.celebwatch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.ContentFilter;
import com.alralor.people.celebwatch.utils.CelebrityFollowBroadcastManager;
import com.alralor.people.celebwatch.utils.CelebrityFollowedReceiver;
import com.alralor.people.celebwatch.utils.CommunityHelper;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.widget.ImageView;
import com.alralor.sdk.net.ImageCache;
import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.util.Event;

public class CelebrityDetailHeader extends RelativeLayout {

    private Celebrity m_celebrity;

    private ImageView m_CelebrityDetailImageView;

    private ImageCache m_imageCache;

    private ImageCacheBinding m_imageCacheBinding;

    private Button m_twitterFilterButton;

    private Button m_newsFilterButton;

    private Button m_photosFilterButton;

    private Button m_videosFilterButton;

    private Button m_bioButton;

    private android.widget.ImageView m_chatterImage;

    private Button m_celebFollowButton;

    private Event<ContentFilter> m_onFilterChangeEvent;

    private BroadcastReceiver m_celebFollowed;

    /**
     * aCelebrity may be null. init() then skips populating the views, and the filters are built
     * with a null celebrity.
     */
    public CelebrityDetailHeader(Context aContext, Celebrity aCelebrity) {
	super(aContext);
	this.m_celebrity = aCelebrity;
	init();
    }

    public Celebrity getCelebrity() {
	return m_celebrity;
    }

    /**
     * Only the follow toggle, the bio button and receiver matching read the celebrity later; the
     * filter tags, image and labels built in init keep the earlier celebrity.
     */
    public void setCelebrity(Celebrity aCelebrity) {
	this.m_celebrity = aCelebrity;
    }

    public void init() {
	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View aView = inflater.inflate(R.layout.celebrity_detail_header, this, true);

	m_celebFollowButton = (Button) aView.findViewById(R.id.btn_follow_celebrity);
	m_celebFollowButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View aView) {
		CommunityHelper.toggleCelebrityFollowed(getContext(), getCelebrity());
	    }
	});

	// Matches against the current celebrity, if any. With a celebrity set, a missing CELEBRITY_ID
	// extra throws, and a missing flag counts as unfollowed.
	m_celebFollowed = new CelebrityFollowedReceiver() {
	    @Override
	    public void onCelebrityIsFollowedUpdate(Intent aIntent) {
		if (getCelebrity() != null && aIntent.getStringExtra("CELEBRITY_ID").equals(getCelebrity().getCelebrityId())) {
		    if (aIntent.getBooleanExtra("CELEBRITY_IS_FOLLOWED", false)) {
			m_celebFollowButton.setText(R.string.unfollow);
		    } else {
			m_celebFollowButton.setText(R.string.follow);
		    }
		}
	    }
	};

	// Registration here pairs with the unregistration in cleanup().
	CelebrityFollowBroadcastManager.getInstance(getContext()).registerForBroadcasts(m_celebFollowed);

	m_onFilterChangeEvent = new Event<ContentFilter>();

	// The cache is named after the runtime class, so instances of the same class share that name.
	m_imageCache = new ImageCache(getContext(), getClass().getName());

	m_imageCacheBinding = new ImageCacheBinding(getContext(), m_imageCache);

	m_twitterFilterButton = (Button) aView.findViewById(R.id.btn_celeb_filter_twitter);
	m_newsFilterButton = (Button) aView.findViewById(R.id.btn_celeb_filter_news);
	m_photosFilterButton = (Button) aView.findViewById(R.id.btn_celeb_filter_photos);
	m_videosFilterButton = (Button) aView.findViewById(R.id.btn_celeb_filter_videos);
	m_bioButton = (Button) aView.findViewById(R.id.btn_bio);
	m_chatterImage = (android.widget.ImageView) aView.findViewById(R.id.img_chatter_activity);

	// Only the four filter buttons get this font; the bio and follow buttons keep their layout
	// font.
	Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Verlag-Bold.otf");

	m_newsFilterButton.setTypeface(typeface);
	m_photosFilterButton.setTypeface(typeface);
	m_videosFilterButton.setTypeface(typeface);
	m_twitterFilterButton.setTypeface(typeface);

	m_CelebrityDetailImageView = (ImageView) aView.findViewById(R.id.img_celeb_detail);
	m_CelebrityDetailImageView.setShowsLoadingIndicator(true);
	m_CelebrityDetailImageView.setImageCacheBinding(m_imageCacheBinding);

	// The Twitter filter is built through setters rather than the constructor, so it carries the
	// celebrity and the Twitter flag but no content type string.
	ContentFilter aFilter = new ContentFilter();
	aFilter.setCelebrity(m_celebrity);
	aFilter.setShowTwitterContent(true);
	m_twitterFilterButton.setTag(aFilter);
	m_newsFilterButton.setTag(new ContentFilter(m_celebrity, "NEWS"));
	m_photosFilterButton.setTag(new ContentFilter(m_celebrity, "PHOTOS"));
	m_videosFilterButton.setTag(new ContentFilter(m_celebrity, "VIDEOS"));

	m_twitterFilterButton.setOnClickListener(onFilterButtonClick());
	m_newsFilterButton.setOnClickListener(onFilterButtonClick());
	m_photosFilterButton.setOnClickListener(onFilterButtonClick());
	m_videosFilterButton.setOnClickListener(onFilterButtonClick());
	m_bioButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View aView) {
		NavigationUtils.startCelebrityBioActivity(getContext(), getCelebrity());
	    }
	});

	// Populate the header from the given celebrity.
	if (m_celebrity != null) {
	    Celebrity aCeleb = m_celebrity;

	    // The chatter index picks a level of the image's drawable, so the drawable must define
	    // levels that cover the range of that index.
	    m_chatterImage.setImageLevel(aCeleb.getChatterIndex());

	    if (aCeleb.isFollowed()) {
		m_celebFollowButton.setText(R.string.unfollow);
	    } else {
		m_celebFollowButton.setText(R.string.follow);
	    }

	    // Prefers the large image and falls back to the medium one; with neither, no URL is set.
	    if (aCeleb.getImage_large() != null) {
		m_CelebrityDetailImageView.setImageUrl(aCeleb.getImage_large().getUrl());
	    } else if (aCeleb.getImage_med() != null) {
		m_CelebrityDetailImageView.setImageUrl(aCeleb.getImage_med().getUrl());
	    }
	}

	// set the selected state to the news button by default
	m_newsFilterButton.setSelected(true);
    }

    /**
     * Returns a new listener on each call, but all of them share the same button fields and event.
     * Views without a ContentFilter tag are ignored.
     */
    private OnClickListener onFilterButtonClick() {
	return new View.OnClickListener() {
	    @Override
	    public void onClick(View aView) {
		if (aView.getTag() instanceof ContentFilter) {
		    // Reset all the buttons
		    m_twitterFilterButton.setSelected(false);
		    m_newsFilterButton.setSelected(false);
		    m_photosFilterButton.setSelected(false);
		    m_videosFilterButton.setSelected(false);

		    // Set the selected button
		    aView.setSelected(true);
		    // The sender passed to the event is this listener, not the header view.
		    m_onFilterChangeEvent.trigger(this, (ContentFilter) aView.getTag());
		}
	    }
	};
    }

    public void setBioButtonVisibility(int aVisibility) {
	m_bioButton.setVisibility(aVisibility);
    }

    /**
     * Matches the news button that init selects by default.
     */
    public ContentFilter getDefaultfilter() {
	return (ContentFilter) m_newsFilterButton.getTag();
    }

    public Event<ContentFilter> getOnFilterChangeEvent() {
	return m_onFilterChangeEvent;
    }

    public void cleanup() {
	m_imageCacheBinding.unbindAll();
	m_imageCache.recycleBitmaps();
	CelebrityFollowBroadcastManager.getInstance(getContext()).unRegisterForBroadcasts(m_celebFollowed);
    }
}
