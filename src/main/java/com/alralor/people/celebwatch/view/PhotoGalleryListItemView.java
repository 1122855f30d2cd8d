/*
 * Binds a photo gallery to a list row: it picks a thumbnail, fills the channel and description
 * text, and opens the gallery detail screen on tap. onContentChanged works in one of two modes,
 * chosen by whether a celebrity list has been set. Without one, the row shows the gallery's
 * subchannel and tout headline. With one, it shows the first photo tagged with any of those
 * celebrities and passes their IDs to the detail screen. The image starts at a fixed height and
 * grows to its natural height once the image view reports a successful load.
 */
package com.alralor.people.celebwatch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.activity.PhotoGalleryDetailActivity;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.Media;
import com.alralor.people.celebwatch.model.PhotoGallery;
import com.alralor.people.celebwatch.widget.ImageView;
import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.util.EventHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;

public class PhotoGalleryListItemView extends BaseContentListItemView {

    private static String TAG = "PhotoGalleryListItemView";
    /**
     * When null or empty, the row works in unfiltered mode; set it before content is bound, since
     * onContentChanged fixes the mode.
     */
    private List<Celebrity> m_celebrities;
    private TextView m_channelTextView;
    private TextView m_descriptionTextView;
    private FrameLayout m_imageFrame;
    private ImageView m_imageView;
    /**
     * Created once in Initialize and registered on the image view every time content changes.
     */
    private EventHandler<Bitmap> m_photoLoadHandler;

    public PhotoGalleryListItemView(Context aContext) {
        super(aContext);
    }

    public PhotoGalleryListItemView(Context aContext, AttributeSet aAttributes) {
        super(aContext, aAttributes);
    }

    public PhotoGalleryListItemView(Context aContext, AttributeSet aAttributes, int aDefaultStyle) {
        super(aContext, aAttributes, aDefaultStyle);
    }

    @Override
    public void Initialize() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.gallery_list_item, this, true);

        m_imageView = (ImageView) view.findViewById(R.id.img_photo_gallery);
        m_imageFrame = (FrameLayout) view.findViewById(R.id.layout_image_frame);

        // Once the image has loaded, let it take its natural height
        m_photoLoadHandler = new EventHandler<Bitmap>() {

            @Override
            public void onEvent(Object aSender, Bitmap aParams) {
                // The cast requires the view's context to be an Activity. runOnUiThread keeps the
                // layout change on the UI thread whatever thread raises the load event.
                Activity activity = (Activity) getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_imageView.getLayoutParams();

                        // WRAP_CONTENT lets the row take the bitmap's height instead of the
                        // placeholder height set in onContentChanged.
                        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        m_imageView.setLayoutParams(params);
                        m_imageView.invalidate();
                        m_imageFrame.invalidate();
                    }
                });
            }
        };

        m_descriptionTextView = (TextView) view.findViewById(R.id.txt_photo_description);
        m_channelTextView = (TextView) view.findViewById(R.id.txt_photo_channel);
    }

    /**
     * Scans the medias in list order and returns the first whose celebrity list contains the ID of
     * any celebrity set on this view; media with no celebrity list never match. With view
     * celebrities a and b, medias tagged [c], [b, c], [a] yield the second. Returns null when no
     * celebrities are set or nothing matches.
     */
    private Media getFirstMediaItem(PhotoGallery aPhotoGallery) {
        List<Media> medias = aPhotoGallery.getMedias();
        {
            Media foundItem = null;

            if (getCelebrities() != null && getCelebrities().size() > 0) {
                foundItem = CollectionUtils.find(medias, new Predicate() {
                    @Override
                    public boolean evaluate(Object aObject) {
                        if (aObject instanceof Media) {
                            Media media = (Media) aObject;
                            for (Celebrity celebrity : getCelebrities()) {
                                if (media.getCelebrities() != null && media.getCelebrities().contains(
                                        celebrity.getCelebrityId())) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });
            }

            return foundItem;
        }
    }

    @Override
    protected void onContentChanged(final Content aContent) {
        final PhotoGallery photoGallery = (PhotoGallery) aContent;

        // Resets the height to 200 pixels on every bind, so a reused row does not keep the
        // previous gallery's image height while the new image loads.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_imageView.getLayoutParams();
        params.height = 200;
        m_imageView.setLayoutParams(params);
        m_imageView.invalidate();
        m_imageFrame.invalidate();
        m_imageView.getOnImageLoadSuccess().registerHandler(m_photoLoadHandler);

        // Captured here and reused by the click listener, so the row's display mode and the extras
        // it sends agree; the IDs themselves are read at click time.
        final boolean filterByCelebrities = getCelebrities() != null && getCelebrities().size() > 0;

        // Prefers the 320 thumbnail, falls back to the plain thumbnail, and shows the
        // missing-image drawable when both are null.
        if (photoGallery.getThumbnailUrl_320() != null) {
            getImageView().setImageUrl(photoGallery.getThumbnailUrl_320());
        } else if (photoGallery.getThumbnailUrl() != null){
            getImageView().setImageUrl(photoGallery.getThumbnailUrl());
        } else {
            getImageView().setImageResource(R.drawable.image_missing);
        }

        if (!filterByCelebrities) {
            if (aContent.getSubChannel() != null) {
                m_channelTextView.setText(aContent.getSubChannel().toUpperCase());
            }
            if (aContent.getToutHeadline() != null) {
                getDescriptionTextView().setText(Html.fromHtml(aContent.getToutHeadline()));
            }
        } else {
            // When no photo matches, the channel and description views are left as they were.
            Media mediaItem = getFirstMediaItem(photoGallery);
            if (mediaItem != null) {
                if (mediaItem.getTitle() != null) {
                    m_channelTextView.setText(Html.fromHtml(mediaItem.getTitle()));
                }
                if (aContent.getHeadline() != null) {
                    String headLine = aContent.getHeadline();
                    // String concatenation turns the parsed HTML into plain text, so any styling
                    // in the headline is dropped.
                    getDescriptionTextView().setText("From: " + Html.fromHtml(headLine));
                }
            }
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                Intent detailIntent =
                        new Intent(getContext(), PhotoGalleryDetailActivity.class);

                // The detail screen always receives the gallery's content ID; in filtered mode it
                // also receives the celebrity IDs under "celebrity_ids".
                detailIntent.putExtra("content_id", aContent.getContentId());

                if (filterByCelebrities) {
                    // Maps each Celebrity to its ID. The raw Collection is copied into an
                    // ArrayList because putStringArrayListExtra takes one.
                    Collection transformed =
                            CollectionUtils.collect(getCelebrities(), new Transformer() {
                                @Override
                                public Object transform(Object aInput) {
                                    Celebrity celebrity = (Celebrity) aInput;
                                    return celebrity.getCelebrityId();
                                }
                            });
                    detailIntent.putStringArrayListExtra("celebrity_ids",
                            new ArrayList<String>(transformed));
                }

                getContext().startActivity(detailIntent);
            }
        });
    }

    public List<Celebrity> getCelebrities() {
        return m_celebrities;
    }

    public void setCelebrities(List<Celebrity> aCelebrities) {
        this.m_celebrities = aCelebrities;
    }

    public TextView getDescriptionTextView() {
        return m_descriptionTextView;
    }

    public void setDescriptionTextView(TextView aDescriptionTextView) {
        this.m_descriptionTextView = aDescriptionTextView;
    }

    public ImageView getImageView() {
        return m_imageView;
    }

    public void setImageView(ImageView aImageView) {
        this.m_imageView = aImageView;
    }

    @Override
    public void bindImageViews(ImageCacheBinding aImageCacheBinding) {
        m_imageView.setImageCacheBinding(aImageCacheBinding);
        m_imageView.setShowsLoadingIndicator(true);
    }

    @Override
    public void unbindImageViews() {
        m_imageView.setImageCacheBinding(null);
    }

    @Override
    public ImageView[] getImageViews() {
        // A one-element array holding the row's only image view.
        return new ImageView[] {
                m_imageView
        };
    }
}
