package com.alralor.people.celebwatch.widget;

/**
 * Edge values raised by MultiTouchExtendedImageView drags are 1 (left) and 4 (right). If
 * onDragReachedEdge returns true, the drag is consumed and the image is not moved.
 */
public interface ImageViewGestureListener {

	/**
	 * Called when user single taps on image
	 */
	boolean onSingleTap(ExtendedImageView aImageView);

	/**
	 * Called when user double taps on image
	 * 
	 * @param aImageView
	 */
	boolean onDoubleTap(ExtendedImageView aImageView);

	/**
	 * A check to see if the image view should scroll beyond its final edge
	 * 
	 * @param aEdge
	 */
	boolean shouldOverScroll(int aEdge);

	/**
	 * called when image view first receives an event interaction with user
	 * 
	 * @param aImageView
	 */
	void onFirstTouch(ExtendedImageView aImageView);

	/**
	 * called when a drag moves the image past one of its edges
	 * 
	 * @param aImageView
	 *            reference to image view
	 * @param aEdge
	 *            determines which edge is overscrolled
	 * @return true meaning code will not handle event
	 */
	boolean onDragReachedEdge(ExtendedImageView aImageView, int aEdge);

}
