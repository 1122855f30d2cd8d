/*
 * Drives the account screens through AppTestRunner, each test starting with a new application and
 * data folder. A test opens screens with Screens, types into their fields, clicks their buttons
 * and waits on the main looper while the app's background calls reach AccountServer. Assertions
 * then read the user preferences from ServiceFactory, the latest toast or alert dialog, the
 * activity the app asked to start next, and the accounts and reset counts AccountServer records.
 * The private helpers hold the repeated steps: reaching the sign-in screen from the splash screen,
 * filling the sign-in or register form, and waiting for a result alert.
 */
package com.alralor.people.celebwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alralor.people.celebwatch.activity.CelebritySelectionActivity;
import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.activity.SettingsActivity;
import com.alralor.people.celebwatch.activity.SplashScreenActivity;
import com.alralor.people.celebwatch.activity.WebPageActivity;
import com.alralor.people.celebwatch.activity.reg.RegistrationFollowActivity;
import com.alralor.people.celebwatch.activity.reg.RegistrationOptionActivity;
import com.alralor.people.celebwatch.activity.reg.RegistrationSignInActivity;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.widget.WebAppInterface;
import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.AccountServer;
import start.AppTestRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign up, Facebook sign-up, forgot password, trial, subscribe, entitlements, sign out. */
@RunWith(AppTestRunner.class)
public class AccountsTest {

    /**
     * An existing account: the tests sign it in with standin-pass and expect that to succeed.
     */
    private static final String READER = "reader@magazines.example";
    /**
     * A second existing account, used only by the reset test, which reads its reset count just
     * before and just after the request.
     */
    private static final String FAN = "fan@magazines.example";

    /**
     * Set when JUnit builds the test instance, one instance per test, so it names the application
     * of the test that is running.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static IUserPreferences prefs() {
        return ServiceFactory.getUserPreferences();
    }

    /** The register dialog that Edit My Feed's create-account footer opens for a signed-out user. */
    private Dialog openRegisterDialog(CelebritySelectionActivity editMyFeed) {
        // The footer shows only while nobody is signed in; after a sign-up the tests wait for it
        // to become GONE.
        editMyFeed.findViewById(R.id.tvCreateAccountFooter).performClick();
        // Relies on the click showing its dialog at once, so the latest dialog is the register
        // dialog.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills all three fields and presses sign up. The dialog checks the input itself: an empty
     * field or a mismatch gives a toast, and a bad email or a weak password gives an alert.
     */
    private static void type(Dialog dialog, String email, String password, String again) {
        ((EditText) dialog.findViewById(R.id.etEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.etReEnterPassword)).setText(again);
        dialog.findViewById(R.id.ivSignUp).performClick();
    }

    /**
     * Reads whichever alert showed last, so the caller must already have caused the alert it means
     * to check.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The teaser a signed-out first run lands on, then its subscriber sign-in button. */
    private static RegistrationSignInActivity openSignIn() {
        // On a first run with nobody signed in, the splash screen starts the teaser, which
        // Screens.next opens.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Screens.next().findViewById(R.id.btn_subscriber_sign_in).performClick();
        // The generic next() takes its return type from this method's declared type.
        return Screens.next();
    }

    /**
     * Fills the same fields that Screens.startAndSignIn fills, but does not wait for the follow
     * screen, so callers can check errors or handle the next screen themselves.
     */
    private static void signIn(Activity signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.email_field)).setText(email);
        ((EditText) signIn.findViewById(R.id.password_field)).setText(password);
        signIn.findViewById(R.id.btn_sign_in).performClick();
    }

    /**
     * A ProgressDialog is an AlertDialog too. Without the last check, a spinner that has a message
     * could end the wait before the alert carrying the result.
     */
    private static void waitForAlert(String what) {
        Screens.waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
    }

    @Test
    public void newUserSignsUpSignsOutAndSignsInAgainWithTheSameAccount() {
        // nanoTime makes the address new each time, because AccountServer's records last for the
        // whole JVM and are shared across tests.
        String email = "new" + System.nanoTime() + "@example.com";
        // Opened directly on this test's new data folder, with nobody signed in, so the
        // create-account footer shows.
        CelebritySelectionActivity editMyFeed = Screens.open(new Intent(app, CelebritySelectionActivity.class));
        type(openRegisterDialog(editMyFeed), email, "secret123", "secret123");
        // Waits for both the preferences turning authenticated and the screen hiding its footer,
        // so the test goes on only after the screen has caught up.
        Screens.waitFor("the sign-up", () -> prefs().isAuthenticated()
                && editMyFeed.findViewById(R.id.tvCreateAccountFooter).getVisibility() == View.GONE);
        // Checks the server side: the account now exists in AccountServer, not only in local
        // state.
        assertTrue(AccountServer.hasAccount(email));

        SettingsActivity settings = Screens.open(new Intent(app, SettingsActivity.class));
        // Sign-out takes effect at once, so no wait is needed before reading the preferences.
        settings.findViewById(R.id.btn_sign_in_out).performClick();
        assertFalse(prefs().isAuthenticated());
        // getNextStartedActivity consumes this splash intent. Otherwise the first next() inside
        // startAndSignIn would open it instead of the teaser.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Signs in again through the full first-run path, showing the server kept the password set
        // at sign-up.
        MainActivity main = Screens.startAndSignIn(email, "secret123");
        assertTrue(prefs().isAuthenticated());
        assertFalse(main.isFinishing());
    }

    @Test
    public void signUpDialogShowsWhyItRefusesTheInput() {
        CelebritySelectionActivity editMyFeed = Screens.open(new Intent(app, CelebritySelectionActivity.class));
        Dialog dialog = openRegisterDialog(editMyFeed);

        // An empty password is refused with a toast before any request is made.
        type(dialog, "someone@example.com", "", "");
        assertEquals("Fields can't be empty", ShadowToast.getTextOfLatestToast());
        type(dialog, "someone@example.com", "secret123", "secret124");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        // An address without an @ is refused with an alert rather than a toast.
        type(dialog, "someone.example.com", "secret123", "secret123");
        assertEquals("Email format is not valid.", alertMessage());
        // secretpass has ten letters and no digit, yet it is refused with a message that begins
        // with the length rule; only that prefix is compared.
        type(dialog, "someone@example.com", "secretpass", "secretpass");
        assertTrue(alertMessage().startsWith("Password must be at least 8 characters"));
        // None of the refused attempts created the account on the server.
        assertFalse(AccountServer.hasAccount("someone@example.com"));

        // The log-in link opens a separate log-in dialog, which is then read as the latest dialog.
        dialog.findViewById(R.id.ivLogIn).performClick();
        Dialog logIn = ShadowDialog.getLatestDialog();
        ((EditText) logIn.findViewById(R.id.etEmail)).setText(READER);
        // Only the email is filled in, so the log-in is refused locally with the required-fields
        // alert and no wait.
        logIn.findViewById(R.id.ivLogIn).performClick();
        assertEquals("Please fill in all required fields", alertMessage());
        assertFalse(prefs().isAuthenticated());
    }

    @Test
    public void facebookSignUpNeedsTheEmailAndThenSignsIn() {
        CelebritySelectionActivity editMyFeed = Screens.open(new Intent(app, CelebritySelectionActivity.class));
        // Sets the Facebook user that the next login returns; this one has no email field.
        Session.setStandInUser(Map.of("id", "7", "first_name", "Fay"));
        openRegisterDialog(editMyFeed).findViewById(R.id.fbLogInButton).performClick();
        // The email-required alert comes only after the Facebook round trip, so the test must wait
        // for it.
        waitForAlert("the e-mail required message");
        assertEquals(app.getString(R.string.facebook_email_required), alertMessage());
        assertFalse(prefs().isAuthenticated());

        // A new address on each run, for the same reason as in the sign-up test.
        String email = "fb" + System.nanoTime() + "@magazines.example";
        Session.setStandInUser(Map.of("id", "8", "first_name", "Fay", "last_name", "Book", "email", email));
        // The finally block clears the Facebook user, so the user set here does not carry over to
        // whatever reads Session next, even if the wait fails.
        try {
            openRegisterDialog(editMyFeed).findViewById(R.id.fbLogInButton).performClick();
            Screens.waitFor("the Facebook sign-up", () -> prefs().isAuthenticated()
                    && editMyFeed.findViewById(R.id.tvCreateAccountFooter).getVisibility() == View.GONE);
        } finally {
            Session.setStandInUser(null);
        }
    }

    @Test
    public void wrongPasswordOrAnEmptyFieldShowsTheSignInError() {
        RegistrationSignInActivity signIn = openSignIn();
        // A single space counts as empty for the required-field check. That check answers at once,
        // so no wait is needed.
        signIn(signIn, READER, " ");
        assertEquals("Please fill in all required fields", alertMessage());

        // A wrong password does reach the server, so the test waits for the error alert.
        signIn(signIn, READER, "not-the-password");
        waitForAlert("the sign-in error");
        assertEquals(app.getString(R.string.sign_in_error_message), alertMessage());
        assertFalse(prefs().isAuthenticated());
    }

    /** A suggestion unchecked after sign-in stays unchecked and unfollowed when the screen returns. */
    @Test
    public void anUncheckedFollowSuggestionStaysUnfollowedWhenTheScreenReturns() throws Exception {
        // The follow screen is built by hand below, not through Screens.next, so the test keeps
        // its controller for pause and resume.
        signIn(openSignIn(), READER, "standin-pass");
        // peek leaves the intent in place for getNextStartedActivity to take below.
        Screens.waitFor("the follow screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<RegistrationFollowActivity> follow = Robolectric.buildActivity(
                RegistrationFollowActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ListView suggestions = follow.get().getListView();
        CheckBox[] box = new CheckBox[1];
        // The checkbox is found inside the condition, so the wait ends only once the fifth row and
        // its box exist.
        Screens.waitFor("the first suggestion", () -> suggestions.getChildCount() > 4
                && (box[0] = (CheckBox) suggestions.getChildAt(4).findViewById(R.id.checkbox)) != null);
        // getItemAtPosition counts from the top of the adapter, while getChildAt counts from the
        // first visible row. Both mean the same row only while the first visible position is 0.
        String id = ((Celebrity) suggestions.getItemAtPosition(4)).getCelebrityId();
        // The click unchecks the suggestion; the two asserts then show that returning to the
        // screen neither re-follows it nor re-checks it.
        box[0].performClick();

        // Pause then resume acts as leaving the screen and coming back.
        follow.pause().resume();
        // Waits until the latest dialog, shown during the resume's work, has closed, so the follow
        // state is read after that work is done.
        Screens.waitFor("the screen to settle", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The follow state is read back from the app's stored celebrity rather than from the
        // screen, so the unfollow is shown to have been saved.
        assertFalse(new CelebrityService().getCelebrity(id).isFollowed());
        assertFalse(box[0].isChecked());
        // This controller did not come from Screens.open, so Screens.pauseOpened will not pause
        // it; the test pauses it itself.
        follow.pause();
    }

    @Test
    public void forgotPasswordSendsTheResetForAKnownAccount() {
        RegistrationSignInActivity signIn = openSignIn();
        signIn.findViewById(R.id.btn_forgot_password).performClick();
        Activity forgot = Screens.next();
        // The count is taken first because AccountServer keeps counts for the whole JVM, so
        // earlier tests may already have reset this address.
        int before = AccountServer.resetCount(FAN);

        ((EditText) forgot.findViewById(R.id.etEmail)).setText(FAN);
        forgot.findViewById(R.id.ivSubmit).performClick();
        waitForAlert("the reset confirmation");
        assertEquals(app.getString(R.string.reset_password_success_message), alertMessage());
        // Exactly one reset request for FAN reached the server.
        assertEquals(before + 1, AccountServer.resetCount(FAN));
    }

    @Test
    public void forgotPasswordShowsWhyItCannotReset() {
        RegistrationSignInActivity signIn = openSignIn();
        signIn.findViewById(R.id.btn_forgot_password).performClick();
        Activity forgot = Screens.next();

        // With the email field empty, the screen refuses without sending a request, so no wait is
        // needed.
        forgot.findViewById(R.id.ivSubmit).performClick();
        assertEquals(app.getString(R.string.reset_password_email_missing_error), alertMessage());

        ((EditText) forgot.findViewById(R.id.etEmail)).setText("nobody@magazines.example");
        forgot.findViewById(R.id.ivSubmit).performClick();
        waitForAlert("the unknown-user error");
        assertEquals("Unable to locate a user with the email address provided.", alertMessage());
    }

    @Test
    public void finishedTrialSignUpOpensTheTrialSignIn() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Screens.next().findViewById(R.id.btn_get_free_trial).performClick();
        Activity trial = Screens.next();
        // The test calls the page's JavaScript bridge through the WebView's shadow, as the page
        // would once sign-up finishes; no page is loaded.
        WebView page = (WebView) trial.findViewById(R.id.free_trial_webview);
        ((WebAppInterface) shadowOf(page).getJavascriptInterface("PeopleAndroid")).registrationComplete();

        // Finishing the trial opens the sign-in screen in its trial-complete form: the title shows
        // and the activate button is hidden.
        Activity signIn = Screens.next();
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.free_trial_complete_title).getVisibility());
        assertEquals(View.GONE, signIn.findViewById(R.id.btn_activate).getVisibility());
    }

    @Test
    public void signedOutUserGetsTheSignInOptionsWithTheSubscribeAndActivatePages() {
        MainActivity main = Screens.startAndSignIn(READER, "standin-pass");
        // Settings is reached through the button in the custom action bar, as a user would reach
        // it.
        main.getSupportActionBar().getCustomView().findViewById(R.id.ivSettingsButton).performClick();
        Screens.<SettingsActivity>next().findViewById(R.id.btn_sign_in_out).performClick();
        // Signing out starts the splash screen, which then starts the options screen. This next()
        // opens the splash screen and the following one opens the options.
        Screens.next();
        Activity options = Screens.next();
        assertTrue(options instanceof RegistrationOptionActivity);

        // Subscribe and activate each start WebPageActivity with the matching URL resource as its
        // data. The intents are only inspected here, never opened.
        options.findViewById(R.id.btn_subscribe).performClick();
        Intent subscribe = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals(app.getString(R.string.reg_subscribe_url), subscribe.getDataString());

        // Unlock leads to another screen, whose activate button is the one that starts the page.
        options.findViewById(R.id.btn_unlock).performClick();
        Screens.next().findViewById(R.id.btn_activate).performClick();
        Intent activate = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), activate.getComponent().getClassName());
        assertEquals(app.getString(R.string.reg_activate_url), activate.getDataString());
    }

    @Test
    public void launcherChecksTheEntitlementsWhenDueAndSignsOutWhenRefused() {
        Screens.startAndSignIn(READER, "standin-pass");
        // Kept to show that a passed entitlement check leaves the token unchanged.
        String token = prefs().getLucieToken();
        // A time of 0 makes the check due, so the next launch asks the server.
        prefs().setNextAuthDateMillis(0);

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(Screens.next() instanceof MainActivity);
        assertEquals(token, prefs().getLucieToken());
        // After a passed check, the next one is set more than an hour (3600000 ms) from now.
        assertTrue(prefs().getNextAuthDateMillis() > System.currentTimeMillis() + 3600000L);

        // The server does not know this token, so the due check fails and the launcher signs out
        // and goes to the options screen.
        prefs().setLucieToken("token-the-server-no-longer-knows");
        prefs().setNextAuthDateMillis(0);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(Screens.next() instanceof RegistrationOptionActivity);
        assertFalse(prefs().isAuthenticated());
    }
}
