/*
 * Lets a user request a password reset. The submit image calls submitForgotPassword, which checks
 * the network and the field, shows the progress dialog, and passes the trimmed text to
 * RegistrationService.resetPassword with a ResetPasswordCallback. That callback hides the dialog
 * and shows either the success dialog, whose button closes the screen, or an error through
 * ErrorHelper. The action bar title is restyled each time the activity resumes, and the menu
 * offers Up navigation and the terms of service.
 */
package com.alralor.people.celebwatch.activity.reg;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.service.RegistrationService;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.util.NetworkUtils;

public class RegistrationForgotPasswordActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Package-private views found in onCreate; the submit control is a plain ImageView used as a
     * button.
     */
    EditText      mUsernameField;
    ImageView      mSubmitButton;
    ProgressDialog mProgressDialog;

    // ///////////////////////////////////////////////
    //
    // LIFECYLE
    //
    // ///////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup content
        setContentView(R.layout.reg_forgot_password);
        mUsernameField = (EditText) findViewById(R.id.etEmail);
        mSubmitButton = (ImageView) findViewById(R.id.ivSubmit);
        mSubmitButton.setOnClickListener(this);

        // Setup progressdialog
        mProgressDialog = new ProgressDialog(this);
        // The message is set once here because this dialog only ever shows reset progress.
        mProgressDialog.setMessage(getResources().getString(R.string.reset_password_progress));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so the title styling is applied again whenever
        // the screen returns.
        setupActionbar();
    }

    private void setupActionbar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(true);
        
        // Looks up the platform action bar's title view by name; the styling below is skipped
        // when it does not exist.
        int resource = getResources().getIdentifier("action_bar_title", "id" , "android");
        final TextView txtTitle = ((TextView)this.findViewById(resource)); 
        // appcompat's action bar has no android:id/action_bar_title view to style.
        if (txtTitle != null) {
        txtTitle.setTextColor(getResources().getColor(android.R.color.white));
        txtTitle.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Verlag-Book.otf"));
        txtTitle.setTextSize(getResources().getInteger(R.integer.actionbar_title_font_size));
        txtTitle.setGravity(Gravity.CENTER_VERTICAL);
        txtTitle.setPadding(0, 0, 0, 7);
        }
        
        bar.setTitle("Forgot Password");
    }
    
    // ///////////////////////////////////////////////
    //
    // LOGIC
    //
    // ///////////////////////////////////////////////

    public void submitForgotPassword() {
        // The network check comes first, so an offline user sees the offline error even with an
        // empty field.
        if (!NetworkUtils.isNetworkReachable(this)) {
            ErrorHelper.showOfflineError(this);
        } else {
            // Trimming sends input such as "  name  " as "name", and input of only spaces counts
            // as empty.
            String username = mUsernameField.getText().toString().trim();
            if (username.length() == 0) {
                ErrorHelper.show(this, "Error", R.string.reset_password_email_missing_error);
            } else {
                // The dialog is shown before the request starts, and every path of
                // ResetPasswordCallback hides it again.
                setLoading(true);
                RegistrationService regService = new RegistrationService();
                regService.resetPassword(username, new ResetPasswordCallback());
            }
        }
    }

    public void showSuccessDialog() {
        ErrorHelper.show(this, 
                getString(R.string.reset_password_success_title),
                getString(R.string.reset_password_success_message),
                0,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onBackPressed is not overridden here, so it finishes this activity and
                        // returns to the previous screen.
                        onBackPressed();    // Close the activity
                    }

                });
    }

    public void showFailureDialog(Task.Error failureError) {
        ErrorHelper.show(this, failureError);
    }

    public class ResetPasswordCallback extends Task.Callback<Boolean> {

        @Override
        public void onTaskSuccess(Boolean ret) {
            setLoading(false);
            // A false result is treated as a failure without an error object, so ErrorHelper
            // receives null.
            if (ret) {
                showSuccessDialog();
            } else {
                showFailureDialog(null);
            }
        }

        @Override
        public void onTaskFailure(Task.Error failureError, boolean cancelled) {
            // Failed and cancelled requests take the same path; the cancelled flag is not
            // consulted.
            setLoading(false);
            showFailureDialog(failureError);
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }
    }

    // ///////////////////////////////////////////////
    //
    // CLICK LISTENERS
    //
    // ///////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Only the submit button registers this listener, so any click submits.
        submitForgotPassword();
    }

    // ///////////////////////////////////////////////
    //
    // MENUITEM
    //
    // ///////////////////////////////////////////////
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the Up arrow) behaves like Back, the info item opens the terms of service, and any
        // other item is left to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_info:
                NavigationUtils.startTermsOfServiceActivity(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing dialog, for example when the screen closes while a reset is
        // pending, before the activity is destroyed.
        setLoading(false);
        super.onDestroy();
    }

    // ///////////////////////////////////////////////
    //
    // UTILITY
    //
    // ///////////////////////////////////////////////

    public boolean isLoading() {
        // Loading state is read from the dialog itself, so it always matches what setLoading last
        // did.
        return mProgressDialog.isShowing();
    }

    public void setLoading(boolean flag) {
        // Shows or dismisses only on a change of state, so the extra call from onDestroy is
        // harmless.
        if (flag && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        } else if (!flag && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
