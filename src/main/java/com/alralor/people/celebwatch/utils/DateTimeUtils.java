package com.alralor.people.celebwatch.utils;

import android.content.Context;

import com.alralor.people.celebwatch.logic.utils.DateUtils;

/**
 * Time labels for the feed; the formatting itself is DateUtils'.
 */
public class DateTimeUtils {
    private static final DateTimeUtils sInstance = new DateTimeUtils();

    private DateTimeUtils() {
    }

    public static DateTimeUtils getInstance(Context context) {
        return sInstance;
    }

    /**
     * The time since the given epoch milliseconds as DateUtils.getTimeStringSince gives it ("1h",
     * "45m", "30"); where that gives nothing (over 24 hours ago, under a second ago or in the
     * future) the time or date as DateUtils.getTimeString gives it.
     */
    public String getTimeDiffString(long time) {
        String diff = DateUtils.getTimeStringSince(time);
        return diff != null ? diff : DateUtils.getTimeString(time);
    }
}
