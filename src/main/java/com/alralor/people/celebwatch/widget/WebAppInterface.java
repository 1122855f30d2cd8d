package com.alralor.people.celebwatch.widget;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alralor.people.celebwatch.logic.utils.Log;

public class WebAppInterface {
    public static final String TAG = WebAppInterface.class.getCanonicalName();

    public static interface HostContext {
        public void registrationCancel();

        public void registrationComplete();
    }

    HostContext mContext;

    /**
     * Instantiate the interface and set the context
     */
    public WebAppInterface(Context c) {
        // Failing here means the casts in showMessage and the callbacks cannot fail later.
        if (!(c instanceof HostContext)) {
            throw new ClassCastException(c.toString()
                    + " must implement " +
                    HostContext.class.getCanonicalName());
        }
        mContext = (HostContext) c;
    }

    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    public void showMessage(String toast) {
        Toast.makeText((Context) mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by javascript when the registration is cancelled
     */
    @JavascriptInterface
    public void registrationCancel() {
        Log.d(TAG, "Registration Cancelled");
        // Script calls arrive off the UI thread, so the host callbacks run on that thread too.
        mContext.registrationCancel();
    }

    /**
     * Called by javascript on forms complete
     */
    @JavascriptInterface
    public void registrationComplete() {
        Log.d(TAG, "Registration Complete");
        mContext.registrationComplete();
    }

}
