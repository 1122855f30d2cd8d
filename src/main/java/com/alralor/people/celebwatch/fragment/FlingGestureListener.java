/*
 * Turns flings reported by a GestureDetector into left or right callbacks on an OnFlingListener,
 * naming the view given to the constructor. The constructor reads the screen's scaled touch slop
 * and minimum fling velocity once, and onFling tests each fling against them, calling whichever
 * listener the setter last stored and doing nothing while it is null.
 */
package com.alralor.people.celebwatch.fragment;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alralor.people.celebwatch.activity.OnFlingListener;

/**
 * Gesture listener that reports horizontal flings on a view as left or right flings.
 *
 */
public class FlingGestureListener extends
		GestureDetector.SimpleOnGestureListener {

	private final float m_scaledTouchSlop, m_scaledMinimumFlingVelocity;

	private Context m_context;
	private View m_view;
	private OnFlingListener m_onFlingListener;

	FlingGestureListener(Context context, View aView) {

		ViewConfiguration vc = ViewConfiguration.get(context);
		m_scaledMinimumFlingVelocity = vc.getScaledMinimumFlingVelocity();
		m_scaledTouchSlop = vc.getScaledTouchSlop();
		m_context = context;
		m_view = aView;
	}

	public OnFlingListener getOnFlingListener() {
		return m_onFlingListener;
	}

	public void setOnFlingListener(OnFlingListener aOnFlingListener) {
		m_onFlingListener = aOnFlingListener;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {

		try {
			float dY = (float) Math.abs(event1.getY() - event2.getY());
			// dX keeps its sign: down at x=300 and up at x=100 gives dX=200, a leftward move,
			// while dY and velX are absolute values.
			float dX = (float) (event1.getX() - event2.getX());
			float velX = (float) Math.abs(velocityX);
			Log.d("FlingGestureListener", String.format(
					"dX=%f\ndY=%f\nvelX=%f\nscaledTouchSlop=%f\nminVel=%f", dX,
					dY, velX, m_scaledTouchSlop, m_scaledMinimumFlingVelocity));
			// Vertical drift past the slop rules out both directions; otherwise a fling counts
			// only when it travels past the slop and beats the minimum velocity.
			if ((dY > m_scaledTouchSlop)) {
				// too much vertical movement, not a horizontal fling
			} else // if the x distance and velocity are big enough..
			if (dX > m_scaledTouchSlop
					&& velX > m_scaledMinimumFlingVelocity) {
				// left

				if (m_onFlingListener != null) {
					m_onFlingListener.onFling(m_view, OnFlingListener.FlingDirection.Left);
				}

			} else if ((event2.getX() - event1.getX()) > m_scaledTouchSlop
					&& (velX) > m_scaledMinimumFlingVelocity) {
				// right

				if (m_onFlingListener != null) {
					m_onFlingListener.onFling(m_view, OnFlingListener.FlingDirection.Right);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
