/*
 * Shows one Android dialog that swaps between a registration layout and a log-in layout, checks
 * what the user typed and hands sign-up or sign-in to RegistrationService. Both paths pass an
 * AuthCallback wrapping the shared findProfileCallback, so a result from either path ends in
 * onSignInSuccess or onSignInFailure. Those two stop the shared progress dialog and report to the
 * host through RegisterLogInDialogCallbacks. Switching layouts dismisses the dialog and calls
 * setContentView again on the same instance, so the title-removal request is guarded to run once.
 */
package com.alralor.people.celebwatch.model;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.widget.LoginButton;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.activity.reg.RegistrationForgotPasswordActivity;
import com.alralor.people.celebwatch.callback.AuthCallback;
import com.alralor.people.celebwatch.callback.FindProfileCallback;
import com.alralor.people.celebwatch.service.RegistrationService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.sdk.community.model.CommunityProfile;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.lucie.model.NewLucieCustomer;
import com.alralor.sdk.util.NetworkUtils;

import org.apache.commons.validator.routines.EmailValidator;

public class RegisterLogInDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = RegisterLogInDialog.class.getSimpleName();

    /**
     * Dialog accepts requestWindowFeature only before content is first set, and layouts are
     * swapped with repeated setContentView calls, so this flag keeps the request from being made a
     * second time.
     */
    private boolean firstRun = true;

    private RegisterLogInDialogCallbacks mHostCallbacks;

    /**
     * Shared by register and logIn and also returned by getFindProfileCallback; each override lets
     * the superclass handle the result first, then routes to this dialog's success or failure
     * path.
     */
    private FindProfileCallback findProfileCallback = new FindProfileCallback() {
        @Override
        public void onTaskSuccess(CommunityProfile successObj) {
            super.onTaskSuccess(successObj);
            onSignInSuccess();
        }

        @Override
        public void onTaskFailure(Task.Error failureError, boolean showErrorDialog) {
            super.onTaskFailure(failureError, showErrorDialog);
            // The failure title is always the sign_in_error string, for registration failures as
            // well as log-in failures.
            onSignInFailure(failureError, RegisterLogInDialog.this.getContext().getString(R.string.sign_in_error));
        }
    };

    private RegistrationService mRegistrationService = new RegistrationService();

    /**
     * Field initialisers run after the Dialog superclass constructor, so getContext() already
     * returns the dialog's context here; one progress dialog is reused for both flows.
     */
    private ProgressDialog mProgressDialog = new ProgressDialog(getContext());

    public RegisterLogInDialog(Context context) {
        super(context);
        mProgressDialog.setCancelable(false);
        // The host context must implement RegisterLogInDialogCallbacks, otherwise this cast throws
        // ClassCastException and the dialog is never built.
        mHostCallbacks = (RegisterLogInDialogCallbacks) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showRegisterDialog() {

        // Must come before setContentView below; on later layout switches the flag is false and
        // the step is skipped.
        if (firstRun != false) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            firstRun = false;
        }

        // Replaces any earlier layout, so every listener below is attached again each time the
        // register view is shown.
        setContentView(R.layout.register_dialog_layout);

        findViewById(R.id.tvCancelButton).setOnClickListener(this);
        findViewById(R.id.ivInfoButton).setOnClickListener(this);

        LoginButton fbLogInButton = (LoginButton) findViewById(R.id.fbLogInButton);
        fbLogInButton.setReadPermissions("email", "public_profile");
        fbLogInButton.setOnClickListener(this);

        findViewById(R.id.ivSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText userId = (EditText) findViewById(R.id.etEmail);
                EditText password = (EditText) findViewById(R.id.etPassword);
                EditText reEnteredPassword = (EditText) findViewById(R.id.etReEnterPassword);

                hideKeyboard();

                String usernameStr = userId.getText().toString().trim();
                String passwordStr = password.getText().toString().trim();
                String reEnteredPasswordStr = reEnteredPassword.getText().toString().trim();

                // Checks run in order and stop at the first failure: empty fields, mismatched
                // passwords, email format, then password strength. Values are trimmed first, so "
                // abc12345 " and "abc12345" count as equal.
                if (usernameStr.isEmpty() || passwordStr.isEmpty() || reEnteredPasswordStr.isEmpty()) {
                    Toast.makeText(getContext(), "Fields can't be empty", Toast.LENGTH_LONG).show();
                }else if(!passwordStr.equals(reEnteredPasswordStr)){
                    Toast.makeText(getContext(), "Passwords do not match", Toast.LENGTH_LONG).show();
                } else if (!EmailValidator.getInstance().isValid(usernameStr)) {
                    ErrorHelper.show(getContext(), "Invalid email", "Email format is not valid.");
                } else if (!passwordStr.matches("((?=.*\\d)(?=.*[a-zA-Z]).{8,})")) {
                    ErrorHelper.show(getContext(), "Invalid Password", "Password must be at least 8 characters long and must contain at least one letter and one digit.");
                } else {
                    register(usernameStr, passwordStr);
                }
            }
        });

        findViewById(R.id.ivLogIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses, then rebuilds this same dialog with the log-in layout, which calls
                // show again.
                dismiss();
                showLogInDialog();
            }
        });

        show();
    }

    private void register(String username, String password) {
        // The message is set before setLoading shows the progress dialog, so the registering text
        // appears rather than the last sign-in text.
        mProgressDialog.setMessage(getContext().getResources().getString(R.string.registering_progress));
        setLoading(true);

        NewLucieCustomer newCustomer = newLucieCustomer(username);
        mRegistrationService.createNewLucieCustomer(
                newCustomer,
                password,
                new AuthCallback(getContext(), username, findProfileCallback));
    }

    /**
     * Fills the new customer with default first and last names from resources and the entered
     * email as the user name; the password is passed separately to the service.
     */
    private NewLucieCustomer newLucieCustomer(String username)
    {
        NewLucieCustomer newCustomer = new NewLucieCustomer(
                getContext().getString(R.string.lucie_default_first_name),
                getContext().getString(R.string.lucie_default_last_name),
                username);
        newCustomer.setDefaultUserName(getContext().getResources().getBoolean(R.bool.lucie_use_default_name));
        newCustomer.setOrigin(getContext().getString(R.string.lucie_origin));
        newCustomer.setSubscriptionType(getContext().getString(R.string.lucie_subscription_type));
        // The welcome-email flag and account location are fixed values; the other settings come
        // from app resources.
        newCustomer.setSendWelcomeEmailFlag("Y");
        newCustomer.setAppType(getContext().getString(R.string.lucie_app_type));
        newCustomer.setAccountLocation("APP");

        return newCustomer;
    }

    public void showLogInDialog() {

        // Same one-time guard as in showRegisterDialog, needed because either layout may be shown
        // first.
        if (firstRun != false) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            firstRun = false;
        }

        setContentView(R.layout.login_dialog_layout);

        findViewById(R.id.tvCancelButton).setOnClickListener(this);
        findViewById(R.id.ivInfoButton).setOnClickListener(this);

        // Only the log-in layout has a forgot-password link; onClick handles it with the shared
        // ids.
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);

        LoginButton fbLogInButton = (LoginButton) findViewById(R.id.fbLogInButton);
        fbLogInButton.setReadPermissions("email", "public_profile");
        fbLogInButton.setOnClickListener(this);

        findViewById(R.id.ivLogIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText userId = (EditText) findViewById(R.id.etEmail);
                EditText password = (EditText) findViewById(R.id.etPassword);

                hideKeyboard();

                logIn(userId.getText().toString().trim(), password.getText().toString().trim());
            }
        });

        findViewById(R.id.ivCreateAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                showRegisterDialog();
            }
        });

        show();
    }



    /**
     * The network check comes first, so an offline user gets the offline error even when fields
     * are empty. Unlike registration, no email format or password strength check is made here.
     */
    private void logIn(String username, String password) {
        if(!NetworkUtils.isNetworkReachable(getContext()))
        {
            // Not online.
            ErrorHelper.showOfflineError(getContext());
        }
        else if (username.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
            ErrorHelper.show(getContext(), getContext().getString(R.string.sign_in_error), "Please fill in all required fields");
        } else {
            mProgressDialog.setMessage(getContext().getResources().getString(R.string.sign_in_progress));
            setLoading(true);
            mRegistrationService.signIn(username, password, new AuthCallback(getContext(), username, findProfileCallback));
        }
    }

    public void gotoForgotPassword() {
        Intent intent = new Intent(getContext(), RegistrationForgotPasswordActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Uses the dialog window's focused view for the token; if nothing has focus the keyboard is
     * left as it is.
     */
    private void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The progress dialog is hidden before this dialog is cancelled, and the subscriber type and
     * id stored in user preferences are copied into the tracker before the host is told.
     */
    protected void onSignInSuccess() {
        setLoading(false);
        cancel();

        TrackingHelper.getStateTracker().setLucieSubsciberType(ServiceFactory.getUserPreferences().getLucieSubscriberType());
        TrackingHelper.getStateTracker().setLucieSubscriberId(ServiceFactory.getUserPreferences().getLucieSubscriberId());
        mHostCallbacks.onLogInSuccess();
    }

    /**
     * The message is logged only when present, together with the error's attached object. This
     * dialog stays open so the user can retry, and the tracker's subscriber fields are cleared.
     */
    protected void onSignInFailure(Task.Error error, String title) {
        String message = error.getMessage();
        if (message != null) {
            Log.e(TAG, message, (Throwable) error.getObject());
        }

        setLoading(false);

        ErrorHelper.show(getContext(), title, error.getUserMessage());

        TrackingHelper.getStateTracker().setLucieSubsciberType(null);
        TrackingHelper.getStateTracker().setLucieSubscriberId(null);

        mHostCallbacks.onLogInFailure();

    }

    public void setProgressMessage(String message) {
        mProgressDialog.setMessage(message);
    }

    /**
     * Acts only on a change of state: showing while already shown, or hiding while hidden, does
     * nothing, so repeated calls are harmless.
     */
    public void setLoading(boolean loading) {
        if (loading == true && mProgressDialog.isShowing() == false) {
            mProgressDialog.show();
        } else if (loading == false && mProgressDialog.isShowing() == true) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Both layouts reuse these view ids, so one switch serves both. Forgot password starts an
        // activity and keeps the dialog open; the other three close it.
        switch (view.getId()) {
            case R.id.tvCancelButton:
                dismiss();
                break;

            case R.id.ivInfoButton:
                NavigationUtils.startTermsOfServiceActivity(getContext());
                dismiss();
                break;

            case R.id.tvForgotPassword:
                gotoForgotPassword();
                break;

            case R.id.fbLogInButton:
                dismiss();
                break;
        }
    }

    /**
     * Implemented by the host context that creates the dialog; it receives the outcome once the
     * progress dialog has been hidden.
     */
    public interface RegisterLogInDialogCallbacks {
        void onLogInSuccess();

        void onLogInFailure();
    }

    public FindProfileCallback getFindProfileCallback() {
        return findProfileCallback;
    }
}
