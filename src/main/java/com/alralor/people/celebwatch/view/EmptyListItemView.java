package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The row a timeline shows when it has no items.
 */
public class EmptyListItemView extends TextView {

    public EmptyListItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setText("Nothing to show yet");
    }
}
