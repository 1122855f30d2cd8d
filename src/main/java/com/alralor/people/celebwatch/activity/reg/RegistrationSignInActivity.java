/*
 * Runs subscriber sign-in: it collects a username and password, authenticates through
 * RegistrationService, then finds or creates the user's community profile before opening the
 * follow-options screen. The flow is a chain of two callbacks. AuthCallback stores the returned
 * token and subscriber details in the user preferences and starts the profile lookup.
 * FindProfileCallback then ends in onSignInSuccess or onSignInFailure. One ProgressDialog, driven
 * through setLoading, stays up across both network steps and only has its message changed between
 * them. A launch extra switches the layout to a free-trial-complete variant.
 */
package com.alralor.people.celebwatch.activity.reg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.activity.WebPageActivity;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.service.RegistrationService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.CommunityHelper;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.community.model.CommunityProfile;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.gcm.GCMIntentService;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.util.NetworkUtils;

import java.util.Calendar;

public class RegistrationSignInActivity extends RegistrationBaseActivity implements View.OnClickListener {

    private EditText mUsernameField;
    private EditText mPasswordField;
    private ImageButton mForgotPasswordButton;
    private Button mSignInButton;
    private Button mActivateButton;
    private ProgressDialog mProgressDialog;
    /**
     * Extra key tested in onCreate; only whether the key is present matters, not its value.
     */
    private String CAME_FROM_TRIAL_SIGN_UP = "cameFromTrialSignUp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_sign_in);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        TextView regAlreadySetup = (TextView) findViewById(R.id.registration_already_set_up);
        // Each caption lookup replaces the layout's built-in text only when getCaption returns
        // non-null, so a missing entry leaves the default text in place.
        DynamicCaptionContent alreadySetup = new DynamicCaptionContent("registration_already_set_up", sharedPrefs);
        String newCaption = alreadySetup.getCaption();
        if (newCaption != null) {
            regAlreadySetup.setText(newCaption);
        }

        TextView regNoAccount = (TextView) findViewById(R.id.registration_dont_have_account);
        DynamicCaptionContent dontHaveAccount = new DynamicCaptionContent("registration_dont_have_account", sharedPrefs);
        newCaption = dontHaveAccount.getCaption();
        if (newCaption != null) {
            regNoAccount.setText(newCaption);
        }

        mForgotPasswordButton = (ImageButton)findViewById(R.id.btn_forgot_password);
        mForgotPasswordButton.setOnClickListener(this);

        mSignInButton = (Button)findViewById(R.id.btn_sign_in);
        mSignInButton.setOnClickListener(this);

        mProgressDialog = new ProgressDialog(this);

        mUsernameField = (EditText)findViewById(R.id.email_field);
        mPasswordField = (EditText)findViewById(R.id.password_field);

        // Set up field traversal
        mUsernameField.setNextFocusDownId(mPasswordField.getId());
        // The focus order username, password, sign-in button matches the Enter-key handling in
        // onKeyDown.
        mPasswordField.setNextFocusDownId(mSignInButton.getId());

        mPasswordField.setImeOptions(EditorInfo.IME_ACTION_GO);
        mPasswordField.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // The listener returns true for every action, so it consumes them all. Only
                    // the GO action set above triggers sign-in, through the button's click path,
                    // so the keyboard is hidden and the same validation runs.
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        mSignInButton.performClick();
                    }

                    return true;
                }
            });

        mActivateButton = (Button)findViewById(R.id.btn_activate);
        mActivateButton.setOnClickListener(this);

        TrackingHelper.trackRegistrationSubscriberView(this);

        //Customize the Sign in page for trial users if they came from the Free Trial Sign Up activity.
        Intent callerIntent = this.getIntent();
        Bundle intentExtras = callerIntent.getExtras();
        // getExtras can return null when the caller added no extras, so that is checked before
        // containsKey.
        if (intentExtras != null && intentExtras.containsKey(CAME_FROM_TRIAL_SIGN_UP)){
            TextView freeTrialCompleteTitle = (TextView) findViewById(R.id.free_trial_complete_title);
            freeTrialCompleteTitle.setVisibility(View.VISIBLE);

            DynamicCaptionContent freeTrialTitleCaption = new DynamicCaptionContent("free_trial_complete_title", sharedPrefs);
            newCaption = freeTrialTitleCaption.getCaption();
            if (newCaption != null){
                freeTrialCompleteTitle.setText(newCaption);
            }

            TextView freeTrialCompleteMessage = (TextView) findViewById(R.id.free_trial_complete_message);
            freeTrialCompleteMessage.setVisibility(View.VISIBLE);

            DynamicCaptionContent freeTrialMessageCaption = new DynamicCaptionContent("free_trial_complete_message", sharedPrefs);
            newCaption = freeTrialMessageCaption.getCaption();
            if (newCaption != null){
                freeTrialCompleteMessage.setText(newCaption);
            }

            // In trial mode the subscriber prompts, the separator image and the activate button
            // are hidden, leaving the completion title and message above the sign-in form.
            regAlreadySetup.setVisibility(View.GONE);
            ImageView hrImage = (ImageView) findViewById(R.id.img_or_seperator);
            hrImage.setVisibility(View.GONE);
            regNoAccount.setVisibility(View.GONE);
            mActivateButton.setVisibility(View.GONE);

            TextView mustBeSubscriber = (TextView) findViewById(R.id.reg_must_be_subscriber);
            mustBeSubscriber.setVisibility(View.GONE);
        }
    }

    /**
     * The offline check runs before field validation, so an offline user with blank fields sees
     * the offline error.
     */
    protected void signIn(){

        if (!NetworkUtils.isNetworkReachable(this)) {
            ErrorHelper.showOfflineError(this);
        } else if(mUsernameField.getText().toString().trim().equalsIgnoreCase("") || mPasswordField.getText().toString().trim().equalsIgnoreCase("")) {
            ErrorHelper.show(this, "Sign In Error", "Please fill in all required fields");
        } else {

            mProgressDialog.setMessage(getResources().getString(R.string.sign_in_progress));
            setLoading(true);
            RegistrationService registrationService = new RegistrationService();
            // The username is sent trimmed but the password is sent as typed, so leading or
            // trailing spaces in the password reach the service. The dialog shown just above stays
            // up until a callback ends the chain.
            registrationService.signIn(mUsernameField.getText().toString().trim(), mPasswordField.getText().toString(), new AuthCallback());
        }
    }

    /**
     * Reached only from FindProfileCallback, after AuthCallback has filled the user preferences,
     * so the tracker reads the values just stored.
     */
    protected void onSignInSuccess() {
        Log.d("RegistrationSignInActivity.onSignInSuccess", "");

        setLoading(false);

        // track Lucie success event
        TrackingHelper.getStateTracker().setLucieSubsciberType(ServiceFactory.getUserPreferences().getLucieSubscriberType());
        TrackingHelper.getStateTracker().setLucieSubscriberId(ServiceFactory.getUserPreferences().getLucieSubscriberId());
        gotoFollowOptions();

    }

    /**
     * Shared end point for every failure in the chain: an auth error, a null token, or a profile
     * lookup error. The error's object is cast to Throwable for the log, and the dialog is
     * dismissed before the error is shown.
     */
    protected void onSignInFailure(Task.Error error, String title) {
        String message = error.getMessage();
        if (message != null) {
            Log.e("RegistrationSignInActivity.onSignInFailure", message, (Throwable)error.getObject());
        }

        setLoading(false);
        ErrorHelper.show(this, title, error.getUserMessage());

        // track Lucie failure event
        TrackingHelper.getStateTracker().setLucieSubsciberType(null);
        TrackingHelper.getStateTracker().setLucieSubscriberId(null);
    }

    protected void gotoFollowOptions() {
        Log.d("RegistrationSignInActivity.gotoFollowOptions", "");
        Intent intent = new Intent(this, RegistrationFollowActivity.class);
        startActivity(intent);
    }

    public void gotoForgotPassword() {
        Intent intent = new Intent(this, RegistrationForgotPasswordActivity.class);
        startActivity(intent);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Progress Indicator

    public boolean isLoading() {
        return mProgressDialog.isShowing();
    }

    /**
     * Both branches test the dialog's current state, so repeated calls with the same value do
     * nothing.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading && !mProgressDialog.isShowing()) {
            mProgressDialog.show();

        }
        else if (!isLoading && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        setLoading(false);
        super.onDestroy();
    }

    /**
     * Enter on the username moves focus to the password, and Enter on the password submits. Any
     * other key, or Enter with focus elsewhere, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                if (mUsernameField.hasFocus()) {
                    mPasswordField.requestFocus();
                    handled = true;
                } else if (mPasswordField.hasFocus()) {
                    mSignInButton.performClick();
                    handled = true;
                }
                break;
        }

        return handled || super.onKeyDown(keyCode, event);
    }

    // /////////////////////////////////////////////////////////////////////////
    // ACTION HANDLING

    @Override
    public void onClick(View view){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden on every click, including the forgot-password and activate
        // buttons, before dispatching.
        imm.hideSoftInputFromWindow(mPasswordField.getWindowToken(), 0);

        if (view.equals(mSignInButton)) {
            signIn();
        }
        else if (view.equals(mForgotPasswordButton)) {
            gotoForgotPassword();
        }
        else if (view.equals(mActivateButton)) {
            gotoActivateScreen();
        }
    }

    /**
     * Uses the same offline guard and explicit WebPageActivity intent as the subscribe flow, with
     * the activation URL instead.
     */
    private void gotoActivateScreen() {

        if (!NetworkUtils.isNetworkReachable(this)) {
            ErrorHelper.showOfflineError(this);
        } else {
            String activateUrl = getResources().getString(R.string.reg_activate_url);
            Intent activateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activateUrl), this,
                    WebPageActivity.class);
            startActivity(activateIntent);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // CALLBACK IMPLEMENTATIONS

    private class AuthCallback extends Task.Callback<AuthToken> {

        @Override
        public void onTaskProgress(Integer progress) { }

        @Override
        public void onTaskSuccess(AuthToken authToken) {

            // A null token is treated as a subscription problem rather than a sign-in error, and
            // is reported with its own title and message.
            if (authToken != null) {
                IUserPreferences userPreferences = ServiceFactory.getUserPreferences();

                userPreferences.setLucieToken(authToken.getToken());
                userPreferences.setCommunityId(authToken.getCommunityId());
                userPreferences.setLucieSubscriberId(authToken.getLucieSubscriber().getSubscriberId());
                userPreferences.setLucieSubscriberType(authToken.getLucieSubscriber().getSubscriberType());

                // set next time to check authentication
                long nextAuth = Calendar.getInstance().getTimeInMillis() + authToken.getNextAuthCheckInSeconds() * 1000L;
                userPreferences.setNextAuthDateMillis(nextAuth);

                // add lucie id to the GCM echo channel
                GCMIntentService.GCMBinder binder = CelebrityTrackerApplication.getInstance().getGCMBinder();
                // When no GCM binder is available, the echo channel is not updated and sign-in
                // continues.
                if (binder != null) {
                    binder.updateEchoWithLucieId(authToken.getCommunityId());
                }

                // The dialog message is changed through runOnUiThread and skipped if the activity
                // is finishing. The dialog stays showing because a second network step follows.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!RegistrationSignInActivity.this.isFinishing()) {
                            mProgressDialog.setMessage(getResources().getString(R.string.community_sign_in_progress));
                        }
                    }
                });

                // Store the lucie token so it can be used in future API calls
                ServiceFactory.getUserPreferences().setLucieToken(authToken.getToken());

                // find community profile
                CommunityService communityService = ServiceFactory.getCommunityService();
                String username = mUsernameField.getText().toString().trim();

                // The profile key is the first 11 characters of the SHA hash of the trimmed
                // username, so the same username always yields the same key. The plain username is
                // passed alongside it.
                communityService.findOrCreateProfile(
                    CommunityHelper.getSHAHash(username).substring(0, 11),
                    username,
                    new FindProfileCallback());

            } else {
                // Builds an error from the subscription message so the shared failure path can
                // report it under the subscription title.
                Task.Error error = new Task.Error(0, getString(R.string.subsrciption_error_message));
                onSignInFailure(error, getString(R.string.subscription_error_title));
            }
        }

        @Override
        public void onTaskFailure(Task.Error error, boolean isCanceled) {

            // Whatever the service reported, the user sees the generic sign-in message; the
            // original message is still logged by onSignInFailure.
            error.setUserMessage(getString(R.string.sign_in_error_message));
            onSignInFailure(error, getString(R.string.sign_in_error));

        }

    }

    // /////////////////////////////////////////////////////////////////////////

    private class FindProfileCallback extends Task.Callback<CommunityProfile> {

        @Override
        public void onTaskProgress(Integer progress) { }

        /**
         * The profile is only logged; reaching this callback is what counts as success.
         */
        @Override
        public void onTaskSuccess(CommunityProfile profile) {
            Log.d("RegistrationSignInActivity$FindProfileCallback",
                            String.format("find profile success: %s", profile));
            onSignInSuccess();
        }

        @Override
        public void onTaskFailure(Task.Error error, boolean isCanceled) {
            Log.d("RegistrationSignInActivity$FindProfileCallback",
                            String.format("find profile failed: %s", error));
            // Profile failures keep the error's own user message and use a fixed title.
            onSignInFailure(error, "Sign In Error");
        }
    }

}
