/*
 * Activity with no layout of its own that carries out one Twitter action (favorite, retweet or
 * reply) taken from the intent it was started with. When favorite or retweet finds no stored
 * access token, it first signs the user in through OAuth. authorize fetches a request token and
 * opens its authorization URL in a browser. Twitter then redirects to the celebtracker callback
 * URI, which arrives through onNewIntent, and handleIntent in onResume exchanges its
 * oauth_verifier for an access token. That token is saved to private SharedPreferences, the
 * original intent is restored and handled again, and this time the action runs, reporting through
 * a toast or dialog and mResultEvent.
 */
package com.alralor.people.celebwatch.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.util.Event;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterApiActivity extends Activity {

    public final static String EXTRA_CONSUMER_KEY = "com.alralor.people.celebwatch.intent.EXTRA_CONSUMER_KEY";
    public final static String EXTRA_CONSUMER_SECRET = "com.alralor.people.celebwatch.intent.EXTRA_CONSUMER_SECRET";
    /**
     * Extras read by handleIntent: the status id is a decimal tweet id string for favorite and
     * retweet, while the handle and Intent.EXTRA_TEXT build a reply.
     */
    public static final String EXTRA_STATUS_ID = "com.alralor.people.celebwatch.intent.EXTRA_STATUS_ID";
    public static final String EXTRA_CELEBRITY_TWITTER_HANDLE = "com.alralor.people.celebwatch.intent.EXTRA_CELEBRITY_TWITTER_HANDLE";

    /**
     * Actions dispatched by handleIntent, matched case-insensitively.
     */
    public static final String ACTION_FAVORITE = "com.alralor.people.celebwatch.intent.ACTION_FAVORITE";
    public static final String ACTION_RETWEET = "com.alralor.people.celebwatch.intent.ACTION_RETWEET";
    public static final String ACTION_REPLY = "com.alralor.people.celebwatch.intent.ACTION_REPLY";

    public final static int REQUEST_CODE_REPLY = 876;

    /**
     * Private SharedPreferences file holding the access token key, token secret and user id under
     * the three keys below.
     */
    public static final String PREFERENCE = "com.alralor.people.celebwatch.twitter.prefs";

    public static final String PREF_TOKEN_KEY = "tokenKey";

    public static final String PREF_TOKEN_SECRET = "tokenSecret";

    public static final String PREF_USER_ID = "userId";

    /**
     * Triggered with null after a successful favorite and with the Task.Error on failures; callers
     * reach it through getResultEvent.
     */
    private Event<Task.Error> mResultEvent;

    /**
     * Request token from authorize, kept only in memory until the verifier callback arrives, so
     * the exchange works only if this same instance receives that callback.
     */
    private RequestToken mPendingRequestToken;

    private AccessToken mAccessToken;

    /**
     * Intent captured in onCreate. After sign-in, the current intent is the callback URI, so this
     * one is restored with setIntent to let the pending action run.
     */
    private Intent mOriginalIntent;

    /**
     * Set before handing off to the browser or tweet client, so that coming back without a new
     * intent closes this activity; onNewIntent clears it so the callback intent is handled.
     */
    private boolean mFinishOnResume;

    /**
     * Created lazily in onResume; onPause hides it when it is showing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Loaded from preferences in loadSavedAccessToken (0 when absent) and written back by
     * storeAccessToken.
     */
    private long mUserId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOriginalIntent = getIntent();

        mResultEvent = new Event<Task.Error>();

        Log.d("TwitterApiActivity", String.format("START"));

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();


        // After a hand-off, a resume that was not preceded by onNewIntent ends the activity
        // instead of running the action again.
        if(mFinishOnResume) {
            finish();
        } else {
            if(mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Loading...");
            }

            // Runs on every resume, so the first launch, the OAuth callback and the restored
            // original intent all pass through here.
            handleIntent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to the foreground while still holding the launch intent means no callback
        // replaced it, so the activity closes.
        if(getIntent().equals(mOriginalIntent)) {
            finish();
        }
    }

    private void handleIntent() {

        Log.d("TwitterApiActivity", String.format("HANDLE INTENT"));

        // Reloaded each time, so a token saved by an earlier sign-in lets favorite and retweet
        // skip authorize.
        loadSavedAccessToken();

        Intent startIntent = getIntent();

        Uri data = startIntent.getData();

        if(data != null) {
            List<NameValuePair> params = URLEncodedUtils.parse(URI.create(data.toString()), "UTF-8");

            String verifier = null;

            // If the parameter appears more than once, the last value wins.
            for(NameValuePair param : params) {
                if(param.getName().equalsIgnoreCase("oauth_verifier")) {
                    verifier = param.getValue();
                }
            }

            if(verifier != null) {
                requestAccessToken(verifier, mPendingRequestToken);
            }
        } else {
            // Otherwise the action chooses the operation; an action matching none of the three
            // does nothing.
            String action = startIntent.getAction();
            String statusId = startIntent.getStringExtra(EXTRA_STATUS_ID);
            String celebTwitterName = startIntent.getStringExtra(EXTRA_CELEBRITY_TWITTER_HANDLE);
            String message = startIntent.getStringExtra(Intent.EXTRA_TEXT);
            if(action.equalsIgnoreCase(ACTION_REPLY)) {
                reply(celebTwitterName, message);
            } else if(action.equalsIgnoreCase(ACTION_RETWEET)) {
                reTweet(statusId);
            } else if(action.equalsIgnoreCase(ACTION_FAVORITE)) {
                favorite(statusId);
            }
        }

    }


    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Cleared so the following onResume handles this intent rather than finishing.
        mFinishOnResume = false;

        // Replaces the intent that getIntent returns, which is what handleIntent reads.
        setIntent(intent);

        Log.d("TwitterApiActivity", String.format("NEW INTENT"));
    }

    public void authorize() {
        // Cleared so that only a token from this attempt can be paired with the next verifier.
        mPendingRequestToken = null;

        Twitter twitter = getTwitterInstance();

        // Twitter redirects to this URI after the user approves, bringing the verifier back to
        // handleIntent through onNewIntent.
        TwitterRequestTokenTask tokenTask = new TwitterRequestTokenTask(twitter, "celebtracker://twittercallback");

        tokenTask.registerOnCompleteCallback(new Task.Callback<RequestToken>() {
            @Override
            public void onTaskSuccess(RequestToken successObj) {
                mPendingRequestToken = successObj;

                if(successObj != null) {
                    Intent authIntent = new Intent(Intent.ACTION_VIEW);
                    authIntent.setData(Uri.parse(successObj.getAuthorizationURL()));
                    // Set before leaving, so that backing out of the browser without the callback
                    // finishes this activity.
                    mFinishOnResume = true;
                    startActivity(authIntent);
                }
            }

            @Override
            public void onTaskFailure(Task.Error failureError, boolean cancelled) {
                ErrorHelper.show(TwitterApiActivity.this, failureError);
            }

            @Override
            public void onTaskProgress(Integer progress) {

            }
        });

        tokenTask.start();
    }

    /**
     * Builds a new client on each call from the consumer credentials in string resources, and
     * attaches the access token only when one has been loaded or obtained.
     */
    private Twitter getTwitterInstance() {
        String key = getResources().getString(R.string.twitter_consumer_key);
        String secret = getResources().getString(R.string.twitter_consumer_secret);

        if(key == null) {
            throw new RuntimeException("Twitter consumer key is missing");
        }

        if(secret == null) {
            throw new RuntimeException("Twitter consumer secret is missing");
        }

        Twitter twitter = new TwitterFactory().getInstance();

        twitter.setOAuthConsumer(key, secret);

        if(mAccessToken != null) {
            twitter.setOAuthAccessToken(mAccessToken);
        }

        return twitter;
    }

    /**
     * Exchanges the verifier together with the request token it belongs to. On success it stores
     * the token and replays the original intent, which now passes hasValidToken.
     */
    public void requestAccessToken(String verifierCode, RequestToken aRequestToken) {
        Twitter twitter = getTwitterInstance();

        TwitterAccessTokenTask accessTokenTask = new TwitterAccessTokenTask(twitter, aRequestToken, verifierCode);

        accessTokenTask.registerOnCompleteCallback(new Task.Callback<AccessToken>() {
            @Override
            public void onTaskSuccess(AccessToken successObj) {
                mAccessToken = successObj;

                storeAccessToken();

                // mOriginalIntent is set in onCreate, so the else branch runs only if that launch
                // intent was null.
                if(mOriginalIntent != null) {
                    setIntent(mOriginalIntent);
                    handleIntent();
                } else {
                    NavigationUtils.startMainTimeline(TwitterApiActivity.this);
                    finish();
                }
            }

            @Override
            public void onTaskFailure(Task.Error failureError, boolean cancelled) {
                mResultEvent.trigger(this, failureError);

                showErrorDialog("There was an error signing in to Twitter. Please try again later", true);
            }

            @Override
            public void onTaskProgress(Integer progress) {

            }
        });

        accessTokenTask.start();
    }

    /**
     * Writes synchronously through commit. The token fields are written only when a token exists,
     * so with a null token the previously stored values stay.
     */
    private void storeAccessToken() {
        SharedPreferences pref = this.getSharedPreferences(PREFERENCE, MODE_PRIVATE);

        SharedPreferences.Editor edit = pref.edit();

        edit.putLong(PREF_USER_ID, mUserId);


        if(mAccessToken != null) {
            edit.putString(PREF_TOKEN_KEY, mAccessToken.getToken());

            edit.putString(PREF_TOKEN_SECRET, mAccessToken.getTokenSecret());
        }


        edit.commit();
    }

    private void loadSavedAccessToken() {
        SharedPreferences pref = this.getSharedPreferences(PREFERENCE, MODE_PRIVATE);


        mUserId = pref.getLong(PREF_USER_ID, 0);

        String token = pref.getString(PREF_TOKEN_KEY, null);
        String secret = pref.getString(PREF_TOKEN_SECRET, null);

        // Both parts are needed; if either is missing, mAccessToken keeps its current value.
        if(token != null && secret != null) {
            mAccessToken = new AccessToken(token, secret);
        }
    }

    /**
     * Without a usable token this only starts authorize. The favorite itself runs after sign-in,
     * when the restored intent is handled again.
     */
    public void favorite(String statusId) {

        if(!hasValidToken()) {
            authorize();
        } else {
            Twitter twitter = getTwitterInstance();

            // A missing id is reported through mResultEvent and ends the activity without a
            // dialog.
            if(statusId == null) {
                mResultEvent.trigger(this, new Task.Error(-1, "ContentID cannot be null"));
                finish();
            } else {
                // statusId must be a decimal tweet id, since Long.parseLong throws on anything
                // else.
                TwitterFavoriteTask favoriteTask = new TwitterFavoriteTask(twitter, Long.parseLong(statusId));

                favoriteTask.registerOnCompleteCallback(new Task.Callback<Status>() {
                    @Override
                    public void onTaskSuccess(Status successObj) {
                        // Success is signalled with a null error.
                        mResultEvent.trigger(this, null);

                        showSuccessToast("This tweet has been added to your favorites.");

                        finish();
                    }

                    @Override
                    public void onTaskFailure(Task.Error failureError, boolean cancelled) {
                        mResultEvent.trigger(this, failureError);

                        showErrorDialog("There was an error adding this tweet to your favorites. Please try again later", true);
                    }

                    @Override
                    public void onTaskProgress(Integer progress) {

                    }
                });

                favoriteTask.start();
            }
        }
    }

    /**
     * Uses the same sign-in and missing-id handling as favorite; on success it shows only a toast.
     */
    public void reTweet(String statusId) {

        if(!hasValidToken()) {
            authorize();
        } else {
            Twitter twitter = getTwitterInstance();

            if(statusId == null) {
                mResultEvent.trigger(this, new Task.Error(-1, "ContentID cannot be null"));
                finish();
            } else {
                // statusId must be a decimal tweet id, since Long.parseLong throws on anything
                // else.
                TwitterRetweetTask retweetTask = new TwitterRetweetTask(twitter, Long.parseLong(statusId));

                retweetTask.registerOnCompleteCallback(new Task.Callback<Status>() {
                    @Override
                    public void onTaskSuccess(Status successObj) {
                        showSuccessToast("Re-Tweet Successful!");

                        finish();
                    }

                    @Override
                    public void onTaskFailure(Task.Error failureError, boolean cancelled) {
                        mResultEvent.trigger(this, failureError);

                        showErrorDialog("There was an error re-tweeting this tweet. Please try again later", true);
                    }

                    @Override
                    public void onTaskProgress(Integer progress) {

                    }
                });

                retweetTask.start();
            }
        }

    }

    /**
     * Replies by handing the text to an installed Twitter client rather than calling the API, so
     * no access token is involved.
     */
    public void reply(String celebTwitterHandle, String message) {
        Intent tweetIntent = findTwitterClient();

        if(tweetIntent == null) {
            // With no client found, the dialog's Ok button and cancelling the dialog both end the
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Twitter Error");
            builder.setMessage("Unable to find an installed Twitter app. Please download the official Twitter app on the Google Play store");
            builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    TwitterApiActivity.this.finish();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            AlertDialog dlg = builder.create();
            dlg.show();

        } else {
            // With handle celeb and message Hi, the text becomes "@celeb:" and then "@celeb: Hi".
            // With no handle it is the message alone, which may be null.
            String messageFormatted = message;

            if(celebTwitterHandle != null) {
                messageFormatted = String.format("@%s:", celebTwitterHandle, messageFormatted);
            }

            // append the message only after a handle prefix, otherwise it is already the text
            if(message != null && celebTwitterHandle != null) {
                messageFormatted = String.format("%s %s", messageFormatted, message);
            }

            tweetIntent.putExtra(Intent.EXTRA_TEXT, messageFormatted);

            // finish below ends the activity right after the client is launched.
            mFinishOnResume = true;

            startActivityForResult(tweetIntent, REQUEST_CODE_REPLY);

            finish();
        }
    }

    /**
     * Checks only that both token parts are present; the token is not verified with Twitter.
     */
    private boolean hasValidToken() {
        return mAccessToken != null && mAccessToken.getToken() != null && mAccessToken.getTokenSecret() != null;
    }

    /**
     * Finds activities that accept a plain-text intent and returns that intent pinned to the first
     * match. Because the outer loop walks the list, list order sets the preference:
     * com.twitter.android wins over com.twidroid when both are installed. Returns null when none
     * match.
     */
    public Intent findTwitterClient() {
        final String[] twitterApps = {
                "com.twitter.android",
                "com.twidroid",
                "com.handmark.tweetcaster",
                "com.thedeck.android"
        };
        Intent tweetIntent = new Intent();
        tweetIntent.setType("text/plain");

        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (String twitterApp : twitterApps) {
            for (ResolveInfo resolveInfo : list) {
                String p = resolveInfo.activityInfo.packageName;
                // A prefix match also accepts packages whose names extend a listed one.
                if (p != null && p.startsWith(twitterApp)) {
                    tweetIntent.setPackage(p);
                    return tweetIntent;
                }
            }
        }
        return null;
    }
    public Event<Task.Error> getResultEvent() {
        return mResultEvent;
    }

    private void showSuccessToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * When finishOnDismiss is true, both Ok and cancelling the dialog end the activity; otherwise
     * the dialog has no button and the activity stays open.
     */
    private void showErrorDialog(String msg, boolean finishOnDismiss) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("Twitter");
        dlg.setMessage(msg);
        if(finishOnDismiss) {
            dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
        dlg.show();
    }
}
