/*
 * Wraps the SDK image view so that, when the ScaleToFit attribute is true, the internal child is a
 * view whose height follows the image's aspect ratio at full width. setupInternalImageView picks
 * that child. setImageUrl arms a one-shot handler on the load-success event. When the bitmap
 * arrives, that handler requests a new layout, so the aspect-driven measurement runs against the
 * loaded drawable.
 */
package com.alralor.people.celebwatch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;

import com.alralor.people.celebwatch.R;
import com.alralor.sdk.util.EventHandler;

/**
 * Custom Image view that will allow setting fill method of internal image view
 * 
 */
public class ImageView extends com.alralor.sdk.widget.ImageView {

	private Animation m_fadeInAnimation;
	private EventHandler<Bitmap> m_successHandler;
	

	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageView(Context context) {
		super(context);
		init();
	}
	
	@Override
	protected void setupInternalImageView(AttributeSet attributeSet) {
		// get value for scale to fit
		TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ScaleToFit);
		// Index 0 is the single boolean of the ScaleToFit styleable; a missing attribute gives
		// false.
		boolean scaleToFit = typedArray.getBoolean(0, false);
		typedArray.recycle();
		
		if (scaleToFit == true) {
			// The null check keeps a repeated call from adding a second child.
			if (mImageView == null) {
				if (attributeSet != null) {
					mImageView = new FillImageView(getContext(), attributeSet);
				} else {
					mImageView = new FillImageView(getContext());
				}
				this.addView(mImageView);
			}
		} else {
			super.setupInternalImageView(attributeSet);
		}
		
	}
	
	private void init() {
		m_successHandler = new EventHandler<Bitmap>() {
			@Override
			public void onEvent(Object sender, Bitmap aParams) {
				if (aParams != null) {
					Log.d("ImageView", String.format("bitmap width %d height %d", aParams.getWidth(), aParams.getHeight()));
				}
				// Removing itself makes the handler fire once per setImageUrl call, and the next
				// call registers it again.
				getOnImageLoadSuccess().unRegisterHandler(m_successHandler);
				// A new layout pass lets FillImageView.onMeasure derive the height from the
				// drawable that has just loaded.
				requestLayout();
			}
		};
	}
	
	protected void setupView(AttributeSet attributeSet) {
		super.setupView(getContext(), attributeSet);
	}
	
	@Override
	public void setImageUrl(String imageUrl) {
		super.setImageUrl(imageUrl);
		getOnImageLoadSuccess().registerHandler(m_successHandler);
	}

	/**
	 * scales the height to fill the width while keeping the drawable's aspect
	 */
	private class FillImageView extends android.widget.ImageView {

		public FillImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public FillImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public FillImageView(Context context) {
			super(context);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			// get drawable to fetch height thus aspect
			Drawable drawable = this.getDrawable();
			
			// width set by parent
			int width = MeasureSpec.getSize(widthMeasureSpec);
			if (drawable != null) {
				// set the height to fill width
				int drawableWidth = drawable.getIntrinsicWidth();
				
				if (drawableWidth > 0) {
					// Multiplying before dividing keeps integer precision: width 480 with a
					// 200x100 drawable gives 480 * 100 / 200 = 240. With no drawable, or no
					// positive intrinsic width, the size measured by super stays.
					int height = width * drawable.getIntrinsicHeight() / drawableWidth;
					
					this.setMeasuredDimension(width, height);
				}
			}
		}
	}

}
