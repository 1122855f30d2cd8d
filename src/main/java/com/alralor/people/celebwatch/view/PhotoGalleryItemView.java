/*
 * Shows one gallery photo with its title, caption and credit, and a tap on the image toggles the
 * caption panel. setPhoto passes a new Media to onPhotoChanged, which loads the image and fills
 * the text views. setImageCacheBinding gives the image view its cache, and unbindImageViews
 * releases it. Caption visibility lives in a static flag that every instance shares, so a page
 * bound later starts in whatever state the last toggle left. Toggles can be reported through a
 * lazily created event.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Media;
import com.alralor.people.celebwatch.widget.ImageView;
import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.util.Event;

import java.util.Timer;

public class PhotoGalleryItemView extends RelativeLayout {
    public static final int ANIMATION_DURATION_MILLIS = 500;
    public static final int DELAY = 2500;
    /**
     * Static, so one value applies to every instance; onPhotoChanged reads it and
     * setCaptionVisible writes it.
     */
    private static Boolean theChromeVisible = true;
    private TextView m_caption;
    private ViewGroup m_captionViewGroup;
    private TextView m_credit;
    private View.OnClickListener m_hideCaptionOnClickListener;
    private ImageCacheBinding m_imageCacheBinding;
    private ImageView m_imageView;
    private Event<Boolean> m_onChromeVisibleChange;
    private Media m_photo;
    Timer m_timer;
    private TextView m_titleTextView;
    boolean m_isTimerRunning = false;

    public PhotoGalleryItemView(Context aContext) {
        super(aContext);
        Initialize();
    }

    public PhotoGalleryItemView(Context aContext, AttributeSet aAttributeSet) {
        super(aContext, aAttributeSet);
        Initialize();
    }

    /**
     * Inflates the layout attached to this view and wires the image click listener. Both
     * constructors call it, so the children exist before any setter runs.
     */
    public void Initialize() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.gallery_detail_item, this, true);

        m_captionViewGroup = (ViewGroup) view.findViewById(R.id.layout_caption);
        m_imageView = (ImageView) view.findViewById(R.id.img_photo);
        m_titleTextView = (TextView) view.findViewById(R.id.txt_photo_title);
        m_caption = (TextView) view.findViewById(R.id.txt_photo_caption);
        m_credit = (TextView) view.findViewById(R.id.txt_photo_credit);
        m_timer = new Timer();

        m_hideCaptionOnClickListener = new HideCaptionOnClickListener();

        m_imageView.setOnClickListener(m_hideCaptionOnClickListener);
    }

    public void setImageCacheBinding(ImageCacheBinding aImageCacheBinding) {
        m_imageCacheBinding = aImageCacheBinding;
        m_imageView.setImageCacheBinding(m_imageCacheBinding);
    }

    /**
     * Expects a binding set earlier through setImageCacheBinding; the field stays null until a new
     * one is set.
     */
    public void unbindImageViews() {
        m_imageCacheBinding.unbind(m_imageView);
        m_imageCacheBinding = null;
    }

    private void onPhotoChanged(Media aMedia) {
        m_imageView.setShowsLoadingIndicator(true);
        m_imageView.setImageUrl(aMedia.getUrl());

        // Hidden first so a photo with no title does not keep the previous photo's title showing.
        m_titleTextView.setVisibility(View.GONE);
        if (aMedia.getTitle() != null) {
            m_titleTextView.setVisibility(View.VISIBLE);
            m_titleTextView.setText(Html.fromHtml(aMedia.getTitle()));
        }
        if (aMedia.getCaption() != null) {
            m_caption.setText(Html.fromHtml(aMedia.getCaption()));
        } else {
            // Cleared rather than left alone, so a reused view does not show the earlier caption.
            m_caption.setText("");
        }
        // A new photo follows the shared flag: if the caption was hidden on an earlier page, it
        // stays hidden here.
        m_captionViewGroup.setVisibility(theChromeVisible ? View.VISIBLE : View.GONE);
        m_credit.setText(aMedia.getCredit());
    }

    public void setTitle(String aTitle) {
        m_titleTextView.setText(aTitle);
    }

    public Media getPhoto() {
        return m_photo;
    }

    public void setPhoto(Media aPhoto) {
        // Compared by reference, so passing the same Media object again does nothing, while an
        // equal but distinct object reloads.
        if (m_photo != aPhoto) {
            m_photo = aPhoto;
            onPhotoChanged(m_photo);
        }
    }

    public Event<Boolean> getOnChromeVisibleChange() {
        if (m_onChromeVisibleChange == null) {
            m_onChromeVisibleChange = new Event<>();
        }
        return m_onChromeVisibleChange;
    }

    public void setOnChromeVisibleChange(Event<Boolean> aOnChromeVisibleChange) {
        this.m_onChromeVisibleChange = aOnChromeVisibleChange;
    }

    /**
     * Writes the shared flag as well as this view's panel; other existing instances keep their
     * panel until their own photo changes. aTriggerEvent lets callers sync state without notifying
     * listeners.
     */
    public void setCaptionVisible(boolean aVisible, boolean aTriggerEvent) {
        theChromeVisible = aVisible;
        m_captionViewGroup.setVisibility(theChromeVisible ? View.VISIBLE : View.GONE);
        if (aTriggerEvent) {
            this.getOnChromeVisibleChange().trigger(this, theChromeVisible);
        }
    }

    public static Boolean getChromeVisible() {
        return theChromeVisible;
    }

    public static void setChromeVisible(Boolean aChromeVisible) {
        theChromeVisible = aChromeVisible;
    }

    private class HideCaptionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View aView) {
            // Reads this view's actual panel rather than the shared flag, so a tap always flips
            // what is shown. A visible panel leads to setCaptionVisible(false, true), which hides
            // it, stores false and fires the event with false.
            boolean wasVisible = m_captionViewGroup.getVisibility() == View.VISIBLE;
            setCaptionVisible(wasVisible == true ? false : true, true);
        }
    }
}
