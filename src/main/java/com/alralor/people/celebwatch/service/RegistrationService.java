package com.alralor.people.celebwatch.service;

import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.community.model.CommunityProfile;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.lucie.adapters.DataAdapter;
import com.alralor.sdk.lucie.adapters.LoginResponseJsonAdapter;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.model.NewLucieCustomer;
import com.alralor.sdk.lucie.model.SocialLucieCustomer;
import com.alralor.sdk.lucie.service.TILucieService;
import com.alralor.sdk.net.KioskManager;

/**
 * Starts Lucie account tasks. Each method writes into the single configuration instance held by
 * ServiceFactory, so values set here remain on it for later calls.
 */
public class RegistrationService {

    /**
     * Calls the Lucie sign-in service with the provided credentials.
     * @param username      Lucie authentication username used for signing in
     * @param password      Lucie authentication password used for signing in
     * @param callback      Callback to receive task completion notice
     *
     */
    public void signIn(String username, String password, Task.Callback<AuthToken> callback) {
        // Make the call to Lucie
        LucieConfiguration configuration = ServiceFactory.getLucieConfiguration();
        // The credentials stay on the shared configuration after the task finishes.
        configuration.setUsername(username);
        configuration.setPassword(password);
        LucieSignInTask signInTask = new LucieSignInTask(configuration);
        signInTask.registerOnCompleteCallback(callback);
        // start returns at once. The result reaches the caller only through the callback.
        signInTask.start();
    }

    /**
     * Check to see that the Lucie access token is still valid
     * @param token         the Lucie token to check;
     * @param callback      the task completion callback
     */
    public void checkTokenValidity(String token, Task.Callback<Boolean> callback) {
    }

    /**
     * Call Lucie save customer with social platform to create a new user
     * @param newCustomer Customer object which can be of different type depending on the customer platform and which needs to have all fields set
     * @param lucieUserCreatedCallback the callback which will be called with the newly created token, or an error if one occurs
     */
    public void createNewSocialPlatformCustomer(SocialLucieCustomer newCustomer, Task.Callback<AuthToken> lucieUserCreatedCallback) {
        // Make the call to Lucie
        LucieConfiguration configuration = ServiceFactory.getLucieConfiguration();
        // The social task casts this customer to SocialLucieCustomer during validation.
        configuration.setNewCustomer(newCustomer);
        SocialLucieCustomerTask newCustomerTask = new SocialLucieCustomerTask(configuration);
        newCustomerTask.registerOnCompleteCallback(lucieUserCreatedCallback);
        newCustomerTask.start();
    }

    /**
     * Call Lucie save customer to create a new user
     * @param newCustomer Customer object which needs to have all fields set
     * @param password the password for the new customer
     * @param callback the callback which will be called with the newly created token, or an error if one occurs
     */
    public void createNewLucieCustomer(NewLucieCustomer newCustomer, String password, Task.Callback<AuthToken> callback) {
        // Make the call to Lucie
        LucieConfiguration configuration = ServiceFactory.getLucieConfiguration();
        configuration.setNewCustomer(newCustomer);
        configuration.setPassword(password);
        NewLucieCustomerTask newCustomerTask = new NewLucieCustomerTask(configuration);
        newCustomerTask.registerOnCompleteCallback(callback);
        newCustomerTask.start();
    }

    /**
     * Call Lucie required service to reset password
     * @param username emailAddress of the user we are resetting password for
     * @param callback callback when reset password complete
     */
    public void resetPassword(String username, Task.Callback<Boolean> callback) {
        // Make the call to Lucie
        LucieConfiguration configuration = ServiceFactory.getLucieConfiguration();
        // The username is handed to the task directly rather than set on the configuration.
        ResetPasswordTask resetPasswordTask = new ResetPasswordTask(configuration, username);
        resetPasswordTask.registerOnCompleteCallback(callback);
        resetPasswordTask.start();
    }

    /**
     * Returns true on success. On failure it returns false and sets an error whose message depends
     * on the code.
     */
    public class ResetPasswordTask extends Task<Boolean> {
        private LucieConfiguration mLucieConfiguration;
        private String mUsername;

        private ResetPasswordTask(){}

        public ResetPasswordTask(LucieConfiguration configuration, String username) {
            this.mLucieConfiguration = configuration;
            mUsername = username;
        }
        @Override
        public Boolean run() throws Exception{
            TILucieService lucieService = KioskManager.getInstance().getLucieAdapter();
            Boolean success = false;
            Task.Error resultError = lucieService.resetPassword(mLucieConfiguration, mUsername);

            if(resultError == null){
                success = true;
            } else {
                int errorCode = resultError.getCode();
                String errorMessage;

                // The default label sits before case 500 and falls through to it, so every code
                // except 404 gets the generic message. The original code is kept in the error.
                switch(errorCode){
                    default:
                    case 500:
                        errorMessage = "An error occurred while resetting your password.";
                        break;
                    case 404:
                        errorMessage = "Unable to locate a user with the email address provided.";
                        break;
                }

                setError(new Task.Error(errorCode, errorMessage));
            }

            return success;
        }
    }

    /**
     * Logs in with the username and password already set on the configuration.
     */
    public class LucieSignInTask extends Task<AuthToken> {

        private LucieConfiguration mLucieConfiguration;

        private LucieSignInTask(){}

        public LucieSignInTask(LucieConfiguration lucieConfiguration) {
            this.mLucieConfiguration = lucieConfiguration;
        }

        @Override
        protected Task.Error validatePreRunState() {
            if(mLucieConfiguration == null){
                return new Task.Error(0, "Lucie configuration must not be null");
            }
            return null;
        }

        @Override
        public AuthToken run() throws Exception {
            // Get the Lucie token
            TILucieService lucieService = KioskManager.getInstance().getLucieAdapter();
            DataAdapter dataAdapter = new LoginResponseJsonAdapter();
            AuthToken authToken = lucieService.login(mLucieConfiguration, dataAdapter);

            return authToken;
        }
    }

    /**
     * Chains sign-in to the profile lookup: on success it stores the Lucie token, then finds or
     * creates the community profile.
     */
    public class LucieSignInCallback extends Task.Callback<AuthToken> {
        Task.Callback<CommunityProfile> mProfileCallback;
        String mUsername;
        String mEmail;

        private LucieSignInCallback(){}

        public LucieSignInCallback(Task.Callback<CommunityProfile> profileCallback, String username, String email){
            this.mProfileCallback = profileCallback;
            this.mUsername = username;
            this.mEmail = email;
        }

        @Override
        public void onTaskSuccess(AuthToken successObj) {
            // Assume that by the time we make it here, the token will have been validated
            ServiceFactory.getUserPreferences().setLucieToken(successObj.getToken());
            // Once we have the token, we hit the community service to get the user's info.
            CommunityService communityService = ServiceFactory.getCommunityService();
            // If the user is not found, the community service will call for a profile to be created
            communityService.findOrCreateProfile(mUsername, mEmail, mProfileCallback);
        }

        @Override
        public void onTaskProgress(Integer integer) {
        }

        @Override
        public void onTaskFailure(Task.Error error, boolean wasTimeout) {
            mProfileCallback.onTaskFailure(error, wasTimeout);
        }
    }
}
