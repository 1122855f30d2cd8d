/*
 * Renders one YouTubePost as a list row: author, a fixed posted: label, an HTML headline as the
 * body, an optional location, a thumbnail, a video preview image and a social toolbar. Initialize
 * inflates the layout, caches its views and sets the toolbar to a non-rounded bottom.
 * onContentChanged casts the content to YouTubePost and fills the views. It also makes the row
 * open the post's source URL through an ACTION_VIEW intent and rebinds the toolbar to the content.
 * The thumbnail and the video preview share one ImageCacheBinding through bindImageViews, and
 * unbindImageViews clears it from both.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.YouTubePost;
import com.alralor.sdk.net.ImageCacheBinding;

public class YouTubePostListItemView extends BaseContentListItemView {

    private static String TAG = YouTubePostListItemView.class.getSimpleName();

    private TextView m_authorTextView;
    private TextView m_authorActionTextView;
    private TextView m_bodyTextView;
    private TextView m_locationTextView;
    private com.alralor.people.celebwatch.widget.ImageView m_thumbnailImageView;
    private ImageView m_iconImageView;
    private RelativeLayout m_videoThumbnailLayout;
    private com.alralor.people.celebwatch.widget.ImageView m_videoThumbnailImageView;
    private SocialToolbarView m_socialToolbarView;

    public YouTubePostListItemView(Context context) {
        super(context);
    }

    public YouTubePostListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePostListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void Initialize() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.you_tube_post_list_item, this, true);
        m_thumbnailImageView = (com.alralor.people.celebwatch.widget.ImageView) rootView.findViewById(R.id.img_thumbnail);
        m_videoThumbnailImageView = (com.alralor.people.celebwatch.widget.ImageView) rootView.findViewById(R.id.img_video_thumbnail);
        m_authorTextView = (TextView) rootView.findViewById(R.id.txt_celeb_name);
        m_authorActionTextView = (TextView) rootView.findViewById(R.id.txt_author_handle);
        m_bodyTextView = (TextView) rootView.findViewById(R.id.txt_body);
        m_locationTextView = (TextView) rootView.findViewById(R.id.txt_time);
        m_videoThumbnailLayout = (RelativeLayout) rootView.findViewById(R.id.layout_video_thumbnail);
        m_socialToolbarView = (SocialToolbarView) rootView.findViewById(R.id.view_social_toolbar);
        // Set once at inflation rather than for each piece of content.
        m_socialToolbarView.setIsRoundedBottom(false);
    }

    @Override
    protected void onContentChanged(Content aContent) {
        // The cast throws ClassCastException for content that is not a YouTubePost.
        final YouTubePost youTubePost = (YouTubePost) aContent;

        // Without a thumbnail URL, the image view is left as it was.
        if (aContent.getThumbnailUrl() != null) {
            getThumbnailImageView().setImageUrl(aContent.getThumbnailUrl());

        }

        getAuthorActionTextView().setText("posted:");

        // getCelebrities must not return null. Only the first celebrity's name is shown, decoded
        // as HTML, and with an empty list the author text is not set.
        if (youTubePost.getCelebrities().size() > 0) {
            Celebrity celebrity = youTubePost.getCelebrities().get(0);

            getAuthorTextView().setText(Html.fromHtml(celebrity.getName()));
        }

        // Meant to display the youtube video preview in the list
        if (youTubePost.getMedia() != null) {
            // The video preview image comes from the media URL, not from the post's thumbnail URL.
            getVideoThumbnailImageView().setImageUrl(youTubePost.getMedia().getUrl());
        }

        if (youTubePost.getHeadline() != null) {
            getBodyTextView().setText(Html.fromHtml(youTubePost.getHeadline()));
        }

        // When there is no location the view is set to GONE, so it takes no space in the row.
        if (youTubePost.getGeoLocationName() != null) {
            getLocationTextView().setText(youTubePost.getGeoLocationName());
            getLocationTextView().setVisibility(VISIBLE);
        } else {
            getLocationTextView().setVisibility(GONE);
        }

        // Held in a final local so the anonymous click listener can capture it.
        final String sourceUrl = youTubePost.getSourceUrl();

        if (sourceUrl != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    // ACTION_VIEW hands the parsed URL to whichever activity handles it, such as a
                    // browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sourceUrl));
                    getContext().startActivity(intent);
                }
            });
        } else {
            // Clears a listener left by an earlier binding, so a post without a source URL does
            // not open another post's link.
            setOnClickListener(null);
        }

        // reset comes before setContent so that state from the previously shown content is cleared
        // before the toolbar takes the new content.
        m_socialToolbarView.reset();
        m_socialToolbarView.setContent(aContent);
    }

    public TextView getAuthorActionTextView() {
        return m_authorActionTextView;
    }

    public TextView getAuthorTextView() {
        return m_authorTextView;
    }

    public TextView getBodyTextView() {
        return m_bodyTextView;
    }

    public TextView getLocationTextView() {
        return m_locationTextView;
    }

    public com.alralor.people.celebwatch.widget.ImageView getThumbnailImageView() {
        return m_thumbnailImageView;
    }

    public com.alralor.people.celebwatch.widget.ImageView getVideoThumbnailImageView() {
        return m_videoThumbnailImageView;
    }

    public RelativeLayout getVideoThumbnailLayout() {
        return m_videoThumbnailLayout;
    }

    @Override
    public void bindImageViews(ImageCacheBinding binding) {
        // Both image views load through the same binding and show a loading indicator while an
        // image is pending.
        m_thumbnailImageView.setImageCacheBinding(binding);
        m_thumbnailImageView.setShowsLoadingIndicator(true);

        m_videoThumbnailImageView.setImageCacheBinding(binding);
        m_videoThumbnailImageView.setShowsLoadingIndicator(true);
    }

    @Override
    public void unbindImageViews() {
        m_thumbnailImageView.setImageCacheBinding(null);
        m_videoThumbnailImageView.setImageCacheBinding(null);
    }

    @Override
    public com.alralor.people.celebwatch.widget.ImageView[] getImageViews() {
        // The order is thumbnail, then video preview, matching the two views bound above.
        return new com.alralor.people.celebwatch.widget.ImageView[] {m_thumbnailImageView, m_videoThumbnailImageView};
    }
}
