package com.alralor.people.celebwatch.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alralor.sdk.concurrent.Task;

/**
 * Shows errors to the user as plain alert dialogs with a single OK button.
 */
public class ErrorHelper {

    public static void showOfflineError(Context context) {
        show(context, "No Connection", "No network connection. Please check your connection and try again.");
    }

    /**
     * Shows the error's user message (its message when no user message was set).
     */
    public static void show(Context context, Task.Error error) {
        show(context, "Error", error.getUserMessage());
    }

    public static void show(Context context, String title, String message) {
        show(context, title, message, 0, null);
    }

    public static void show(Context context, String title, int messageResId) {
        show(context, title, context.getString(messageResId));
    }

    /**
     * iconResId 0 shows no icon; okListener, which may be null, is called when OK is pressed.
     */
    public static void show(Context context, String title, String message, int iconResId,
            DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setIcon(iconResId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }
}
