/*
 * Adds two-finger pinch zoom and edge-aware dragging to ExtendedImageView. onTouchEvent feeds each
 * event to the gesture detector, fires the first-touch callback once, then dispatches by action
 * type. Pointer-down saves the current matrix and pivot and enters zoom mode. Each later move
 * rebuilds mTouchMatrix from the saved matrix, either scaled by the ratio of finger spacings or
 * translated by the distance from the touch start, and then applies it. Drags past an image edge
 * can be handed to the listener, and the zoom level decides whether the parent may intercept
 * touches.
 */
package com.alralor.people.celebwatch.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MultiTouchExtendedImageView extends ExtendedImageView {

	/**
	 * Minimum finger spacing in pixels for a pinch; closer fingers neither enter zoom mode nor
	 * change the scale.
	 */
	private static final float MULTI_TOUCH_THRESHOLD = 10f;
	/**
	 * Upper bound for the horizontal scale of the zoomed matrix; a pinch past it is pulled back to
	 * exactly this scale.
	 */
	public static final float MAX_PINCH_ZOOM_SCALE = 1.0f;
	private boolean m_fakeDragging;
	private PointF mTouchMidPoint = new PointF();
	/**
	 * Finger spacing at pointer-down, used as the denominator of each scale ratio during the
	 * pinch.
	 */
	private float mOldTouchDist = 1.0f;

	public MultiTouchExtendedImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultiTouchExtendedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50;
	 * without multitouch it is 0, which stays under the threshold.
	 */
	private float getTouchSpacing(MotionEvent event) {
		if (!multitouchSupported()) {
			return 0;
		} else {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);

			return FloatMath.sqrt(x * x + y * y);
		}
	}

	private PointF getTouchMidPoint(MotionEvent event) {
		if (!multitouchSupported()) {
			return null;
		}
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);

		return new PointF(x / 2, y / 2);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap != null) {
			mGestureDetector.onTouchEvent(event);
			// mFirstLayout serves as a first-touch flag here, so onFirstTouch runs only for the
			// first event after it is set.
			if (mFirstLayout) {
				if (mListener != null)
					mListener.onFirstTouch(this);
				mFirstLayout = false;
			}
			if (mIsInteractionEnabled) {
				onTouchPostEclair(this, event);
			}
		}
		// Always returning true keeps this view as the target for the rest of the gesture,
		// including moves and the final up.
		return true;
	}
	
	private boolean onTouchPostEclair(View v, MotionEvent event) {
		boolean isEventHandled = false;
		// Masking strips the pointer index bits carried by pointer-down and pointer-up for extra
		// fingers; unlisted actions such as cancel leave the result false.
		final int eventType = event.getAction() & MotionEvent.ACTION_MASK;
		switch (eventType) {
		case MotionEvent.ACTION_DOWN:
			isEventHandled = handleMotionEventDown(event);
			break;
		case MotionEvent.ACTION_UP:
			isEventHandled = handleMotionEventUp(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			isEventHandled = handleMotionEventPointerDown(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			isEventHandled = handleMotionEventPointerUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			isEventHandled = handleMotionEventMove(event);
			break;
		
		}

		return isEventHandled;
	}
	
	protected boolean handleMotionEventPointerDown(MotionEvent event) {
		Log.d(MultiTouchExtendedImageView.class.getSimpleName()+".handleMotionEventPointerDown", String.format("event = %s", event));
		mOldTouchDist = getTouchSpacing(event);
		// Fingers closer than the threshold leave the mode as it was, so the following moves keep
		// dragging or do nothing.
		if (mOldTouchDist > MULTI_TOUCH_THRESHOLD) {
			// Each pinch starts from this snapshot, so scales are measured against pointer-down
			// rather than compounded over move events.
			mSavedTouchMatrix.set(mTouchMatrix);
			mTouchMidPoint = getTouchMidPoint(event);
			// zoom mode
			mTouchMode = 2;
		}
		applyCurrentMatrix();
		// A second finger means the gesture is no longer a tap, so any pending single-tap action
		// is dropped.
		cancelSingleTouchInvocation();
		return true;
	}

	protected boolean handleMotionEventPointerUp(MotionEvent event) {
		Log.d(MultiTouchExtendedImageView.class.getSimpleName()+".handleMotionEventPointerUp", String.format("event = %s", event));
		return handleMotionEventUp(event);
	}
	
	@Override
	protected boolean handleMotionEventMove(MotionEvent event) {
		boolean handled = true;
		// 1 = drag mode, 2 = zoom mode
		if (mTouchMode == 1) {
			handled = handleMotionEventDrag(event);
		} else if (mTouchMode == 2) {
			handled = handleMotionEventZoom(event);
		}
		return handled;
	}
	

	protected boolean handleMotionEventZoom(MotionEvent event) {
		cancelSingleTouchInvocation();
		float newDist = getTouchSpacing(event);
		// Fingers 100 px apart at pointer-down and 150 px now give a factor of 1.5, applied around
		// the saved pivot.
		float scale = newDist / mOldTouchDist;
		
		if (newDist > MULTI_TOUCH_THRESHOLD) {
			Matrix scaledMatrix = new Matrix(mSavedTouchMatrix);
			scaledMatrix.postScale(scale, scale, mTouchMidPoint.x,
					mTouchMidPoint.y);
			float[] vals = new float[9];
				scaledMatrix.getValues(vals);
				// below the default scale the view pager must not scroll; at or above the default scale it may again
				if (vals[Matrix.MSCALE_X] < mDefaultScale)
				{
					Log.i(MultiTouchExtendedImageView.class.getSimpleName()+".handleMotionEventDrag", "Disabling  View Pager to Scroll due to ZOOMED In.");
					this.getParent().requestDisallowInterceptTouchEvent(true);
				} else if (vals[Matrix.MSCALE_X] >= mDefaultScale) {
					Log.i(MultiTouchExtendedImageView.class.getSimpleName()+".handleMotionEventDrag", "Enabling View Pager to Scroll due to default zoom.");
					this.getParent().requestDisallowInterceptTouchEvent(false);
				}

				boolean zoomedOverMax = vals[Matrix.MSCALE_X] > MAX_PINCH_ZOOM_SCALE;
				Log.d(MultiTouchExtendedImageView.class.getSimpleName()+".handleMotionEventZoom", String.format("Zooming with scale = %f and midpoint = (%f, %f), Final Scale = %f, defaultScale = %f", scale, mTouchMidPoint.x, mTouchMidPoint.y, vals[Matrix.MSCALE_X], mDefaultScale));
				// beyond the max scale, recompute the scale from the saved matrix

				if (zoomedOverMax) {
					float[] v_i = new float[9];

					float[] v_f = new float[9];

					float[] v_t = new float[9];
					mSavedTouchMatrix.getValues(v_i);
					v_f[Matrix.MSCALE_X] = 1;
					v_f[Matrix.MSKEW_X] = 0;
					v_f[Matrix.MTRANS_X] = 0;
					v_f[Matrix.MSKEW_Y] = 0;
					v_f[Matrix.MSCALE_Y] = 1;
					v_f[Matrix.MTRANS_Y] = 0;
					v_f[Matrix.MPERSP_0] = 0;
					v_f[Matrix.MPERSP_1] = 0;
					v_f[Matrix.MPERSP_2] = 1;
					
					v_t[Matrix.MSCALE_X] = 0;
					v_t[Matrix.MSKEW_X] = 0;
					v_t[Matrix.MTRANS_X] = mTouchMidPoint.x;
					v_t[Matrix.MSKEW_Y] = 0;
					v_t[Matrix.MSCALE_Y] = 0;
					v_t[Matrix.MTRANS_Y] = mTouchMidPoint.y;
					v_t[Matrix.MPERSP_0] = 0;
					v_t[Matrix.MPERSP_1] = 0;
					v_t[Matrix.MPERSP_2] = 1;
					// The translation matrix holds zero in its skew-y and first perspective slots,
					// so this reduces to 1 divided by the saved horizontal scale. For a saved
					// scale of 0.5 the post-scale is 2, landing the result at exactly 1.0 with the
					// finger midpoint held fixed; syt does the same vertically.
					float sxt = (v_f[Matrix.MSCALE_X] - (v_i[Matrix.MSKEW_X] * v_t[Matrix.MSKEW_Y] + v_i[Matrix.MTRANS_X] * v_t[Matrix.MPERSP_0])) / v_i[Matrix.MSCALE_X];
					float syt = (v_f[Matrix.MSCALE_Y] - (v_i[Matrix.MSKEW_Y] * v_t[Matrix.MSKEW_X] + v_i[Matrix.MTRANS_Y] * v_t[Matrix.MPERSP_1])) / v_i[Matrix.MSCALE_Y];
					scaledMatrix.set(mSavedTouchMatrix);
					
						Matrix transformScale = new Matrix();
						
						transformScale.setValues(v_t);
						Log.d(MultiTouchExtendedImageView.class.getSimpleName()+".handleMotionEventZoom", String.format(" Beyond MX Zoom updating scale to = %f and midpoint = (%f, %f)", sxt, mTouchMidPoint.x, mTouchMidPoint.y));
						scaledMatrix.postScale(sxt, syt, mTouchMidPoint.x, mTouchMidPoint.y);
				}
				mTouchMatrix.set(scaledMatrix);
		}
		applyCurrentMatrix();
		return true;
	}
	
	
	protected boolean handleMotionEventDrag(MotionEvent event) {
		// Starting from the saved matrix makes the delta the total movement since the touch began,
		// not since the last move.
		mTouchMatrix.set(mSavedTouchMatrix);
		float deltaX = event.getX() - mTouchStartPoint.x;
		float deltaY = event.getY() - mTouchStartPoint.y;
		Log.d(MultiTouchExtendedImageView.class.getSimpleName()+".handleMotionEventDrag", String.format("delta( %f, %f)", deltaX, deltaY));

		Matrix result = new Matrix(mTouchMatrix);
		result.postTranslate(deltaX, deltaY);
		RectF imageBounds = getBounds();
		RectF r = getBitmapBoundsDIP();
		result.mapRect(r);
		float[] tmpVals = new float[9];
		result.getValues(tmpVals);

		/**
		 * let the listener take over drags past an edge (4 = right, 1 = left)
		 */
		if (mListener != null) {
			// Zoomed in, an edge is reached once the image's right side comes inside the view
			// width (edge 4) or its left side passes 0 (edge 1). Unzoomed, any sideways shift of
			// the image out of the view counts instead.
			if (isZoomedInX()) {
				if (r.right < imageBounds.right - imageBounds.left
						&& mListener.onDragReachedEdge(this, 4)) {

					cancelSingleTouchInvocation();
					// A listener that accepts the edge leaves mTouchMatrix at the saved matrix
					// without applying it, so the image stays where the drag began.
					return true;
				} else if (r.left > 0
						&& mListener.onDragReachedEdge(this, 1)) {

					cancelSingleTouchInvocation();
					return true;
				}
			} else {
				if (r.left < -0
						&& mListener.onDragReachedEdge(this, 4)) {

					cancelSingleTouchInvocation();
					return true;
				} else if (r.right > imageBounds.right + 0
						&& mListener.onDragReachedEdge(this, 1)) {

					cancelSingleTouchInvocation();
					return true;
				}
			}
		}

		if (isZoomedInX()) {
			constrainEdgesX(result);
		} else {
			float[] v = new float[9];
			result.getValues(v);
			// An image not zoomed horizontally cannot slide sideways, so its x translation is
			// forced to 0; the y branch below does the same vertically.
			v[Matrix.MTRANS_X] = 0;
			result.setValues(v);
		}
		if (isZoomedInY()) {
			constrainEdgesY(result);
		} else {
			float[] v = new float[9];
			result.getValues(v);
			v[Matrix.MTRANS_Y] = 0;
			result.setValues(v);
		}

		mTouchMatrix.set(result);

		applyCurrentMatrix();
		return true;
	}

	/**
	 * Reports whether a horizontal move of aDx would still scroll the image inside itself; aX and
	 * aY are not read, and an unzoomed image gives false.
	 */
	public boolean canScroll(int aDx, int aX, int aY) {
		Matrix result = new Matrix(mTouchMatrix);
		result.postTranslate(aDx, 0);
		RectF imageBounds = getBounds();

		RectF r = getBitmapBoundsDIP();
		result.mapRect(r);
		// the image only scrolls itself while zoomed in and not moved past an edge
		
		boolean canScroll = false;
		if (isZoomedInX()) {
			// With the right edge already inside the view and aDx <= 0, or the left edge inside
			// and aDx >= 0, the image is at its limit, and false lets the pager take over.
			if (r.right < imageBounds.right - imageBounds.left && aDx <= 0) {
				Log.i(MultiTouchExtendedImageView.class.getSimpleName() + ".canScroll", "Allowing View Pager to Scroll Right.");
				canScroll = false;
			} else if (r.left > 0 && aDx >= 0) {
				Log.i(MultiTouchExtendedImageView.class.getSimpleName() + ".canScroll", "Allowing View Pager to Scroll Left.");
				canScroll = false;
			} else {
				Log.i(MultiTouchExtendedImageView.class.getSimpleName() + ".canScroll", "Disabling View Pager scroll.");
				canScroll = true;
			}
		}
		return canScroll;
	}
	private static final String TAG = MultiTouchExtendedImageView.class.getSimpleName();
}
