package com.alralor.people.celebwatch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alralor.people.celebwatch.activity.CelebrityDetailActivity;
import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.utils.TwitterApiActivity;
import com.alralor.people.celebwatch.view.SocialPostListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import start.AppTestRunner;
import start.Screens;
import standin.TwitterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Twitter: reply, retweet and favourite from a tweet row on a celebrity's Twitter tab. */
@RunWith(AppTestRunner.class)
public class TwitterActionsTest {

    /**
     * The tweet id as a string: matched against content ids, and parsed to a long where the
     * server's records are checked.
     */
    private static final String TWEET = "1100000000000000001";

    @Test
    public void favouriteAndRetweetReachTheServerWithTheTweetsIdAfterSignIn() throws Exception {
        SocialPostListItemView row = tweetRow();

        row.findViewById(R.id.btn_twitter_favorite).performClick();
        // The click leaves an intent with the shadow application; the activity that handles it is
        // built and started here.
        ActivityController<TwitterApiActivity> twitter = startedTwitterActivity();
        signInToTwitter(twitter);
        // The server's records are checked with the id parsed to a long.
        Screens.waitFor("the favourite", () -> TwitterServer.favorites().contains(Long.parseLong(TWEET)));

        // the token is kept, so the retweet needs no second sign-in
        row.findViewById(R.id.btn_twitter_retweet).performClick();
        startedTwitterActivity();
        Screens.waitFor("the retweet", () -> TwitterServer.retweets().contains(Long.parseLong(TWEET)));
    }

    @Test
    public void replyOpensTheTwitterAppWithTheCelebritysHandle() throws Exception {
        ComponentName client = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
        // Registers a Twitter client activity in the shadow package manager that takes plain-text
        // SEND intents, so the reply has an installed app to go to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(client);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(client, filter);

        tweetRow().findViewById(R.id.btn_twitter_reply).performClick();
        startedTwitterActivity();

        // After TwitterApiActivity has handled the reply, the next started intent is the compose
        // one. It is aimed at the Twitter package, with the celebrity's handle and a colon as its
        // text.
        Intent compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.twitter.android", compose.getPackage());
        assertEquals("@theoashgrove:", compose.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The row of celeb04's first tweet on the Twitter tab of the celebrity's profile. */
    private static SocialPostListItemView tweetRow() throws Exception {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        NavigationUtils.startCelebrityDetailActivity(main, new CelebrityService().getCelebrity("celeb04"));
        CelebrityDetailActivity profile = Screens.next();
        ((ViewPager) profile.findViewById(R.id.viewPager)).setCurrentItem(3);
        // A one-element array, because the lambda must store the found row but can only capture
        // effectively final locals.
        SocialPostListItemView[] row = new SocialPostListItemView[1];
        // The assignment and the null check share one condition, so waitFor retries until the
        // tab's list has built the row.
        Screens.waitFor("the tweet row", () -> (row[0] = find(profile.getWindow().getDecorView())) != null);
        return row[0];
    }

    private static SocialPostListItemView find(View view) {
        // Depth-first search: a view matches when its content is set and has TWEET's id; checking
        // the content first avoids calling getContentId on null.
        if (view instanceof SocialPostListItemView && ((SocialPostListItemView) view).getContent() != null
                && TWEET.equals(((SocialPostListItemView) view).getContent().getContentId())) {
            return (SocialPostListItemView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and the first match is returned; null means this
            // subtree holds no row for the tweet.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SocialPostListItemView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity the implicit intent the app sent resolves to, as the manifest declares it. */
    private static ActivityController<TwitterApiActivity> startedTwitterActivity() {
        // Takes the oldest started intent not yet read, which is implicit, and resolves it through
        // the package manager to the class the manifest names.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ComponentName target = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(TwitterApiActivity.class.getName(), target.getClassName());
        // Copies the intent with the resolved component set, then runs the activity through setup,
        // which creates, starts and resumes it.
        return Robolectric.buildActivity(TwitterApiActivity.class, new Intent(intent).setComponent(target)).setup();
    }

    /** Follows the authorize page the app opens, as the browser does, back to the app's callback. */
    private static void signInToTwitter(ActivityController<TwitterApiActivity> twitter) throws Exception {
        // An array, for the same lambda capture reason as in tweetRow.
        Intent[] browser = new Intent[1];
        Screens.waitFor("the authorize page", () ->
                (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The app opens the authorize page with ACTION_VIEW, as it would for a browser.
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
        // Redirects are not followed, so the redirect's Location header, the app's callback URL,
        // can be read.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("celebtracker://twittercallback?"));
        Intent back = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(callback));
        // The callback scheme must resolve to TwitterApiActivity, or the browser's return would
        // reach another activity.
        assertEquals(TwitterApiActivity.class.getName(),
                back.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        // the browser covered the activity; the callback brings it back with the new intent
        twitter.pause().stop().newIntent(back).restart().start().resume();
    }
}
