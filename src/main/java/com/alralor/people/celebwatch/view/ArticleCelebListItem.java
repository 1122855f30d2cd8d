/*
 * List row for one celebrity in an article, with a thumbnail, the name, a navigation arrow and a
 * follow button. The constructors inflate the layout and look up the child views; setCelebrity
 * then fills them and wires the click handlers. It also builds a follow-state receiver that
 * callers get through getCelebFollowed and register themselves. Thumbnail loading needs an image
 * cache binding from bindImageViews, cleared again by unbindImageViews.
 */
package com.alralor.people.celebwatch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.utils.CelebrityFollowedReceiver;
import com.alralor.people.celebwatch.utils.CommunityHelper;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.sdk.net.ImageCacheBinding;

public class ArticleCelebListItem extends RelativeLayout {

    private com.alralor.people.celebwatch.widget.ImageView m_thumbnail;

    private ImageView m_navImage;

    private TextView m_celebName;

    private Celebrity m_celebrity;

    private Button m_celebFollowButton;

    private ImageCacheBinding m_imageCacheBinding;

    private BroadcastReceiver m_celebFollowed;

    public ArticleCelebListItem(Context context) {
	super(context);
	init();
    }

    public ArticleCelebListItem(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
    }

    public void init() {
	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.article_celeb_list_item, this, true);

	setBackgroundResource(R.drawable.article_celeb_list_bottom_border);

	m_thumbnail = (com.alralor.people.celebwatch.widget.ImageView) layout.findViewById(R.id.img_thumbnail);
	m_navImage = (ImageView) layout.findViewById(R.id.img_nav);
	m_celebName = (TextView) layout.findViewById(R.id.txt_celeb_name);
	m_celebFollowButton = (Button) layout.findViewById(R.id.btn_follow_celebrity);

	// Replaces any layout params from XML with full width and wrap-content height; setPadding
	// takes raw pixels, so the 6 px inset is not scaled by screen density.
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		LayoutParams.WRAP_CONTENT);
	setLayoutParams(layoutParams);
	setPadding(6, 6, 6, 6);
    }

    /**
     * Html.fromHtml lets markup or entities in the name show as formatted text. The thumbnail URL
     * is set only when a medium image exists, so a recycled row keeps its previous image
     * otherwise.
     */
    public void setCelebrity(Celebrity aCelebrity) {
	m_celebrity = aCelebrity;
	m_celebName.setText(Html.fromHtml(aCelebrity.getName()));

	if (aCelebrity.getImage_med() != null) {
	    m_thumbnail.setImageUrl(aCelebrity.getImage_med().getUrl());
	}

	// One listener serves four targets and reads m_celebrity when clicked, so a later setCelebrity
	// changes where every target navigates without rebinding.
	OnClickListener navToDetailsListener = new View.OnClickListener() {

	    @Override
	    public void onClick(View aView) {
		NavigationUtils.startCelebrityDetailActivity(getContext(), m_celebrity);
	    }
	};

	m_celebName.setOnClickListener(navToDetailsListener);
	m_thumbnail.setOnClickListener(navToDetailsListener);
	m_navImage.setOnClickListener(navToDetailsListener);
	this.setOnClickListener(navToDetailsListener);

	// The label comes from the model's followed flag when bound; after that only the receiver
	// below updates it.
	m_celebFollowButton.setText(m_celebrity.isFollowed() ? R.string.unfollow : R.string.follow);
	m_celebFollowButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View aView) {
		CommunityHelper.toggleCelebrityFollowed(getContext(), m_celebrity);
	    }
	});

	// Each call creates a new receiver that replaces the field. It ignores updates for other
	// celebrities and throws if the CELEBRITY_ID extra is missing; a missing follow flag counts as
	// unfollowed.
	m_celebFollowed = new CelebrityFollowedReceiver() {

	    @Override
	    public void onCelebrityIsFollowedUpdate(Intent aIntent) {
		if (aIntent.getStringExtra("CELEBRITY_ID").equals(m_celebrity.getCelebrityId())) {
		    if (aIntent.getBooleanExtra("CELEBRITY_IS_FOLLOWED", false)) {
			m_celebFollowButton.setText(R.string.unfollow);
		    } else {
			m_celebFollowButton.setText(R.string.follow);
		    }
		}
	    }
	};
    }

    /**
     * The loading indicator shows while the image is fetched through the binding.
     */
    public void bindImageViews(ImageCacheBinding binding) {
	m_thumbnail.setImageCacheBinding(binding);
	m_thumbnail.setShowsLoadingIndicator(true);
    }

    public void unbindImageViews() {
	m_thumbnail.setImageCacheBinding(null);
    }

    public void setCelebFollowed(BroadcastReceiver aCelebFollowed) {
	m_celebFollowed = aCelebFollowed;
    }

    public BroadcastReceiver getCelebFollowed() {
	return m_celebFollowed;
    }

}
