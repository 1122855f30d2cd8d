/*
 * Renders one Video as a list row: a thumbnail, an optional channel label with a divider, an HTML
 * headline and a posted date. The row and its main child views open the video player. Initialize
 * calls the base Initialize, then inflates the layout and caches the child views. onContentChanged
 * casts the content to Video and fills those views, so content given to this view must be a Video.
 * Thumbnail image loading follows bindImageViews and unbindImageViews.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.DateUtils;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.Video;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.widget.ImageView;
import com.alralor.sdk.net.ImageCacheBinding;

import org.apache.commons.lang3.StringUtils;

public class VideoListItemView extends BaseContentListItemView {

    private static String TAG = VideoListItemView.class.getSimpleName();

    /**
     * Matched case-insensitively anywhere within the sub-channel to decide whether the channel
     * label shows.
     */
    public static final String EXCLUSIVE = "exclusive";

    private ImageView m_thumbnailImageView;
    private TextView m_headlineTextView;
    private TextView m_channelTextView;
    private Button m_playButton;
    private TextView m_datePosted;
    private TextView m_textDivider;


    public VideoListItemView(Context context) {
        super(context);
    }

    public VideoListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void Initialize() {
        super.Initialize();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.video_list_item, this, true);
        m_thumbnailImageView = (ImageView) rootView.findViewById(R.id.img_thumbnail);
        m_channelTextView = (TextView) rootView.findViewById(R.id.txt_channel);
        m_headlineTextView = (TextView) rootView.findViewById(R.id.txt_headline);
        m_datePosted = (TextView) rootView.findViewById(R.id.txt_date_posted);
        m_playButton = (Button) rootView.findViewById(R.id.btn_play);
        m_textDivider = (TextView) rootView.findViewById(R.id.txt_divider);

    }

    @Override
    protected void onContentChanged(Content aContent) {
        // The cast throws ClassCastException for content that is not a Video.
        final Video video = (Video) aContent;
        final String imageUrl = aContent.getThumbnailUrl();

        // The 320 URL is set first and is replaced by the general thumbnail URL whenever that URL
        // is non-null, so the 320 version stays only when getThumbnailUrl returns null. When both
        // are null, the thumbnail is not changed here.
        if (aContent.getThumbnailUrl_320() != null)
        {
            getThumbnailImageView().setImageUrl(aContent.getThumbnailUrl_320());
        }

        if (imageUrl != null) {
            Log.d(TAG, "setting thumbnail url: " + imageUrl);
            getThumbnailImageView().setImageUrl(imageUrl);
        }

        // For example, a sub-channel of People Exclusive shows the label and the divider, while
        // News or null hides both. Each branch sets both views, so the state from a previously
        // bound video does not carry over.
        if (video.getSubChannel() != null && StringUtils.containsIgnoreCase(video.getSubChannel(), EXCLUSIVE))
        {
            m_channelTextView.setText(video.getSubChannel());
            m_channelTextView.setVisibility(VISIBLE);
            m_textDivider.setVisibility(VISIBLE);
        }
        else
        {
            m_channelTextView.setVisibility(GONE);
            m_textDivider.setVisibility(GONE);
        }

        if (video.getToutHeadline() != null) {
            // The headline may contain HTML markup, which Html.fromHtml turns into styled text.
            getHeadlineTextView().setText(Html.fromHtml(video.getToutHeadline()));
            getHeadlineTextView().setVisibility(VISIBLE);
        } else {
            getHeadlineTextView().setVisibility(GONE);
        }

        // Without a modified date, the date text is cleared.
        if(video.getModifiedAt() != null){
            // The modified time, converted to local time, is shown as the posted date.
            m_datePosted.setText(DateUtils.getTimeString(DateUtils.getLocalDate(video.getModifiedAt())));
        } else {
            m_datePosted.setText("");
        }

        // One listener serves the row and the child views below, so a tap on the play button,
        // channel, headline, thumbnail or date starts the player for the same video as a tap on
        // the row.
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                NavigationUtils.startVideoPlayerActivity(getContext(), video);
            }
        };

        setOnClickListener(clickListener);
        getPlayButton().setOnClickListener(clickListener);
        m_channelTextView.setOnClickListener(clickListener);
        m_headlineTextView.setOnClickListener(clickListener);
        m_thumbnailImageView.setOnClickListener(clickListener);
        m_datePosted.setOnClickListener(clickListener);
    }

    public Button getPlayButton(){ return m_playButton;}

    public TextView getHeadlineTextView() {
        return m_headlineTextView;
    }

    public ImageView getThumbnailImageView() {
        return m_thumbnailImageView;
    }


    @Override
    public void bindImageViews(ImageCacheBinding binding) {
        m_thumbnailImageView.setImageCacheBinding(binding);
        m_thumbnailImageView.setShowsLoadingIndicator(true);
    }


    @Override
    public void unbindImageViews() {
        m_thumbnailImageView.setImageCacheBinding(null);
    }

    @Override
    public ImageView[] getImageViews() {
        // Only the thumbnail loads through the image cache in this row.
        return new ImageView[] {m_thumbnailImageView};
    }
}
