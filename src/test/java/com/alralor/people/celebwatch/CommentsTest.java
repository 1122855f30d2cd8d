/*
 * Exercises the comment screen against CommentServer: a guest's first post, a signed-in post after
 * the authorization exchange, an empty post that is refused, and a revoked token that leads to a
 * new sign-in. openComments opens an All-tab item's comments. post waits until the thread has
 * loaded, then fills the field and presses send, and answerPrompt checks the guest-or-sign-in
 * prompt and presses one of its buttons. signInToCommentService runs the authorization screen and
 * hands the server's redirect to its WebView client. Posts are checked on the server side through
 * CommentServer.posts, keyed by forum and content id.
 */
package com.alralor.people.celebwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alralor.people.celebwatch.activity.CommentsActivity;
import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.sdk.disqus.AuthorizationActivity;
import com.alralor.sdk.disqus.DisqusFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import start.AppTestRunner;
import start.Screens;
import standin.CommentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A thread's comments on the comment-service stand-in, posting as a guest or signed in. */
@RunWith(AppTestRunner.class)
public class CommentsTest {

    /**
     * The forum name under which CommentServer records every thread these tests post to.
     */
    private static final String FORUM = "celebwatch";

    @Test
    public void aGuestsFirstCommentStartsTheThreadAndIsListedAfterARefresh() {
        CommentsActivity comments = openComments("article-03");
        // A thread nobody has posted to shows "No comments".
        Screens.waitFor("the empty thread", () -> Screens.text(fragment(comments).getView()).contains("No comments"));

        // Non-Latin text is posted as UTF-8, so it arrives whole.
        post(comments, "First to say it: ура");
        // The neutral button posts as a guest.
        answerPrompt(DialogInterface.BUTTON_NEUTRAL);
        Screens.waitFor("the post", () -> !CommentServer.posts(FORUM, "article-03").isEmpty());
        // The exact list checks that a single post arrived and that its text is unchanged.
        assertEquals(Arrays.asList("First to say it: ура"), CommentServer.posts(FORUM, "article-03"));

        // The posted comment is listed only after the thread is reloaded.
        refresh(comments);
        Screens.waitFor("the listed comment", () -> Screens.text(fragment(comments).getView()).contains("First to say it: ура"));
        // Guest posts are shown under "Anonymous".
        assertTrue(Screens.text(fragment(comments).getView()).contains("Anonymous wrote:"));
    }

    @Test
    public void aSignedInCommentIsPostedAfterTheSignInExchange() throws Exception {
        CommentsActivity comments = openComments("video-03");
        post(comments, "Signed and sealed");
        // The positive button chooses to sign in, which starts the authorization screen.
        answerPrompt(DialogInterface.BUTTON_POSITIVE);
        signInToCommentService();

        Screens.waitFor("the post", () -> !CommentServer.posts(FORUM, "video-03").isEmpty());
        refresh(comments);
        Screens.waitFor("the listed comment", () -> Screens.text(fragment(comments).getView()).contains("Signed and sealed"));
        // (?s) lets .* span line breaks; the author is "reader" followed by digits.
        assertTrue(Screens.text(fragment(comments).getView()).matches("(?s).*reader\\d+ wrote:.*"));
    }

    @Test
    public void anEmptyCommentIsRefusedAndARevokedTokenSignsInAgain() throws Exception {
        CommentsActivity comments = openComments("article-05");
        // An empty comment is still sent, and the refusal comes back as a dialog.
        post(comments, "");
        answerPrompt(DialogInterface.BUTTON_NEUTRAL);
        // The refusal dialog shows DEFAULT_FAILURE_MESSAGE formatted with 2.
        Screens.waitFor("the refusal", () -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .equals(String.format(DisqusFragment.DEFAULT_FAILURE_MESSAGE, 2)));
        // The refused comment was never stored on the server.
        assertEquals(Collections.emptyList(), CommentServer.posts(FORUM, "article-05"));

        // a token the service no longer accepts (error 18) leads to one new sign-in, then the post
        DisqusFragment.setSavedAccessToken("revoked-token", comments);
        // Posting with the revoked token needs no prompt answer; the only extra step is the new
        // sign-in.
        post(comments, "Back again");
        signInToCommentService();
        Screens.waitFor("the post", () -> CommentServer.posts(FORUM, "article-05").contains("Back again"));
    }

    /** Opens the comments of an All-tab item as its comment button does. */
    private static CommentsActivity openComments(String contentId) {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        PullToRefreshListView all = Screens.feedList(main, 0);
        Content[] item = new Content[1];
        // The assignment inside the lambda keeps the matching item once the All tab lists it.
        Screens.waitFor("the All tab's " + contentId, () -> (item[0] = Screens.shownContents(all).stream()
                .filter(c -> c.getContentId().equals(contentId)).findFirst().orElse(null)) != null);
        // Opens comments through the same navigation call the item's comment button uses.
        NavigationUtils.startCommentActivity(main, item[0]);
        return Screens.next();
    }

    private static DisqusFragment fragment(CommentsActivity comments) {
        return (DisqusFragment) comments.getSupportFragmentManager().findFragmentById(R.id.disqus_fragment);
    }

    private static void post(CommentsActivity comments, String text) {
        DisqusFragment fragment = fragment(comments);
        // The thread has loaded once the list has an empty view or holds more than two rows.
        Screens.waitFor("the loaded thread", () -> fragment.getListView().getEmptyView() != null
                || fragment.getListView().getCount() > 2);
        ((EditText) fragment.getView().findViewById(1)).setText(text);
        fragment.getView().findViewById(2).performClick();
    }

    private static void answerPrompt(int button) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The message tells which prompt is showing before one of its buttons is pressed.
        assertEquals("Login and connect your Disqus account or comment as a guest",
                String.valueOf(shadowOf(prompt).getMessage()));
        prompt.getButton(button).performClick();
    }

    /** The screen's Refresh menu item. */
    private static void refresh(CommentsActivity comments) {
        shadowOf(comments).clickMenuItem(0);
    }

    /** Opens the authorization screen the app asks for and follows its page as the WebView does. */
    private static void signInToCommentService() throws Exception {
        Intent[] started = new Intent[1];
        // The app asks for the authorization screen with an intent that is recorded, not started;
        // the assignment keeps it once it appears.
        Screens.waitFor("the authorization screen", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Resolving through the package manager gives the intent a component, so the check below
        // learns which screen it names.
        Intent intent = new Intent(started[0]).setComponent(
                started[0].resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(AuthorizationActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the screen through create, start and resume, so its WebView has loaded the
        // authorize URL.
        Activity authorization = Robolectric.buildActivity(AuthorizationActivity.class, intent).setup().get();

        // The authorization page is the content view's first child.
        WebView page = (WebView) ((ViewGroup) authorization.findViewById(android.R.id.content)).getChildAt(0);
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // With redirects off, the server's Location header can be read and passed to the client as
        // the WebView would receive it.
        authorize.setInstanceFollowRedirects(false);
        String redirect = authorize.getHeaderField("Location");
        // Returning true means the client handled the redirect itself and ended the exchange,
        // which finishes the screen.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        assertTrue(authorization.isFinishing());
    }
}
