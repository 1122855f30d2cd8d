/*
 * Draws its bitmap scaled to the view's width and shifts it vertically in proportion to where the
 * view sits inside a container, producing a parallax effect. Sizes stored by onSizeChanged and a
 * container from setParallaxContainerView must both be present. computeScroll then rebuilds the
 * image matrix each time it runs.
 */
package com.alralor.people.celebwatch.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ParallaxImageView extends ImageView {

	private int m_width;
	private int m_height;
	private View m_parallaxContainerView;
	private int m_bitmapHeight;
	private int m_bitmapWidth;

	public View getParallaxContainerView() {
		return m_parallaxContainerView;
	}

	public void setParallaxContainerView(View aParallaxContainerView) {
		this.m_parallaxContainerView = aParallaxContainerView;
	}

	/**
	 * Caches the height lazily, treating 0 as not yet read; computeScroll overwrites both cached
	 * sizes whenever it has a bitmap.
	 */
	public int getBitmapHeight() {
		if (m_bitmapHeight == 0 && getBitmap() != null) {
			m_bitmapHeight = getBitmap().getHeight();
		}
		return m_bitmapHeight;
	}

	public int getBitmapWidth() {
		if (m_bitmapWidth == 0 && getBitmap() != null) {
			m_bitmapWidth = getBitmap().getWidth();
		}
		return m_bitmapWidth;
	}

	public ParallaxImageView(Context context) {
		super(context);
		initialize();
	}

	public ParallaxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		// With the MATRIX scale type, ImageView draws with the matrix that computeScroll sets.
		setScaleType(android.widget.ImageView.ScaleType.MATRIX);
	}

	private void logMatrix(String aTag) {
		Matrix imageMatrix = getImageMatrix();
		Log.d(aTag, String.format("Martix %s", imageMatrix));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.d("ParallaxImageView.onSizeChanged",
				String.format("%d, %d, %d, %d", w, h, oldw, oldh));
		logPosition("ParallaxImageView.onSizeChanged");
		super.onSizeChanged(w, h, oldw, oldh);
		m_width = w;
		m_height = h;
		m_originalMatrix = getImageMatrix();
	}

	private void logPosition(String tag) {
		Log.d(tag, String.format("Position = %d, %d, %d, %d", getLeft(),
				getTop(), getRight(), getBottom()));

		Rect global = new Rect();
		getGlobalVisibleRect(global);
		Rect local = new Rect();
		getLocalVisibleRect(local);
		int[] locationInWindow = new int[2];
		getLocationInWindow(locationInWindow);
		int[] locationInScreen = new int[2];
		getLocationOnScreen(locationInScreen);
		Log.d(tag,
				String.format("Global %s, Local %s", global.toString(),
						local.toString()));
		Log.d(tag,
				String.format("Window %d, %d", locationInWindow[0],
						locationInWindow[1]));
	}

	private float m_scaledHeight;
	private Matrix m_scaledMatrix;
	private Matrix m_originalMatrix;

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Zero sizes mean no size change has been seen yet, so nothing is computed.
		if (m_height != 0 && m_width != 0) {
			int[] locationOnScreen = new int[2];
			getLocationOnScreen(locationOnScreen);
			int offsetY = locationOnScreen[1];
			if (m_parallaxContainerView != null) {
				int viewHeight = m_parallaxContainerView.getHeight();
				m_parallaxContainerView.getLocationOnScreen(locationOnScreen);
				// offsetY becomes this view's top relative to the container's top on screen.
				offsetY -= locationOnScreen[1];
				Bitmap bitmap = getBitmap();
				if (bitmap != null) {

					m_bitmapWidth = bitmap.getWidth();
					m_bitmapHeight = bitmap.getHeight();
					float widthScale = m_width / (float) m_bitmapWidth;
					m_scaledHeight = m_bitmapHeight * widthScale;
					// Example: width 400 and a 200x300 bitmap give widthScale 2 and scaledHeight
					// 600. With view height 300 and container height 1000, the factor is 600 /
					// 1600 = 0.375, so an offset of 400 moves the image up 150 pixels.
					int newYOffset = (int) ((0 - offsetY) * (m_scaledHeight / (m_height * 2 + viewHeight)));
					// A fresh matrix on each pass keeps offsets from accumulating between runs.
					Matrix imageMatrix = new Matrix();
					imageMatrix.postScale(widthScale, widthScale);
					imageMatrix.postTranslate(0, newYOffset);
					setImageMatrix(imageMatrix);
					invalidate();
				}
			}
		}
	}

	private Bitmap getBitmap() {
		// The cast requires any set drawable to be a BitmapDrawable; with no drawable the result
		// is null.
		BitmapDrawable bitmapDrawable = ((BitmapDrawable) getDrawable());
		return bitmapDrawable == null ? null : bitmapDrawable.getBitmap();
	}

}
