package com.alralor.people.celebwatch.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Image view that shows its bitmap through a touch matrix. The image starts scaled to the view's
 * width and top-aligned, and a one-finger drag pans it within its edges wherever it is larger than
 * the view. Taps are reported to mListener.
 */
public class ExtendedImageView extends android.widget.ImageView {

	/** Edge flags for isScrolledToEdge (1 = left, 4 = right, as in ImageViewGestureListener); 5 asks for either. */
	private static final int EDGE_LEFT = 1;
	private static final int EDGE_TOP = 2;
	private static final int EDGE_RIGHT = 4;
	private static final int EDGE_BOTTOM = 8;

	protected Bitmap mBitmap;

	protected GestureDetector mGestureDetector;

	/**
	 * True until the first touch. While it is true every layout fits the image to the view again.
	 */
	protected boolean mFirstLayout = true;

	protected ImageViewGestureListener mListener;

	protected boolean mIsInteractionEnabled = true;

	protected final Matrix mTouchMatrix = new Matrix();

	/** The matrix at the start of the current drag or pinch. */
	protected final Matrix mSavedTouchMatrix = new Matrix();

	/** 0 = none, 1 = drag, 2 = zoom. */
	protected int mTouchMode = 0;

	/** The scale that fits the image to the view's width. */
	protected float mDefaultScale = 1.0f;

	protected PointF mTouchStartPoint = new PointF();

	/** A single tap is reported only after the double tap timeout, unless it is cancelled first. */
	private final Runnable mSingleTouchInvocation = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onSingleTap(ExtendedImageView.this);
			}
		}
	};

	public ExtendedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ExtendedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				cancelSingleTouchInvocation();
				postDelayed(mSingleTouchInvocation, ViewConfiguration.getDoubleTapTimeout());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				cancelSingleTouchInvocation();
				return mListener != null && mListener.onDoubleTap(ExtendedImageView.this);
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
		mFirstLayout = true;
		fitToView();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mFirstLayout) {
			fitToView();
		}
	}

	private void fitToView() {
		RectF bitmapBounds = getBitmapBoundsDIP();
		if (getWidth() == 0 || bitmapBounds.width() == 0) {
			return;
		}
		mDefaultScale = getWidth() / bitmapBounds.width();
		mTouchMatrix.setScale(mDefaultScale, mDefaultScale);
		applyCurrentMatrix();
	}

	protected boolean multitouchSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	protected void applyCurrentMatrix() {
		setImageMatrix(mTouchMatrix);
	}

	protected void cancelSingleTouchInvocation() {
		removeCallbacks(mSingleTouchInvocation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap != null) {
			mGestureDetector.onTouchEvent(event);
			if (mFirstLayout) {
				if (mListener != null)
					mListener.onFirstTouch(this);
				mFirstLayout = false;
			}
			if (mIsInteractionEnabled) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					handleMotionEventDown(event);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					handleMotionEventUp(event);
					break;
				case MotionEvent.ACTION_MOVE:
					handleMotionEventMove(event);
					break;
				}
			}
		}
		return true;
	}

	protected boolean handleMotionEventDown(MotionEvent event) {
		mSavedTouchMatrix.set(mTouchMatrix);
		mTouchStartPoint.set(event.getX(), event.getY());
		// drag mode
		mTouchMode = 1;
		return true;
	}

	protected boolean handleMotionEventUp(MotionEvent event) {
		mTouchMode = 0;
		return true;
	}

	/**
	 * Pans by the total delta since touch start, only along axes where the image is larger than
	 * the view, and keeps the view covered.
	 */
	protected boolean handleMotionEventMove(MotionEvent event) {
		if (mTouchMode == 1) {
			Matrix result = new Matrix(mSavedTouchMatrix);
			result.postTranslate(isZoomedInX() ? event.getX() - mTouchStartPoint.x : 0,
					isZoomedInY() ? event.getY() - mTouchStartPoint.y : 0);
			if (isZoomedInX()) {
				constrainEdgesX(result);
			}
			if (isZoomedInY()) {
				constrainEdgesY(result);
			}
			mTouchMatrix.set(result);
			applyCurrentMatrix();
		}
		return true;
	}

	/** The view's own bounds, from (0, 0). */
	protected RectF getBounds() {
		return new RectF(0, 0, getWidth(), getHeight());
	}

	/**
	 * A new rect of the bitmap's size in density-scaled pixels, as drawn by its BitmapDrawable.
	 * Empty without a bitmap.
	 */
	protected RectF getBitmapBoundsDIP() {
		if (mBitmap == null) {
			return new RectF();
		}
		return new RectF(0, 0, mBitmap.getScaledWidth(getResources().getDisplayMetrics()),
				mBitmap.getScaledHeight(getResources().getDisplayMetrics()));
	}

	private RectF getMappedBitmapBounds(Matrix matrix) {
		RectF r = getBitmapBoundsDIP();
		matrix.mapRect(r);
		return r;
	}

	/** True while the shown image is wider than the view. */
	public boolean isZoomedInX() {
		return Math.round(getMappedBitmapBounds(mTouchMatrix).width()) > getWidth();
	}

	/** True while the shown image is taller than the view. */
	public boolean isZoomedInY() {
		return Math.round(getMappedBitmapBounds(mTouchMatrix).height()) > getHeight();
	}

	/** Translates the matrix so the image leaves no gap at the left or right of the view. */
	protected void constrainEdgesX(Matrix matrix) {
		RectF r = getMappedBitmapBounds(matrix);
		if (r.left > 0) {
			matrix.postTranslate(-r.left, 0);
		} else if (r.right < getWidth()) {
			matrix.postTranslate(getWidth() - r.right, 0);
		}
	}

	/** Translates the matrix so the image leaves no gap at the top or bottom of the view. */
	protected void constrainEdgesY(Matrix matrix) {
		RectF r = getMappedBitmapBounds(matrix);
		if (r.top > 0) {
			matrix.postTranslate(0, -r.top);
		} else if (r.bottom < getHeight()) {
			matrix.postTranslate(0, getHeight() - r.bottom);
		}
	}

	/**
	 * True when the image has reached any of the edges in the direction flags (EDGE_LEFT,
	 * EDGE_TOP, EDGE_RIGHT, EDGE_BOTTOM), i.e. it cannot be panned further that way.
	 */
	public boolean isScrolledToEdge(int direction) {
		RectF r = getMappedBitmapBounds(mTouchMatrix);
		return ((direction & EDGE_LEFT) != 0 && Math.round(r.left) >= 0)
				|| ((direction & EDGE_TOP) != 0 && Math.round(r.top) >= 0)
				|| ((direction & EDGE_RIGHT) != 0 && Math.round(r.right) <= getWidth())
				|| ((direction & EDGE_BOTTOM) != 0 && Math.round(r.bottom) <= getHeight());
	}

}
