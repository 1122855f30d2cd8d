/*
 * Shows one social post or sponsored tweet: author thumbnail and name, handle, posted time, body
 * and a media image, inflated from social_post_detail. Both setters go through onContentChanged,
 * which fills every view from the shared SocialViewContent fields, and the sponsored header is
 * visible only after setSponsoredTweet. The main image stays hidden until its image view reports a
 * successful load, and then it appears only if no sponsored tweet has been set. For a post with a
 * source link, taps on the whole view or the body open that link in a browser.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.DateUtils;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.SocialPost;
import com.alralor.people.celebwatch.model.SocialViewContent;
import com.alralor.people.celebwatch.model.SponsoredTweet;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.widget.ImageView;
import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.util.EventHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class SocialPostDetailView extends RelativeLayout
{

	private ImageView m_thumbnailImageView;
	private TextView m_postedAtTextView;
	private TextView m_authorTextView;

	/**
	 * When non-null, every successful image load hides the main image; setSocialPost does not
	 * reset it.
	 */
	private TextView mSponsoredHeaderTextView;
	private SponsoredTweet mSponsoredTweet;

	private TextView m_authorHandleTextView;
	private TextView m_bodyTextView;

	private ImageView m_mainImageView;
	private EventHandler<Bitmap> m_imageLoadSuccessHandler;

	private SocialPost m_socialPost;

	public SocialPostDetailView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		Initialize();

	}

	public SocialPostDetailView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Initialize();
	}

	public SocialPostDetailView(Context aContext)
	{
		super(aContext);
		Initialize();
	}

	@SuppressWarnings("deprecation")
	public void Initialize()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.social_post_detail, this, true);

		m_thumbnailImageView = (ImageView) view.findViewById(R.id.img_thumbnail);
		m_postedAtTextView = (TextView) view.findViewById(R.id.txt_posted_at);
		m_authorTextView = (TextView) view.findViewById(R.id.txt_celeb_name);
		m_authorHandleTextView = (TextView) view.findViewById(R.id.txt_author_handle);
		mSponsoredHeaderTextView = (TextView) view.findViewById(R.id.sponsored_tweet_header);
		// Hidden until setSponsoredTweet shows it.
		mSponsoredHeaderTextView.setVisibility(GONE);

		m_bodyTextView = (TextView) view.findViewById(R.id.txt_body);

		m_mainImageView = (ImageView) view.findViewById(R.id.img_main);

		m_imageLoadSuccessHandler = new EventHandler<Bitmap>()
		{
			public void onEvent(Object sender, Bitmap aParams)
			{
				if(mSponsoredTweet != null)
				{
					m_mainImageView.setVisibility(GONE);
				}
				else
				{
					m_mainImageView.setVisibility(VISIBLE);
				}
			}
		};

		m_mainImageView.getOnImageLoadSuccess().registerHandler(m_imageLoadSuccessHandler);
	}

	/**
	 * Passing the same reference again skips rebinding. A null post is stored, but
	 * onContentChanged leaves the views as they are and only the header is hidden. The celebrity
	 * lookup can throw the declared exceptions.
	 */
	public void setSocialPost(SocialPost aSocialPost) throws IOException, SQLException
	{
		if (m_socialPost != aSocialPost)
		{
			m_socialPost = aSocialPost;
			onContentChanged(m_socialPost);
			mSponsoredHeaderTextView.setVisibility(GONE);
		}
	}

	public void setSponsoredTweet(SponsoredTweet sponsoredTweet) throws IOException, SQLException
	{
		if (mSponsoredTweet != sponsoredTweet)
		{
			mSponsoredTweet = sponsoredTweet;
			onContentChanged(mSponsoredTweet);
			mSponsoredHeaderTextView.setVisibility(VISIBLE);
		}
	}

	private void onContentChanged(SocialViewContent contentObject) throws IOException, SQLException
	{

		if (contentObject != null)
		{
			// Thumbnail and main image are hidden for anything that is not a post; the thumbnail
			// stays hidden for sponsored tweets.
			if (!(contentObject instanceof SocialPost))
			{
				m_mainImageView.setVisibility(GONE);
				m_thumbnailImageView.setVisibility(GONE);
			}
			if (contentObject instanceof SponsoredTweet)
				m_authorTextView.setText(((SponsoredTweet) contentObject).getName());
			CelebrityService celebService = new CelebrityService();

			// Only the first celebrity is used, and its lookup may throw SQLException.
			if (contentObject.getCelebrities() != null && contentObject.getCelebrities().size() > 0)
			{
				String celebId = contentObject.getCelebrities().get(0).getCelebrityId();
				final Celebrity celebrity = celebService.getCelebrity(celebId);

				if (celebrity != null)
				{
					m_thumbnailImageView.setImageUrl(celebrity.getImage_med().getUrl());
				}

				m_authorTextView.setVisibility(VISIBLE);

				if (celebrity != null && celebrity.getName() != null)
				{
					m_authorTextView.setText(Html.fromHtml(celebrity.getName()));
				}
				else if (celebrity != null && celebrity.getName() != null)
				{
					m_authorTextView.setText(Html.fromHtml(celebrity.getName()));
				}

				OnClickListener onCelebClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View aView)
					{

						NavigationUtils.startCelebrityDetailActivity(getContext(), celebrity);
					}
				};
				m_thumbnailImageView.setOnClickListener(onCelebClickListener);
			}

			// A handle without a leading "@" gets one: "name" shows as "@name", while "@name" is
			// shown unchanged. A null handle hides the field.
			m_authorHandleTextView.setVisibility(VISIBLE);
			if (contentObject.getSocialHandle() != null)
			{
				String handle = contentObject.getSocialHandle();
				if (!handle.startsWith("@"))
				{
					handle = "@" + handle;
				}
				m_authorHandleTextView.setText(handle);
			}
			else
			{
				m_authorHandleTextView.setVisibility(GONE);
			}

			SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyy");
			SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("h:mma");

			// Date and time both come from the same createdAt, converted by DateUtils and
			// formatted with the default locale.
			m_postedAtTextView.setText("Posted " + formatter.format(DateUtils.getLocalDate(contentObject.getCreatedAt())) + " at " + hourMinuteFormat.format(DateUtils.getLocalDate(contentObject.getCreatedAt())));

			m_bodyTextView.setVisibility(VISIBLE);

			if (contentObject.getBody() != null)
			{
				m_bodyTextView.setText(Html.fromHtml(contentObject.getBody()));
			}
			else
			{
				m_bodyTextView.setVisibility(GONE);
			}

			// Hidden before a new URL is set; the load handler makes it visible once a bitmap
			// arrives, unless a sponsored tweet is set.
			m_mainImageView.setVisibility(GONE);
			String mediaPath = contentObject.getMediaUrl();
			if (mediaPath != null)
			{
				m_mainImageView.setImageUrl(mediaPath);
			}

			final String sourceUrl = contentObject.getSourceUrl();
			
			// Only posts with a source link get a click target; otherwise both listeners are
			// cleared so a reused view does not open an earlier link.
			if (sourceUrl != null && contentObject instanceof SocialPost)
			{
				OnClickListener onClickListener = new OnClickListener()
				{

					@Override
					public void onClick(View aView)
					{
						NavigationUtils.startBrowserActivity(getContext(), sourceUrl);

					}
				};

				this.setOnClickListener(onClickListener);
				m_bodyTextView.setOnClickListener(onClickListener);
			}
			else
			{
				this.setOnClickListener(null);
				m_bodyTextView.setOnClickListener(null);
			}
		}

	}

	/**
	 * Matches the source name ignoring case, so "Twitter" gives the twitter icon; "instagram"
	 * gives favorites_menu_icon, and any other or null name gives 0.
	 */
	public int getIconResource(String aSource)
	{
		if ("twitter".equalsIgnoreCase(aSource))
		{
			return R.drawable.twitter_post_icon;
		}
		if ("tumblr".equalsIgnoreCase(aSource))
		{
			return R.drawable.tumblr_post_icon;
		}

		if ("youtube".equalsIgnoreCase(aSource))
		{
			return R.drawable.youtube_post_icon;
		}

		if ("instagram".equalsIgnoreCase(aSource))
		{
			return R.drawable.favorites_menu_icon;
		}

		return 0;
	}

	/**
	 * Both image views share the binding and show a loading indicator while their images load.
	 */
	public void setImageCacheBinding(ImageCacheBinding aImageCacheBinding)
	{
		m_mainImageView.setImageCacheBinding(aImageCacheBinding);
		m_thumbnailImageView.setImageCacheBinding(aImageCacheBinding);
		m_mainImageView.setShowsLoadingIndicator(true);
		m_thumbnailImageView.setShowsLoadingIndicator(true);
	}

}
