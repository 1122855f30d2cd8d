/*
 * Holds one full-screen progress dialog in a static field shared by all callers.
 * showProgressDialog first dismisses any showing dialog. It then builds a translucent,
 * non-cancelable dialog whose content setViewMessage inflates, and removeProgressDialog dismisses
 * it and drops the reference. Every context passed in must be an Activity, since it is cast to
 * check whether it is finishing.
 */
package com.alralor.people.celebwatch.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;

public class ProgressView {
    private static Dialog progressDialog = null;

    public static void showProgressDialog(Context context, String message, boolean keyBackRointer) {
        removeProgressDialog();

        // Skipped when the Activity is finishing, so nothing is attached to a window that is going
        // away.
        if (!isCallerFinishing(context)) {
            progressDialog = new Dialog(context,
                    android.R.style.Theme_Translucent_NoTitleBar);

            setViewMessage(context, message);

            // Swallow the back and search keys while the dialog is shown
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean status;
                    // Returning true consumes the key, so back and search do nothing while the
                    // dialog is up; all other keys get normal handling.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_SEARCH:
                            status = true;
                            break;
                        default:
                            status = false;
                            break;
                    }
                    return status;
                }
            });

            // Together with the key listener, this stops the user from dismissing the dialog; only
            // removeProgressDialog closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();


        }
    }

    private static boolean isCallerFinishing(Context context) {
        return ((Activity) context).isFinishing();
    }

    /**
     * Only a dialog that is showing is dismissed and released. Exceptions from dismiss are
     * ignored, but the dialog is still released.
     */
    public static void removeProgressDialog() {
        try {
            if (isShowing() && progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            progressDialog = null;
        }
    }

    public static void setViewMessage(Context context, String message) {
        if (progressDialog != null && !isCallerFinishing(context)) {
            // Inflates a fresh layout on each call, replacing the dialog's whole content.
            View view = LayoutInflater.from(context).inflate(R.layout.progress_view_screen, null);
            progressDialog.setContentView(view);
            TextView textViewDialog = (TextView) view.findViewById(R.id.diatext);
            TextView loadingDetails = (TextView) view.findViewById(R.id.fixedtext);
            setViewText(loadingDetails, "JUST A MOMENT");
            // An empty message hides the message view; message must be non-null, since equals is
            // called on it. When the message view is null, the first branch runs and setViewText
            // ignores it.
            if (!message.equals("") || textViewDialog == null) {
                setViewText(textViewDialog, message);
            } else {
                textViewDialog.setVisibility(View.GONE);
            }
        }
    }

    public static boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static void setViewText(TextView aTextView, String aString) {
        if (aTextView != null) {

            // Forces visibility first, so a view hidden earlier by an empty message shows again.
            if (aTextView.getVisibility() != View.VISIBLE) {
                aTextView.setVisibility(View.VISIBLE);
            }

            aTextView.setText(aString);
        }
    }

    /**
     * Same as the String overload but takes a string resource ID, and unlike the rest of the class
     * it is an instance method.
     */
    public void setViewText(TextView aTextView, int aResource) {
        if (aTextView != null) {

            if (aTextView.getVisibility() != View.VISIBLE) {
                aTextView.setVisibility(View.VISIBLE);
            }

            aTextView.setText(aResource);
        }
    }
}
