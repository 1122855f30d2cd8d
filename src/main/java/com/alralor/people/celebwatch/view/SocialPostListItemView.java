/*
 * Renders one social post as a list row and routes taps on it. Initialize inflates the row layout,
 * caches its views, wires the three tweet action buttons and registers a handler that reveals the
 * parallax image once it has loaded. onContentChanged fills the cached views from a SocialPost, or
 * blanks them for null. It also attaches a listener that opens the post's detail screen to the
 * leaf views under the post layout and the parallax image. bindImageViews and unbindImageViews
 * attach or detach an image cache binding on the thumbnail and parallax views, which getImageViews
 * returns as a pair.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.DateUtils;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.Media;
import com.alralor.people.celebwatch.model.SocialPost;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.widget.ParallaxImageView;
import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.util.EventHandler;

import java.text.SimpleDateFormat;

public class SocialPostListItemView extends BaseContentListItemView
{
	private static String TAG = SocialPostListItemView.class.getSimpleName();
	
	private ParallaxImageView m_parallaxImageView;
	private ImageView m_parallaxArrowImageView;
	private TextView m_authorTextView;
	private TextView m_authorHandleTextView;
	
	private com.alralor.people.celebwatch.widget.ImageView m_thumbnailImageView;
	private TextView m_bodyTextView;
	private TextView m_locationTextView;
	private TextView m_tweetTimestampView;
	private ViewGroup m_postLayout;
	private View m_twitterActionsLayout;
	/**
	 * Last non-null post bound by onContentChanged; the tweet handlers and the detail click
	 * listener read this field at click time, so they act on whichever post was bound most
	 * recently.
	 */
	private SocialPost m_socialPost;
	/**
	 * Registered in Initialize and the only code that makes the parallax image and its arrow
	 * visible again after onContentChanged hides them.
	 */
	private EventHandler<Bitmap> m_imageLoadSuccessHandler;
	
	public SocialPostListItemView(Context context)
	{
		super(context);
	}

	public SocialPostListItemView(Context context, AttributeSet aAttrs)
	{
		super(context, aAttrs);
	}

	public SocialPostListItemView(Context context, AttributeSet aAttrs, int aDefStyle)
	{
		super(context, aAttrs, aDefStyle);
	}

	@Override
	public void Initialize()
	{
		// With attachToRoot true the layout's views become children of this view, which is why
		// m_postLayout can be found through this view as well as through childView.
		LayoutInflater factory = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childView = factory.inflate(R.layout.social_post_list_item, this, true);
		
        m_postLayout = (ViewGroup) findViewById(R.id.layout_post);
        m_parallaxImageView = (ParallaxImageView)childView.findViewById(R.id.img_parallax);
        m_parallaxArrowImageView = (ImageView)childView.findViewById(R.id.img_parallax_arrow);
		m_thumbnailImageView = (com.alralor.people.celebwatch.widget.ImageView)childView.findViewById(R.id.img_thumbnail);
		
		m_authorTextView = (TextView)childView.findViewById(R.id.txt_celeb_name);
		m_authorHandleTextView = (TextView)childView.findViewById(R.id.txt_author_handle);
		
		m_bodyTextView = (TextView)childView.findViewById(R.id.txt_body);
		m_locationTextView = (TextView)childView.findViewById(R.id.txt_time);
		m_tweetTimestampView = (TextView)childView.findViewById(R.id.tweet_time);

		// The tweet action buttons run the onTwitter*Click handlers below.
		m_twitterActionsLayout = childView.findViewById(R.id.layout_twitter_actions);
		OnClickListener twitterActionListener = new OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				// Only the three buttons below get this listener; any id other than reply or
				// retweet is handled as favorite.
				if (aView.getId() == R.id.btn_twitter_reply) {
					onTwitterReplyClick(aView);
				} else if (aView.getId() == R.id.btn_twitter_retweet) {
					onTwitterReTweetClick(aView);
				} else {
					onTwitterFavoriteClick(aView);
				}
			}
		};
		childView.findViewById(R.id.btn_twitter_reply).setOnClickListener(twitterActionListener);
		childView.findViewById(R.id.btn_twitter_retweet).setOnClickListener(twitterActionListener);
		childView.findViewById(R.id.btn_twitter_favorite).setOnClickListener(twitterActionListener);
		
		m_imageLoadSuccessHandler = new EventHandler<Bitmap>()
		{
			@Override
			public void onEvent(Object sender, Bitmap aParams)
			{
				getParallaxImageView().setVisibility(View.VISIBLE);
				m_parallaxArrowImageView.setVisibility(View.VISIBLE);
			}
			
		};
		m_parallaxImageView.getOnImageLoadSuccess().registerHandler(m_imageLoadSuccessHandler);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setParallaxContainerView(View aParallaxContainerView)
    {
        m_parallaxImageView.setParallaxContainerView(aParallaxContainerView);
    }

	@Override
    protected void onContentChanged(Content aContent)
    {
        // Null content blanks the image URLs, name, body and location, but leaves m_socialPost,
        // the handle text, the timestamp and every visibility state as they were.
        if (aContent == null)
        {
            m_parallaxImageView.setImageUrl(null);
            m_thumbnailImageView.setImageUrl(null);
            m_authorTextView.setText(null);
            m_bodyTextView.setText(null);
            m_locationTextView.setText(null);
        }
        else
        {
        	// Non-null content must be a SocialPost; any other Content subtype throws
        	// ClassCastException here.
        	m_socialPost = (SocialPost) aContent;
        	
        	String tumbnailUrl = aContent.getThumbnailUrl();
        	if (tumbnailUrl != null) {
        		Log.d(TAG, "thumbnail url: " + tumbnailUrl);
        		getThumbnailImageView().setImageUrl(tumbnailUrl);
        	}

        	String source = m_socialPost.getSource();
        	boolean isTumblr = false;
        	// Tweet actions show only when the source is "twitter" in any letter case, such as
        	// "Twitter"; a null or other source hides them, since equalsIgnoreCase called on the
        	// literal accepts null.
        	m_twitterActionsLayout.setVisibility("twitter".equalsIgnoreCase(source) ? View.VISIBLE : View.GONE);
        	// Only the first celebrity supplies the name and handle; with an empty list those
        	// views keep their previous text.
        	if (m_socialPost.getCelebrities().size() > 0) {
        		Celebrity c = m_socialPost.getCelebrities().get(0);

        		// The name is HTML-decoded, so an entity such as &amp; shows as its character.
        		if (c.getName() != null && c.getName().length() > 0) {
        			this.getAuthorTextView().setText( Html.fromHtml(c.getName()) );
        		}
        		
        		if ("twitter".equalsIgnoreCase(source) && c.getHandleTwitter() != null) {
        			String handle = c.getHandleTwitter();
        			// Gives the handle one leading @: "abc" becomes "@abc", while "@abc" is kept
        			// as it is.
        			if (!handle.startsWith("@")) {
        				handle = "@" + handle;
        			}
        			m_authorHandleTextView.setText( handle );
        			
        			// modifiedAt is converted to local time and shown as elapsed time; if
        			// getTimeStringSince returns null, the day number and short month name are
        			// shown instead, using the "d MMM" pattern.
        			String dateSince = DateUtils.getTimeStringSince(DateUtils.getLocalDate(m_socialPost.getModifiedAt()).getTime());
        			if(null == dateSince){
        				SimpleDateFormat sdf = new SimpleDateFormat("d MMM");
        				dateSince = sdf.format(DateUtils.getLocalDate(m_socialPost.getModifiedAt()).getTime());
        			}
        			m_tweetTimestampView.setText(dateSince);
        		}
        	}

        	if (!isTumblr && m_socialPost.getBody() != null) {
                getBodyTextView().setText(Html.fromHtml(m_socialPost.getBody()));
            }
        	
            // A null location hides the view rather than blanking it, so it takes no space in the
            // row.
            if (m_socialPost.getGeoLocationName() != null) 
            {
            	getLocationTextView().setText(m_socialPost.getGeoLocationName());
            	this.getLocationTextView().setVisibility(View.VISIBLE);
            }
            else
            {
            	this.getLocationTextView().setVisibility(View.GONE);
            }
                        
            // Hidden for every bound post; they stay hidden until the load-success handler from
            // Initialize fires for the image requested below.
            getParallaxImageView().setVisibility(View.GONE);
            m_parallaxArrowImageView.setVisibility(View.GONE);

            
            Media media = m_socialPost.getMedia();
            
            if (media != null && media.getUrl() != null)
            {
                String parallaxImageUrl = media.getUrl();
                
                getParallaxImageView().setImageUrl(parallaxImageUrl);
            }
            
            // Reads m_socialPost when tapped, not when created.
            OnClickListener onClickListener = new OnClickListener()
            {

                @Override
                public void onClick(View aView)
                {
                    NavigationUtils.startSocialPostDetailActivity(getContext(), m_socialPost);
                }
                
            };

            // Covers the post layout and the parallax image; any SocialToolbarView under them is
            // skipped, so its own buttons keep their handlers.
            setOnClickListenerForSelfAndAllChildren(m_postLayout, onClickListener); 
            setOnClickListenerForSelfAndAllChildren(m_parallaxImageView, onClickListener);
            
        }
    }

	/**
	 * Walks the tree depth first and sets the listener only on leaf views. Groups are recursed
	 * into but get no listener themselves, and a SocialToolbarView subtree is left untouched. A
	 * null or childless group does nothing. For example, a group holding a TextView and a
	 * LinearLayout with two ImageViews sets the listener on three views.
	 */
	private void setOnClickListenerForSelfAndAllChildren( ViewGroup aViewGroup, OnClickListener aOnClickListener )
    {
        if (aViewGroup == null || aViewGroup.getChildCount() == 0)
            return;

        for( int i = 0; i < aViewGroup.getChildCount(); i++)
        {
            View view = aViewGroup.getChildAt(i);
            // the social toolbar keeps its own click handling
            if(!(view instanceof SocialToolbarView))
            {
                if( view instanceof ViewGroup )
                {
                    setOnClickListenerForSelfAndAllChildren((ViewGroup) view, aOnClickListener);
                }
                else
                {
                    view.setOnClickListener(aOnClickListener);
                }
            }
        }
    }
	
	/**
	 * Each tweet action hands the bound post and this view's context to NavigationUtils.
	 */
	public void onTwitterReplyClick(View aView) {
		NavigationUtils.startTwitterReply(m_socialPost, getContext());
	}
	
	public void onTwitterReTweetClick(View aView) {
		NavigationUtils.startTwitterRetweet(m_socialPost, getContext());
	}

	public void onTwitterFavoriteClick(View aView) {
		NavigationUtils.startTwitterFavorite(m_socialPost, getContext());
	}
	
	public TextView getAuthorTextView()
	{
		return m_authorTextView;
	}
	
	public TextView getLocationTextView()
	{
		return m_locationTextView;
	}
	
	public ParallaxImageView getParallaxImageView()
	{
		return m_parallaxImageView;
	}
	
	public com.alralor.sdk.widget.ImageView getThumbnailImageView() {
		return m_thumbnailImageView;
	}

	public TextView getBodyTextView()
	{
		return m_bodyTextView;
	}

	@Override
	public void bindImageViews(ImageCacheBinding binding) {
		m_thumbnailImageView.setImageCacheBinding(binding);
		m_thumbnailImageView.setShowsLoadingIndicator(true);
		
		m_parallaxImageView.setImageCacheBinding(binding);
		m_parallaxImageView.setShowsLoadingIndicator(true);
	}

	@Override
	public void unbindImageViews() {
		// Detaches both views from the cache; the loading-indicator setting stays on.
		m_thumbnailImageView.setImageCacheBinding(null);
		m_parallaxImageView.setImageCacheBinding(null);
	}

	@Override
	public com.alralor.people.celebwatch.widget.ImageView[] getImageViews() {
		// Thumbnail first, then parallax image, in a new array on each call.
		return new com.alralor.people.celebwatch.widget.ImageView[]{m_thumbnailImageView, m_parallaxImageView};
	}
}
