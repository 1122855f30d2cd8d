// Stand-in for Facebook SDK 3: the login button. A tap opens the active Session for the read
// permissions set, then calls the OnClickListener the app set.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> mReadPermissions = new ArrayList<String>();
    private OnClickListener mListener;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens the session with no login screen, whereas the SDK button offers
                // to log out when the session is already open.
                Session.openActiveSession(getContext(), mReadPermissions);
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        mReadPermissions = new ArrayList<String>(Arrays.asList(permissions));
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
