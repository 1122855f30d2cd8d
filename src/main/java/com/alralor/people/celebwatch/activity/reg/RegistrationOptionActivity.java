/*
 * Presents the registration choice screen and routes button taps. One button opens the subscriber
 * sign-in screen. Another opens the subscription web page inside the app's web view activity, but
 * only when the network is reachable. The activity is its own click listener, so every registered
 * button goes through the single onClick dispatch below.
 */
package com.alralor.people.celebwatch.activity.reg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.activity.WebPageActivity;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.sdk.util.NetworkUtils;

public class RegistrationOptionActivity extends RegistrationBaseActivity implements View.OnClickListener {

    private Button mUnlockButton;
    private Button mSubscribeButton;
    private Button mFreeTrialButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reg_options);

        mUnlockButton = (Button)findViewById(R.id.btn_unlock);
        mUnlockButton.setOnClickListener(this);

        mSubscribeButton = (Button)findViewById(R.id.btn_subscribe);
        mSubscribeButton.setOnClickListener(this);

        mFreeTrialButton = (Button)findViewById(R.id.btn_free_trial);
        mFreeTrialButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View view){

        // Buttons are matched against the fields set in onCreate; a tap on any other registered
        // view falls through both branches and does nothing.
        if (view.equals(mUnlockButton)) {
            gotoSignInScreen();
        }
        else if (view.equals(mSubscribeButton)) {
            gotoSubscribeNowScreen();
        }

    }

    private void gotoSubscribeNowScreen() {

        // Checked before building the intent so an offline user gets the shared offline error
        // instead of a web page that cannot load.
        if (!NetworkUtils.isNetworkReachable(this)) {
            ErrorHelper.showOfflineError(this);
        } else {
            String subscribeUrl = getResources().getString(R.string.reg_subscribe_url);

            // Naming the class makes the intent explicit, so the subscription URL opens in
            // WebPageActivity rather than in whichever app would handle ACTION_VIEW.
            Intent subscribeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscribeUrl), this,
                    WebPageActivity.class);
            startActivity(subscribeIntent);
        }
    }

    private void gotoSignInScreen() {

        Intent signInIntent = new Intent(this, RegistrationSignInActivity.class);
        startActivity(signInIntent);
    }

}
