package com.alralor.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.net.ImageCacheBoundObject;
import com.alralor.sdk.util.Event;

import java.lang.ref.WeakReference;

/**
 * An ImageView-like object which manages image loading, optionally shows a
 * loading indicator while the image is being retrieved, and displays a missing
 * image resource if the image could not be retrieved.
 */
public class ImageView extends RelativeLayout implements ImageCacheBoundObject {
    public static final int STATE_LOADED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_MISSING = 2;

    private static String TAG = "ImageView";

    private int mLoadState;
    private WeakReference<ImageCacheBinding> mImageCacheBindingRef;
    protected android.widget.ImageView mImageView;
    private String mImageUrl;
    private int mMissingImageResource;
    private boolean mShowsLoadingIndicator;
    private ProgressBar mSpinnerView;
    /**
     * Used for both width and height in pixels, with no density scaling.
     */
    public final static int SPINNER_WIDTH = 24;
    private int mSpinnerWidth = SPINNER_WIDTH;
    private int mProgressBarLayoutId = 0;
    private LayoutInflater mInflater;

    public ImageView(Context context) {
        super(context);

        setupView(context, null);
    }

    public ImageView(Context context, int progressBarLayoutId) {
        super(context);
        mProgressBarLayoutId = progressBarLayoutId;

        setupView(context, null);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupView(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupView(context, attrs);
    }

    public void setProgressLayoutId(int layoutId) {
       mProgressBarLayoutId = layoutId;
    }
    protected void setupView(Context context, AttributeSet attrs) {
        setupInternalImageView(attrs);

        // Guards let setupView run again, for example from a subclass, without adding a second
        // spinner.
        if (mSpinnerView == null) {
            // A custom layout is used only for ids above 0, and its root must be a ProgressBar or
            // the cast fails.
            if (mProgressBarLayoutId > 0) {

                mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mSpinnerView = (ProgressBar)mInflater.inflate(mProgressBarLayoutId, null);

            } else {
                mSpinnerView = new ProgressBar(getContext());
                mSpinnerView.setIndeterminate(true);
            }


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSpinnerWidth, mSpinnerWidth);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSpinnerView.setLayoutParams(params);
            // Hidden until a load starts and indicators are enabled.
            mSpinnerView.setVisibility(ProgressBar.GONE);

            addView(mSpinnerView);
        }
    }

    protected void setupInternalImageView(AttributeSet attrs) {
        // Only one inner image view is ever created and added.
        if (mImageView == null) {
            if (attrs != null) {
                // Passing attrs lets XML attributes such as scaleType reach the inner image view.
                mImageView = new android.widget.ImageView(getContext(), attrs);
            } else {
                mImageView = new android.widget.ImageView(getContext());
            }

            addView(mImageView);
        }
    }

    /**
     * Created lazily by getOnImageLoadSuccess.
     */
    private Event<Bitmap> m_imageLoaded;

    public Event<Bitmap> getOnImageLoadSuccess() {
        if (m_imageLoaded == null) {
            m_imageLoaded = new Event<Bitmap>();
        }
        return m_imageLoaded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mImageView.measure(widthMeasureSpec, heightMeasureSpec);
        // The wrapper reports exactly the inner image's measured size, so the centered spinner
        // never enlarges the view; the inner view is measured with the same specs this view
        // received.
        setMeasuredDimension(mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());
    }

    private void fetchImage() {
        ImageCacheBinding imageCacheBinding = null;

        /* Validate input */
        if (mImageUrl == null) {
            // Without a URL nothing can be requested, so the missing image is shown.
            setLoadState(STATE_MISSING);
            Log.w(TAG, "Can't fetch image for a null URL");
            return;
        }

        /* Prepare for image transfer */
        if (mImageCacheBindingRef != null) {
            imageCacheBinding = mImageCacheBindingRef.get();
        }

        // No binding was ever set, or it has been collected; no request is made.
        if (imageCacheBinding == null) {
            setLoadState(STATE_MISSING);
            Log.w(TAG, "Can't fetch image if imageServiceBinding is null");
            return;
        }

        /* Fetch image */
        setLoadState(STATE_LOADING);
        // The state switches to loading before this request, so a result delivered synchronously
        // from getImage is not overwritten by it.
        mImageCacheBindingRef.get().getImage(mImageUrl, this);
    }

    /*
     * ImageCacheBoundObject implementation
     */
    @Override
    public void onImageSuccess(Bitmap bmp) {
        Log.d(TAG, String.format("ImageView success, bitmap = %s", bmp));

        // Fires only if a listener has already asked for the event, so no Event is created just to
        // be triggered; listeners run before the bitmap is displayed.
        if (m_imageLoaded != null)
            getOnImageLoadSuccess().trigger(this, bmp);

        mImageView.setImageBitmap(bmp);
        setLoadState(STATE_LOADED);
        invalidate();
    }

    @Override
    public void onImageFailure(String errorMsg, int code) {
        Log.e(TAG, String.format("Error getting image: %s", errorMsg));
        setLoadState(STATE_MISSING);
    }

    @Override
    public void onRequestCancelled(String url) {
        // Only hides the spinner; the image cleared when loading began stays empty, and the
        // missing image is not shown.
        setLoadState(STATE_LOADED);
    }

    /**
     * Clears out the image assigned to the ImageView (and sets into the default
     * image) and unbinds from the image cache.
     */
    public void reset() {
        /* Stop updating, unset image */
        ImageCacheBinding binding = getImageCacheBinding();
        if (binding != null) {
            binding.unbind(this);
        }
        // Ends in STATE_MISSING, showing the missing image resource or nothing. The binding
        // reference stays stored, so a later setImageUrl fetches through it again.
        setImageUrl(null);
    }

    /**
     * Loads the image directly from an Android resource, bypassing the image cache.
     *
     * @param resourceId Resource ID of the image
     */
    public void setImageResource(int resourceId) {
        mImageView.setImageResource(resourceId);
        setLoadState(STATE_LOADED);
    }

    /**
     * Sets the specified bitmap directly as the displayed image.
     *
     * @param bmp
     *            Bitmap to set
     */
    public void setImageBitmap(Bitmap bmp) {
        mImageView.setImageBitmap(bmp);
        setLoadState(STATE_LOADED);
    }

    public void setImageDrawable (Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        setLoadState(STATE_LOADED);
    }

    public Drawable getDrawable () {
        return mImageView.getDrawable();
    }

    /**
     * @return The currently assigned image url
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Assign a new image URL to this ImageView. An asynchronous image load will be
     * performed, so the image may not be instantly seen.
     *
     * @param url
     *            URL of image
     */
    public void setImageUrl(String url) {
        // The old image is cleared at once so it is never shown under a new URL while that URL
        // loads; a null URL ends in STATE_MISSING.
        mImageView.setImageBitmap(null);
        mImageUrl = url;

        fetchImage();
    }

    /**
     * @return Current load state
     */
    public int getLoadState() {
        return mLoadState;
    }

    /**
     * Sets the image load state
     *
     * @param loadState One of STATE_LOADED, STATE_LOADING or STATE_MISSING
     */
    protected void setLoadState(int loadState) {
        mLoadState = loadState;

        switch (mLoadState) {
            case STATE_LOADED:
                showsLoadingIndicator(false);
                break;
            case STATE_LOADING:
                // Clears the image so the spinner is shown over an empty area.
                mImageView.setImageBitmap(null);
                showsLoadingIndicator(true);
                break;
            case STATE_MISSING:
                showsLoadingIndicator(false);
                // A resource id of 0 or less counts as unset, and the image is simply cleared.
                if (mMissingImageResource > 0)
                    mImageView.setImageResource(mMissingImageResource);
                else
                    mImageView.setImageBitmap(null);
                break;
        }
    }

    /**
     * @return The currently bound image cache binding
     */
    public ImageCacheBinding getImageCacheBinding() {
        // Returns null when no binding was set or the referent has been collected.
        return mImageCacheBindingRef != null && mImageCacheBindingRef.isEnqueued() == false
                ? mImageCacheBindingRef.get()
                : null;
    }

    /**
     * Assigns a new ImageCacheBinding to this view and unassigns any previously assigned binding.
     *
     * @param imageCacheBinding The new binding, may be null
     */
    public void setImageCacheBinding(ImageCacheBinding imageCacheBinding) {
        /* Stop any previous request and unbind from image service */
        if (mImageCacheBindingRef != null) {
            ImageCacheBinding prevBinding = mImageCacheBindingRef.get();
            if (prevBinding != null) {
                prevBinding.unbind(this);
            }
        }
        // Any pending request was just unbound, so the spinner is hidden; the current image is
        // kept.
        setLoadState(STATE_LOADED);

        /* Store the new binding */
        mImageCacheBindingRef = new WeakReference<ImageCacheBinding>(imageCacheBinding);
    }

    /**
     * @return Resource ID of missing image resource, 0 if not set.
     */
    public int getMissingImageResource() {
        return mMissingImageResource;
    }

    /**
     * Sets the R.drawable image resource ID to display when an image could not be found.
     *
     * @param imageResourceId Image resource ID
     */
    public void setMissingImageResource(int imageResourceId) {
        mMissingImageResource = imageResourceId;
    }

    /**
     * Show/hide the loading indicator. It is only shown if loading indicators are enabled.
     *
     * @param show Set true to display loading indicator
     * @return Whether the loading indicator is enabled
     */
    public boolean showsLoadingIndicator(boolean show) {
        // The spinner is visible only when indicators are enabled and showing is requested; the
        // return value is the enabled flag, not the resulting visibility.
        if (mShowsLoadingIndicator && show) {
            mSpinnerView.setVisibility(ProgressBar.VISIBLE);
        } else {
            mSpinnerView.setVisibility(ProgressBar.GONE);
        }
        return mShowsLoadingIndicator;
    }

    /**
     * Enables or disables the loading indicator.
     *
     * @param showsLoadingIndicator
     *            True to show a loading indicator while an image is loading
     */
    public void setShowsLoadingIndicator(boolean showsLoadingIndicator) {
        mShowsLoadingIndicator = showsLoadingIndicator;
    }

    public void setSpinnerDrawable(int resId) {
        mSpinnerView.setBackgroundResource(resId);
    }

    public void setSpinnerWidth(int value) {
        mSpinnerWidth = value;

        if (mSpinnerView != null) {
            // Relies on the RelativeLayout.LayoutParams set in setupView; the spinner stays
            // square, e.g. a value of 48 gives 48 x 48 pixels.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSpinnerView.getLayoutParams();
            params.width = mSpinnerWidth;
            params.height = mSpinnerWidth;

            mSpinnerView.setLayoutParams(params);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only width and height are copied to the inner image; margins and layout rules of params
        // are not.
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
    }

    public int getSpinnerWidth() { return mSpinnerWidth; }

    public String toString() {
        String val = super.toString();
        String url = mImageUrl == null ? "null" : mImageUrl;
        String binding = "null";
        String bitmap = mImageView == null ? "null" : mImageView.toString();

        if (mImageCacheBindingRef != null) {
            ImageCacheBinding obj = mImageCacheBindingRef.get();
            // A cleared weak reference is printed as "enqueued".
            binding = obj == null ? "enqueued" : obj.toString();
        }

        val =
                String.format(
                        "%s: url=%s, binding=%s, missingres=%d, loadState=%d, bitmap=%s",
                        val,
                        url,
                        binding,
                        mMissingImageResource,
                        mLoadState,
                        bitmap);

        return val;
    }

    @Override
    protected void finalize () throws Throwable {
        // Unbinds from any binding still reachable before this view is collected.
        setImageCacheBinding(null);

        super.finalize();
    }

    public android.widget.ImageView getImageView() {
        return mImageView;
    }

    public android.widget.ImageView.ScaleType getScaleType() {
        return mImageView.getScaleType();
    }

    public void setColorFilter(int color) {
        mImageView.setColorFilter(color);
    }

    public void setImageLevel(int level) {
        mImageView.setImageLevel(level);
    }

    public void setImageState(int[] state, boolean merge) {
        mImageView.setImageState(state, merge);
    }

    public void setColorFilter(int color, PorterDuff.Mode mode) {
        mImageView.setColorFilter(color, mode);
    }

    public void clearColorFilter() {
        mImageView.clearColorFilter();
    }

    public Matrix getImageMatrix() {
        return mImageView.getImageMatrix();
    }

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        mImageView.setAdjustViewBounds(adjustViewBounds);
    }

    public void setMaxWidth(int maxWidth) {
        mImageView.setMaxWidth(maxWidth);
    }

    public void setAlpha(int alpha) {
        mImageView.setAlpha(alpha);
    }

    public void setScaleType(android.widget.ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    public void setMaxHeight(int maxHeight) {
        mImageView.setMaxHeight(maxHeight);
    }

    public void setImageMatrix(Matrix matrix) {
        mImageView.setImageMatrix(matrix);
    }

    public void setColorFilter(ColorFilter cf) {
        mImageView.setColorFilter(cf);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        mImageView.invalidateDrawable(drawable);
    }
}
