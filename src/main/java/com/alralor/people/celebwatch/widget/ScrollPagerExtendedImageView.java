/*
 * Limits multi-touch dragging so the image moves itself only while zoomed in and not already at an
 * edge; other drags are reported unhandled.
 */
package com.alralor.people.celebwatch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ScrollPagerExtendedImageView extends MultiTouchExtendedImageView {

	private static String TAG = ScrollPagerExtendedImageView.class.getSimpleName();
	private static float DOUBLETAP_THRESHOLD = 2;
	
	@Override
	protected boolean handleMotionEventDrag(MotionEvent event) {
		// The argument 5 is passed as it stands; a true result skips the superclass drag and
		// leaves the matrix untouched.
		if (isScrolledToEdge(5)) {
			// not zoomed in or already at the edge, leave the drag unhandled
			Log.d(TAG + ".DRAG", "Scrolled to Edge. returning false." );
			return false;
		}
		
		boolean defaultHandleDrag = super.handleMotionEventDrag(event);
		Log.d(TAG + ".DRAG", String.format("not at Edge, returing %s", defaultHandleDrag) );
		return defaultHandleDrag;
	}

	public ScrollPagerExtendedImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollPagerExtendedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isScrolledToEdge(int direction) {
		// Not zoomed on either axis counts as already at the edge, so the drag override above
		// returns false for every unzoomed image.
		return this.isZoomedInX() || this.isZoomedInY() ? super.isScrolledToEdge(direction) : true;
	}

}
