/*
 * One hero page: a photo, a headline caption and an upper-cased label, where a tap on the page,
 * photo or caption opens the content's detail screen. The image-cache binding must be set before
 * setContent, because it reaches the photo only inside the content-change handler.
 * unbindImageViews later detaches the photo from it. setContent skips all work when it is handed
 * the same instance.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.Media;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.widget.ImageView;
import com.alralor.sdk.net.ImageCacheBinding;

public class HeroPrimaryItem extends RelativeLayout {
	
	private Content m_content;
	private ImageView m_photoImageView;
	private TextView m_photoDescriptionTextView;
	private TextView m_heroLabelTextView;
	private ImageCacheBinding m_imageCacheBinding;
	
	/**
	 * A null label leaves the existing text. Otherwise the label is upper-cased before HTML
	 * parsing, so "Top Stories" displays as "TOP STORIES".
	 */
	public void setLabelText(CharSequence text) {
        if (text != null) {
            m_heroLabelTextView.setText(Html.fromHtml(text.toString().toUpperCase()));
        }
        
    }	
	
	public HeroPrimaryItem(Context context) {
        super(context);
        init();
    }

    public HeroPrimaryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public HeroPrimaryItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Shared by all three constructors. Every other method relies on the views found here, so
     * inflation finishes before any setter can run.
     */
    private void init() {
    	LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View root = layoutInflater.inflate(R.layout.hero_primary_item, this, true);
    	
    	m_photoImageView = (ImageView) root.findViewById(R.id.img_hero);
    	m_photoDescriptionTextView = (TextView) root.findViewById(R.id.txt_photo_description);
    	m_heroLabelTextView = (TextView) root.findViewById(R.id.txt_hero_label);
    	    	
    }
    
    private void onContentChanged(final Content aContent) {
    	// Runs even when the content is null. A null binding leaves the photo's current binding
    	// unchanged.
    	if (m_imageCacheBinding != null) {
    		m_photoImageView.setImageCacheBinding(m_imageCacheBinding);
    		m_photoImageView.setShowsLoadingIndicator(true);
    	}
    	
		if (aContent != null) {
	    	Media frontPageMedia = aContent.getFrontPageMedia();
	    	Media firstMediaItem = null;
	    	
	    	// Assumes getMedias() returns a non-null list; an empty list leaves firstMediaItem
	    	// null.
	    	if (aContent.getMedias().size() > 0) {
	    		firstMediaItem = aContent.getMedias().get(0);
	    	}
	    	
	    	// Example: content with no front-page media and medias [a, b] loads a's URL. With
	    	// neither kind of media, the photo is removed from the layout.
	    	if (frontPageMedia != null) {
				m_photoImageView.setImageUrl(frontPageMedia.getUrl());
				m_photoImageView.setVisibility(View.VISIBLE);
	    	} else if (firstMediaItem != null) { //Frontpage media can be null, use the first media in medias
	    		m_photoImageView.setImageUrl(firstMediaItem.getUrl());
	    		m_photoImageView.setVisibility(View.VISIBLE);
	    	} else {//No media to show, hide the ImageView
	    		m_photoImageView.setVisibility(View.GONE);
	    	}
	    	
	    	// A null headline hides the caption entirely rather than showing stale text.
	    	if (aContent.getToutHeadline() != null) {
	    		m_photoDescriptionTextView.setText(Html.fromHtml(aContent.getToutHeadline()));
	    		m_photoDescriptionTextView.setVisibility(View.VISIBLE);
	    	} else {
	    		m_photoDescriptionTextView.setVisibility(View.GONE);
	    	}
	    	
	    	OnClickListener onClickListener = new OnClickListener() {					
				@Override
				public void onClick(View aView) {
					NavigationUtils.startContentDetailActivity(getContext(), aContent);
				}
			};
			
			// The listener goes on the item and on both children, so these taps all open the same
			// content. A null content skips this step, so earlier listeners stay in place.
			setOnClickListener(onClickListener);
			m_photoImageView.setOnClickListener(onClickListener);
			m_photoDescriptionTextView.setOnClickListener(onClickListener);
		}
    }
    
    public void setImageCacheBinding(ImageCacheBinding aCacheBinding) {
    	m_imageCacheBinding = aCacheBinding;
    }
    
    public void unbindImageViews() {    	
    	m_photoImageView.setImageCacheBinding(null);
    }
    
    public Content getContent() {
    	return m_content;
    }
    
    public void setContent(Content aContent) {
        // Identity check: setting the same content again does not reload its image or text.
        if (m_content != aContent) {
            m_content = aContent;
            onContentChanged(m_content);
        }
    }

}
