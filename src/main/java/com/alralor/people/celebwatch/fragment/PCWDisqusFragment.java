/*
 * Shows Disqus comments from the DisqusFragment base class in a pull-to-refresh list.
 * setupListView builds that list, adds it to the main layout and hands back its inner ListView;
 * pulling down calls reloadData, which also shows the refresh spinner, and onCommentsLoaded hides
 * the spinner again once the base class reports the comments loaded.
 */
package com.alralor.people.celebwatch.fragment;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alralor.people.celebwatch.R;
import com.alralor.sdk.disqus.DisqusFragment;

public class PCWDisqusFragment extends DisqusFragment {

    /**
     * Created in setupListView; getListView, reloadData and onCommentsLoaded dereference it, so
     * they need setupListView to have run first.
     */
    PullToRefreshListView mPullToRefreshListView;

    @Override
    protected AbsListView setupListView(Context context, RelativeLayout mainLayout) {
        mPullToRefreshListView = new PullToRefreshListView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, 99999);
        mPullToRefreshListView.setLayoutParams(layoutParams);

        mPullToRefreshListView.setAdapter(getCommentsAdapter());
        mPullToRefreshListView.setFocusable(true);
        mPullToRefreshListView.setFocusableInTouchMode(true);
        mPullToRefreshListView.setBackgroundResource(R.color.grey_1);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadData();
            }
        });

        mainLayout.addView(mPullToRefreshListView);

        // The base class receives the wrapped ListView, not the pull-to-refresh wrapper, so it
        // works with a plain AbsListView.
        return mPullToRefreshListView.getRefreshableView();
    }

    @Override
    public void reloadData() {
        super.reloadData();

        mPullToRefreshListView.setRefreshing(true);
    }

    @Override public AbsListView getListView() {
        return mPullToRefreshListView.getRefreshableView();
    }

    @Override protected View getEmptyView() {
        View view = super.getEmptyView();
        // Only a TextView empty view gets the no-comments text; any other view is returned
        // unchanged.
        if(view instanceof TextView){
            ((TextView)view).setText(getActivity().getString(R.string.no_comments));
        }
        return view;
    }

    @Override
    protected void onCommentsLoaded() {
        super.onCommentsLoaded();

        mPullToRefreshListView.onRefreshComplete();
    }

}
