/*
 * A list row that checks its vertical position inside a container view and fires events when its
 * top crosses a line one inner-view height above the container's bottom. computeScroll drives the
 * check. The row holds one inner view and measures as 1x1 until one is set.
 */
package com.alralor.people.celebwatch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.alralor.sdk.util.Event;

public class ScrollingBottomAnchorListItem extends FrameLayout {
	public static final int INNER_VIEW_HEIGHT_DIP = 56;
	private int m_height;
	private float m_innerViewHeight;
	private int m_previousY;
	private Event<Integer> m_anchoredToBottom;
	private Event<Integer> m_movedFromBottom;
	private View m_innerView;
	private View m_containerView;

	public ScrollingBottomAnchorListItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public ScrollingBottomAnchorListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ScrollingBottomAnchorListItem(Context context) {
		super(context);
		initialize();
	}

	private void initialize() {
		// MAX_VALUE makes the first observed position count as already below the line. A first y
		// under topY fires movedFromBottom, and a first y at or past it fires nothing.
		m_previousY = Integer.MAX_VALUE;
		// Converted once to pixels; at density 2, 56 dip becomes 112.
		m_innerViewHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INNER_VIEW_HEIGHT_DIP, getResources().getDisplayMetrics());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d("ScrollingBottomAnchorListItem.onSizeChanged", "w = " + w + ", h = " + h + ", oldw = "+ oldw + ", oldh = "+ oldh);
		m_height = h;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Position checks run whenever computeScroll does, with no separate scroll listener.
		triggerEvents();
	}

	public void triggerEvents() {
		if (m_containerView == null)
		{
			Log.w("ScrollingBottomAnchorListItem.triggerEvents", "Container view  not set");
		} else 
		{
			int[] locationOnScreen = new int[2];
			int y;
			getLocationOnScreen(locationOnScreen);
			y = locationOnScreen[1];
			m_containerView.getLocationOnScreen(locationOnScreen);
			y -= locationOnScreen[1];
			// Example: an 800-pixel container at density 2 gives topY 800 - 112 = 688. Moving from
			// y 650 to 700 fires anchoredToBottom with 700, and moving back to 650 fires
			// movedFromBottom with 650.
			int topY = m_containerView.getHeight() - (int) m_innerViewHeight;
			// Rows at or above the container's top, or with no parent, leave m_previousY unchanged
			// and fire nothing.
			if (y > 0) {
				if (getParent() != null) {
					if (m_previousY < topY && y >= topY) {
						getAnchoredToBottom().trigger(this, y);
					} else if (m_previousY >= topY && y < topY) {
						getMovedFromBottom().trigger(this, y);
					}
					m_previousY = y;
				}
			}
		}

	}

	public Event<Integer> getAnchoredToBottom() {
		if (m_anchoredToBottom == null) {
			m_anchoredToBottom = new Event<Integer>();
		}
		return m_anchoredToBottom;
	}

	public Event<Integer> getMovedFromBottom() {
		if (m_movedFromBottom == null) {
			m_movedFromBottom = new Event<Integer>();
		}
		return m_movedFromBottom;
	}

	public View getContainerView() {
		return m_containerView;
	}

	public void setContainerView(View aContainerView) {
		this.m_containerView = aContainerView;
	}

	public View getInnerView() {
		return m_innerView;
	}

	public void setInnerView(View aInnerView) {
		// Replacing the inner view clears every child, not only the previous inner view.
		if (m_innerView != null) {
			removeAllViews();
		}
		this.m_innerView = aInnerView;
		if (m_innerView != null) {
			// add it
			LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP;
			// The 4 dip top and bottom margins are converted to pixels for the current density.
			int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			params.setMargins(0, margin, 0, margin);
			
			addView(m_innerView, params);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure normally once an inner view is set, otherwise take up 1x1
		if (m_innerView != null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Without an inner view the row claims only 1x1 pixels, whatever the parent offers.
			setMeasuredDimension(1, 1);
		}
	}
}
