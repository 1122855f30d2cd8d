package com.alralor.people.celebwatch.activity;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Watches an activity's touch events for a rightward fling that starts at the left edge of the
 * screen and reports it to the listener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    /** How far from the left edge, in dp, a swipe may start. */
    private static final int EDGE_WIDTH_DP = 24;

    public interface SimpleGestureListener {
        void onLeftEdgeSwipe();
    }

    private final GestureDetector mDetector;
    private final SimpleGestureListener mListener;
    private final float mEdgeWidth;
    private final float mTouchSlop;
    private final float mMinimumFlingVelocity;

    public SimpleGestureFilter(Activity activity, SimpleGestureListener listener) {
        mListener = listener;
        mDetector = new GestureDetector(activity, this);
        ViewConfiguration vc = ViewConfiguration.get(activity);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinimumFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mEdgeWidth = EDGE_WIDTH_DP * activity.getResources().getDisplayMetrics().density;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (start == null || start.getX() > mEdgeWidth) {
            return false;
        }
        float dX = end.getX() - start.getX();
        float dY = Math.abs(end.getY() - start.getY());
        if (dX > mTouchSlop && dX > dY && velocityX > mMinimumFlingVelocity) {
            mListener.onLeftEdgeSwipe();
            return true;
        }
        return false;
    }
}
