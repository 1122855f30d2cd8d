package com.alralor.people.celebwatch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.alralor.people.celebwatch.R;
import com.alralor.sdk.util.Event;

/**
 * A list item that reports when it reaches or leaves the top of its container.
 * <p/>
 * Semantics
 * triggerEvents() -- triggers whether  list item is anchored or not
 * getAnchoredToTop() -- triggered when the list item is anchored to the top of list
 * getMovedFromTop() -- triggered when the list item is no longer anchored to the top of list.
 */
public class ScrollingTopAnchorListItem extends FrameLayout {

    private View m_containerView;
    private Event<Integer> m_anchoredToTop;
    private Event<Integer> m_movedFromTop;
    private int m_height;
    private int m_previousY;
    private View m_innerView;

    public ScrollingTopAnchorListItem(Context context) {
        super(context);
        initialize();
    }

    public ScrollingTopAnchorListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ScrollingTopAnchorListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        super.setBackgroundColor(getResources().getColor(R.color.people_yellow));
        // -1 means no position has been recorded yet. It is not above 0, so the first pass can
        // never fire anchored-to-top. If the item starts at or below the container top, the first
        // pass fires moved-from-top.
        m_previousY = -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("ScrollingTopAnchorListItem.onSizeChanged", "w = " + w + ", h = " + h + ", oldw = " + oldw + ", oldh = " + oldh);
        m_height = h;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The check runs each time a scroll is computed, so the events follow scrolling as it is
        // redrawn.
        triggerEvents();
    }

    public void triggerEvents() {
        int[] locations = new int[2];
        getLocationOnScreen(locations);
        int screenPos = locations[1];

        // Without a container no event fires and m_previousY keeps its last value.
        if (m_containerView != null) {

            m_containerView.getLocationOnScreen(locations);
            Log.d("ScrollingTopAnchorListItem.triggerEvents", String.format("Location in screen %d, parent %d, parentOffset %d", screenPos, locations[1], screenPos - locations[1]));
            // Offset of this item from the container's top. With the item at screen y 300 and the
            // container at 100 this is 200; at 90 it is -10.
            int currTop = screenPos - locations[1];

            // Events fire only when the offset crosses 0, so an item resting at the top does not
            // fire again.
            if ((m_previousY > 0) && (currTop <= 0)) {
                // a) if previous position > 0 , and now <= 0, trigger anchored to top
                getAnchoredToTop().trigger(this, currTop);
            } else if ((m_previousY <= 0) && (currTop >= 0) && (currTop != m_previousY)) {
                // b) if previous position <= 0, and now >= 0, trigger moved from top
                getMovedFromTop().trigger(this, currTop);
            }
            // Recorded after the check, so each crossing is reported once.
            m_previousY = currTop;
        }
    }

    public Event<Integer> getAnchoredToTop() {
        // Created on first use. triggerEvents goes through this getter, so triggering never sees
        // null.
        if (m_anchoredToTop == null) {
            m_anchoredToTop = new Event<Integer>();
        }
        return m_anchoredToTop;
    }

    public Event<Integer> getMovedFromTop() {
        if (m_movedFromTop == null) {
            m_movedFromTop = new Event<Integer>();
        }
        return m_movedFromTop;
    }

    public View getContainerView() {
        return m_containerView;
    }

    public void setContainerView(View aContainerView) {
        m_containerView = aContainerView;
    }

    public View getInnerView() {
        return m_innerView;
    }

    public void setInnerView(View aInnerView) {
        // Any previous child is dropped first. Passing null leaves the item empty.
        removeAllViews();
        requestLayout();
        m_innerView = aInnerView;
        if (m_innerView != null) {
            addView(m_innerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
