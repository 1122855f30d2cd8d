/*
 * Base class for views that show a Content item in a list. setContent stores the item and then
 * hands it to onContentChanged, which subclasses implement to fill their views. Subclasses also
 * expose their image views and bind or unbind them to an image cache binding.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.widget.ImageView;
import com.alralor.sdk.net.ImageCacheBinding;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class BaseContentListItemView extends RelativeLayout {

    private Content m_content;

    private TextView m_lastUpdatedTextView;

    private ImageView m_banner;

    private ViewGroup.LayoutParams m_firstChildLayoutParams;

    public BaseContentListItemView(Context context, AttributeSet attrs) {
	super(context, attrs);
	Initialize();
    }

    public BaseContentListItemView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	Initialize();
    }

    public BaseContentListItemView(Context context) {
	super(context);
	Initialize();
    }

    /**
     * Runs from each constructor while the superclass is still being built, so an override here
     * runs before the subclass's own field initializers.
     */
    public void Initialize() {

    }

    public Content getContent() {
	return m_content;
    }

    /**
     * Updates the view with the given Content object.
     */
    public void setContent(Content aContent) {
	m_content = aContent;
	onContentChanged(aContent);
    }

    protected abstract void onContentChanged(Content aContent);

    /**
     * Should return the cached imageviews, where the image has been set.
     */
    public abstract ImageView[] getImageViews();

    /**
     * Should bind the imageviews that have the {@link com.alralor.sdk.net.ImageCache}.
     */
    public abstract void bindImageViews(ImageCacheBinding binding);

    public abstract void unbindImageViews();

    /**
     * Downloads and decodes on the calling thread, so it blocks until the transfer ends. It
     * returns null when an IOException occurs, which is only logged, or when BitmapFactory cannot
     * decode the stream.
     */
    protected Bitmap getImageBitmap(String url) {
	Bitmap bm = null;
	try {
	    URL aURL = new URL(url);
	    URLConnection conn = aURL.openConnection();
	    conn.connect();
	    InputStream is = conn.getInputStream();
	    BufferedInputStream bis = new BufferedInputStream(is);
	    bm = BitmapFactory.decodeStream(bis);
	    bis.close();
	    is.close();
	} catch (IOException e) {
	    Log.e("BaseContentListItemView", "Error getting bitmap from url: " + url, e);
	}
	return bm;
    }

}
