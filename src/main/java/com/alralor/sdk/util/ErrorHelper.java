package com.alralor.sdk.util;

import android.app.AlertDialog;
import android.content.Context;

public class ErrorHelper {

    /**
     * Shows an alert with the given title and message and a single OK button.
     */
    public static void show(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
