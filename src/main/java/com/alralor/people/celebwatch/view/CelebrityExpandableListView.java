package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.alralor.people.celebwatch.adapter.CelebrityListAdapter;

/**
 * The celebrity list of Edit My Feed: an expandable list whose current group header stays pinned
 * at the top (pushed up and faded by the next group's header), and which can measure its rows to
 * know how far it has scrolled.
 */
public class CelebrityExpandableListView extends ExpandableListView {

    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;

    private int[] mItemOffsetY;
    private boolean mScrollIsComputed;

    public CelebrityExpandableListView(Context context) {
        super(context);
    }

    public CelebrityExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CelebrityExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Shows the header of the group the given flat position belongs to. When the next group's
     * header reaches the pinned one, the pinned header moves up and fades with it.
     */
    public void configureHeaderView(int position) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (mHeaderView == null || !(adapter instanceof CelebrityListAdapter) || getChildCount() == 0) {
            mHeaderVisible = false;
            return;
        }
        int group = getPackedPositionGroup(getExpandableListPosition(position));
        if (group < 0) {
            mHeaderVisible = false;
            return;
        }
        int y = 0;
        int alpha = 255;
        int nextGroupPosition = getFlatListPosition(getPackedPositionForGroup(group + 1));
        if (nextGroupPosition == position + 1) {
            int bottom = getChildAt(0).getBottom();
            if (bottom < mHeaderHeight) {
                y = bottom - mHeaderHeight;
                alpha = 255 * (mHeaderHeight + y) / mHeaderHeight;
            }
        }
        ((CelebrityListAdapter) adapter).configurePinnedHeader(mHeaderView, group, alpha);
        if (mHeaderView.getTop() != y) {
            mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
        }
        mHeaderVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /**
     * Measures every row once to know each one's distance from the top of the list.
     */
    public void computeScrollY() {
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        mItemOffsetY = new int[count];
        int height = 0;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, this);
            view.measure(widthSpec, heightSpec);
            mItemOffsetY[i] = height;
            height += view.getMeasuredHeight();
        }
        mScrollIsComputed = true;
    }

    public boolean scrollYIsComputed() {
        return mScrollIsComputed;
    }

    /** How far the list has scrolled, in pixels, from the offsets computeScrollY measured. */
    public int getComputedScrollY() {
        int position = getFirstVisiblePosition();
        View first = getChildAt(0);
        if (first == null || position >= mItemOffsetY.length) {
            return 0;
        }
        return mItemOffsetY[position] - first.getTop();
    }
}
