/*
 * Renders a news article as a list row with a thumbnail, a headline, an optional exclusive channel
 * label and a posted time; a tap on the row, thumbnail, headline, channel or time opens the
 * article's detail screen. The row plugs into its base class by overriding Initialize,
 * onContentChanged and the image-binding hooks. Once a thumbnail loads, a registered handler
 * switches the image width to wrap its content on the UI thread. Binding and unbinding the image
 * cache attach the thumbnail to image loading and detach it.
 */
package com.alralor.people.celebwatch.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.DateUtils;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.NewsArticle;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.widget.ImageView;
import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.util.EventHandler;

import org.apache.commons.lang3.StringUtils;

public class NewsArticleListItemView extends BaseContentListItemView {
	
	/**
	 * Matched case-insensitively as a substring of the sub-channel to decide whether the channel
	 * label shows.
	 */
	public static final String EXCLUSIVE = "exclusive";
	
	private static String TAG = "NewsArticleListItemView";
	
	private ImageView m_thumbnailImageView;
	private TextView m_headlineTextView;
	private TextView m_channelTextView;
	private TextView m_datePosted;
	private EventHandler<Bitmap> m_imageLoadedHandler;
	private TextView m_timeChannelDividerTextView;

	public NewsArticleListItemView(Context context) {
		super(context);
	}
	
	public NewsArticleListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
	public NewsArticleListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
	public void Initialize() {
		// Base initialization runs before this layout is inflated into the same view.
		super.Initialize();		

    	LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View root = layoutInflater.inflate(R.layout.article_list_item, this, true);
    	
    	m_thumbnailImageView = (ImageView) root.findViewById(R.id.img_thumbnail);
    	// Kept in a field so that unbindImageViews can unregister this same instance.
    	m_imageLoadedHandler = new EventHandler<Bitmap>() {
    		
			@Override
			public void onEvent(Object sender, Bitmap aParams) {
				((Activity)getContext()).runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						// Switch the thumbnail width to wrap its content once the image is loaded
						ViewGroup.LayoutParams layoutParams = m_thumbnailImageView.getLayoutParams();
				    	layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				    	m_thumbnailImageView.setLayoutParams(layoutParams);
					}
				});
			}
		};
		m_thumbnailImageView.getOnImageLoadSuccess().registerHandler(m_imageLoadedHandler);
    	m_channelTextView = (TextView) root.findViewById(R.id.txt_channel);
    	m_timeChannelDividerTextView = (TextView) root.findViewById(R.id.txt_divider);
    	m_headlineTextView = (TextView) root.findViewById(R.id.txt_headline);	
    	m_datePosted = (TextView) root.findViewById(R.id.txt_date_posted);
	}
	
	@Override
	protected void onContentChanged(final Content aContent) {
		
		// Precondition: the content must be a NewsArticle, or this cast throws ClassCastException.
		final NewsArticle newsArticle = (NewsArticle) aContent;
		
		final String defaultThumbnailUrl = aContent.getThumbnailUrl();
		
		// Thumbnail order: the 320 variant first, then the 150 variant, then the default URL. If
		// all three are null, the previous image URL is left as it was.
		if (aContent.getThumbnailUrl_320() != null) {
			m_thumbnailImageView.setImageUrl(aContent.getThumbnailUrl_320());
		} else if (aContent.getThumbnailUrl_150() != null) {
			m_thumbnailImageView.setImageUrl(aContent.getThumbnailUrl_150());
		} else if (defaultThumbnailUrl != null){
			m_thumbnailImageView.setImageUrl(defaultThumbnailUrl);
		}	
		
		// Example: a sub-channel of "People Exclusive" shows the label and the divider, while
		// "Style" or null hides both.
		if (newsArticle.getSubChannel() != null && StringUtils.containsIgnoreCase(newsArticle.getSubChannel(), EXCLUSIVE)) {
			getChannelTextView().setText(newsArticle.getSubChannel());
			getChannelTextView().setVisibility(View.VISIBLE);
			getTimeChannelDividerTextView().setVisibility(View.VISIBLE);
		} else {
			getTimeChannelDividerTextView().setVisibility(View.GONE);
			getChannelTextView().setVisibility(View.GONE);
		}
		
		// A null headline keeps the previous text.
		if (newsArticle.getToutHeadline() != null) {
			getHeadlineTextView().setText(Html.fromHtml(newsArticle.getToutHeadline()));
		}		
		
		// modifiedAt is converted to local time before formatting; null clears the text.
		if (newsArticle.getModifiedAt() != null) {
			m_datePosted.setText(DateUtils.getTimeString(DateUtils.getLocalDate(newsArticle.getModifiedAt())));
		} else {
			m_datePosted.setText("");
		}
		
		// Captures the cast article, so a tap opens the article detail screen rather than the
		// content detail screen.
		OnClickListener navToDetailsListener = new OnClickListener() {					
			@Override
			public void onClick(View aView) {
				NavigationUtils.startArticleDetailActivity(getContext(), newsArticle);
			}
		};

		this.setOnClickListener(navToDetailsListener);
		m_thumbnailImageView.setOnClickListener(navToDetailsListener);
		getHeadlineTextView().setOnClickListener(navToDetailsListener);		
		// The time-channel divider is the only text view that gets no listener.
		getChannelTextView().setOnClickListener(navToDetailsListener);		
		m_datePosted.setOnClickListener(navToDetailsListener);
	}

	public TextView getChannelTextView() {
		return m_channelTextView;
	}
	
	public TextView getTimeChannelDividerTextView() {
		return m_timeChannelDividerTextView;
	}
	
	public TextView getHeadlineTextView() {
		return m_headlineTextView;
	}
	
	@Override
	public void bindImageViews(ImageCacheBinding aCacheBinding) {
		// Turns on the loading indicator each time a binding is applied.
		m_thumbnailImageView.setImageCacheBinding(aCacheBinding);
		m_thumbnailImageView.setShowsLoadingIndicator(true);
	}
	
	@Override
	public void unbindImageViews() {
		m_thumbnailImageView.setImageCacheBinding(null);
		// Also removes the load handler registered in Initialize.
		m_thumbnailImageView.getOnImageLoadSuccess().unRegisterHandler(m_imageLoadedHandler);
	}
	
	@Override
	public ImageView[] getImageViews() {		
		// Returns a new one-element array on each call.
		return new ImageView[] { m_thumbnailImageView };
	}

}
