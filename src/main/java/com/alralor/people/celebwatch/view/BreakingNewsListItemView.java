/*
 * A timeline row built entirely in code, with a fixed red background, white text and 8dp padding
 * on all sides.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.alralor.people.celebwatch.model.BreakingNews;

/**
 * One breaking-news row of the timeline header: the headline and how long ago it arrived.
 */
public class BreakingNewsListItemView extends TextView {

    private final BreakingNews mBreakingNews;

    public BreakingNewsListItemView(Context context, BreakingNews breakingNews) {
        super(context);
        mBreakingNews = breakingNews;
        // Converts 8dp to pixels; for example, density 2.0 gives 16px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        setTextColor(Color.WHITE);
        // The elapsed time is computed once, when the row is constructed, and does not update
        // afterwards.
        setText("BREAKING: " + breakingNews.getHeadline() + " (" + breakingNews.getElapsedString(System.currentTimeMillis()) + ")");
    }

    public BreakingNews getBreakingNews() {
        return mBreakingNews;
    }
}
