/*
 * Binds each ResolveInfo item to a recycled or newly inflated row, filling the label and icon
 * views from the package manager.
 */
package com.alralor.people.celebwatch.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;

/**
 * Rows of the share chooser: each item is the ResolveInfo of an app that can share, shown with its
 * icon and label.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

    private final Activity mActivity;
    private final int mLayoutId;

    /**
     * Every item must be a ResolveInfo, since getView casts each one.
     */
    public ShareIntentListAdapter(Activity activity, int layoutId, Object[] items) {
        super(activity, layoutId, items);
        mActivity = activity;
        mLayoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // attachToRoot is false because the list adds the row to the parent itself.
        View row = convertView != null ? convertView : mActivity.getLayoutInflater().inflate(mLayoutId, parent, false);
        ResolveInfo info = (ResolveInfo) getItem(position);
        // The label and icon are loaded again on every bind, not cached.
        PackageManager pm = mActivity.getPackageManager();
        ((TextView) row.findViewById(R.id.share_label)).setText(info.loadLabel(pm));
        ((ImageView) row.findViewById(R.id.share_icon)).setImageDrawable(info.loadIcon(pm));
        return row;
    }
}
