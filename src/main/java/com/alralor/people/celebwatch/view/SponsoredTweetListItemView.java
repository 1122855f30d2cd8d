/*
 * Renders one sponsored tweet as a list row. Initialize inflates the layout and caches its child
 * views, and setSponsoredTweet fills those views from a SponsoredTweet and keeps it. A tap on the
 * row opens the sponsored tweet detail screen for the kept tweet. The click listener is installed
 * in onContentChanged but reads the stored tweet only at tap time, so it uses whichever tweet
 * setSponsoredTweet stored most recently. The thumbnail is connected to an ImageCacheBinding by
 * bindImageViews and disconnected by unbindImageViews.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.DateUtils;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.SponsoredTweet;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.widget.ImageView;
import com.alralor.sdk.net.ImageCacheBinding;

import java.text.SimpleDateFormat;

public class SponsoredTweetListItemView extends BaseContentListItemView {

    private static String TAG = SocialPostListItemView.class.getSimpleName();

    private TextView m_authorTextView;
    private TextView m_authorHandleTextView;
    private TextView m_bodyTextView;
    private TextView m_locationTextView;
    private ImageView m_thumbnailImageView;
    private TextView m_tweetTimestampView;
    /**
     * Set at the end of setSponsoredTweet and read by the row's click listener; it stays null
     * until that method has run.
     */
    private SponsoredTweet m_sponsoredTweet = null;



    public SponsoredTweetListItemView(Context context) {
        super(context);
    }

    public SponsoredTweetListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SponsoredTweetListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void Initialize() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout becomes a child of this view and the returned view is
        // this view itself, so the lookups below search the inflated children.
        View rootView = inflater.inflate(R.layout.sponsored_tweet_list_item, this, true);
        m_thumbnailImageView = (ImageView) rootView.findViewById(R.id.img_thumbnail);
        m_authorTextView = (TextView) rootView.findViewById(R.id.txt_celeb_name);
        m_authorHandleTextView = (TextView) rootView.findViewById(R.id.txt_author_handle);
        m_bodyTextView = (TextView) rootView.findViewById(R.id.txt_body);
        m_locationTextView = (TextView) rootView.findViewById(R.id.txt_time);
        m_tweetTimestampView = (TextView) rootView.findViewById(R.id.tweet_time);
    }

    @Override
    protected void onContentChanged(Content aContent) {
        // The listener ignores aContent and reads the field m_sponsoredTweet only when tapped, so
        // a tweet stored after this call is still the one opened.
        OnClickListener navToDetailsListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                NavigationUtils.startSponsoredTweetDetail(
                        getContext(),
                        m_sponsoredTweet
                );
            }
        };

        setOnClickListener(navToDetailsListener);
    }

    /**
     * Walks the tree depth first and gives aOnClickListener to every non-group descendant,
     * entering nested groups recursively; a SocialToolbarView is skipped along with its whole
     * subtree. A null or childless group returns at once.
     */
    private void setOnClickListenerForSelfAndAllChildren(ViewGroup aViewGroup, OnClickListener aOnClickListener) {
        if (aViewGroup == null || aViewGroup.getChildCount() == 0) {
            return;
        }

        for (int i = 0; i < aViewGroup.getChildCount(); i++) {
            View view = aViewGroup.getChildAt(i);

            if (view instanceof SocialToolbarView) {
                // Leave the social toolbar's own listeners untouched
                continue;
            }

            if (view instanceof ViewGroup) {
                setOnClickListenerForSelfAndAllChildren((ViewGroup) view, aOnClickListener);
            } else {
                view.setOnClickListener(aOnClickListener);
            }
        }
    }

    public TextView getAuthorTextView() {
        return m_authorTextView;
    }

    public TextView getLocationTextView() {
        return m_locationTextView;
    }

    public com.alralor.sdk.widget.ImageView getThumbnailImageView() {
        return m_thumbnailImageView;
    }

    public TextView getBodyTextView() {
        return m_bodyTextView;
    }

    @Override
    public void bindImageViews(ImageCacheBinding binding) {
        // Thumbnail loads go through the given cache binding, with a loading indicator shown while
        // an image is pending.
        m_thumbnailImageView.setImageCacheBinding(binding);
        m_thumbnailImageView.setShowsLoadingIndicator(true);
    }

    @Override
    public void unbindImageViews() {
        m_thumbnailImageView.setImageCacheBinding(null);
    }

    @Override
    public ImageView[] getImageViews() {
        // Only the thumbnail is image-backed in this row, so the array has a single element.
        return new ImageView[] {m_thumbnailImageView};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSponsoredTweet(SponsoredTweet tweet){
        Log.d("SponsoredTweetListItemView.setSponsoredTweet", "tweet.getThumbnailUrl = " + tweet.getThumbnailUrl());
        getBodyTextView().setText(tweet.getText());
        getThumbnailImageView().setImageUrl(tweet.getThumbnailUrl());
        getAuthorTextView().setText(tweet.getName());
        // Prefixes the handle, so a handle of abc is shown as @abc.
        m_authorHandleTextView.setText("@" + tweet.getTwitterHandle());

        // DateUtils.getTimeStringSince receives the creation time converted to local time, in
        // milliseconds; when it returns null, the code below falls back to an absolute date.
        String dateDisplay = DateUtils.getTimeStringSince(DateUtils.getLocalDate( tweet.getCreatedAt()).getTime());

        if (dateDisplay == null)
        {
            // The pattern d MMM gives the day without padding and a short month name in the
            // default locale, for example 5 Mar for the fifth of March.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM");

            dateDisplay = sdf.format(DateUtils.getLocalDate(tweet.getCreatedAt()).getTime());
        }

        m_tweetTimestampView.setText(dateDisplay);


        // Stored only after the views are filled, so from then on the click listener from
        // onContentChanged opens this tweet.
        m_sponsoredTweet = tweet;
    }
}
