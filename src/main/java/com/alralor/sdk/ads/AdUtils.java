package com.alralor.sdk.ads;

import android.content.Context;

import com.alralor.sdk.util.NetworkUtils;

/**
 * Helpers of the house ad views.
 */
public class AdUtils {

    public static boolean isOnline(Context context) {
        return NetworkUtils.isNetworkReachable(context);
    }
}
