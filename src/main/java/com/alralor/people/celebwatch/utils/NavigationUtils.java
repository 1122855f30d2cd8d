/*
 * Static helpers that move the user between screens. They swap feed fragments into a given
 * container, launch app activities with an id extra, and fire implicit intents for the web and for
 * Twitter-style actions. Content routing picks the screen from the object's runtime subtype.
 * startDetailActivity tries the local store through ContentService first and only falls back to an
 * asynchronous fetch task, whose callbacks share the ProgressView dialog and show an alert when
 * nothing comes back. Video and comment screens check network reachability first and show an
 * offline error instead of launching.
 */
package com.alralor.people.celebwatch.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.activity.ArticleDetailActivity;
import com.alralor.people.celebwatch.activity.CelebrityBioActivity;
import com.alralor.people.celebwatch.activity.CelebrityDetailActivity;
import com.alralor.people.celebwatch.activity.CelebritySelectionActivity;
import com.alralor.people.celebwatch.activity.CommentsActivity;
import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.activity.PhotoGalleryDetailActivity;
import com.alralor.people.celebwatch.activity.SettingsActivity;
import com.alralor.people.celebwatch.activity.SocialPostDetailActivity;
import com.alralor.people.celebwatch.activity.SponsoredTweetDetailActivity;
import com.alralor.people.celebwatch.activity.VideoPlayerActivity;
import com.alralor.people.celebwatch.activity.WebPageActivity;
import com.alralor.people.celebwatch.activity.reg.RegistrationOptionActivity;
import com.alralor.people.celebwatch.activity.reg.RegistrationSignInActivity;
import com.alralor.people.celebwatch.activity.reg.RegistrationSignInOrTrialActivity;
import com.alralor.people.celebwatch.fragment.AllFeedFragment;
import com.alralor.people.celebwatch.fragment.UserFeedFragment;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.NewsArticle;
import com.alralor.people.celebwatch.model.PhotoGallery;
import com.alralor.people.celebwatch.model.SocialPost;
import com.alralor.people.celebwatch.model.SponsoredTweet;
import com.alralor.people.celebwatch.model.Video;
import com.alralor.people.celebwatch.service.ContentService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.service.SingleContentFetcherTask;
import com.alralor.people.celebwatch.view.ProgressView;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.util.NetworkUtils;

import java.sql.SQLException;

/**
 * Every member is static; the caller supplies the Context or FragmentManager that carries out the
 * navigation, so no instance state exists beyond shareType.
 */
public class NavigationUtils {

    /**
     * Process-wide, mutable share selection holding one of the SharingMethod codes; it starts at
     * GENERIC (0), and any caller may overwrite it for every other caller.
     */
    public static int shareType = SharingMethod.GENERIC;

    /**
     * Looks up an existing instance by tag so a feed already held by the manager is reused rather
     * than rebuilt; a new one is created only when the tag finds nothing.
     */
    public static void displayAllFeedFragment(FragmentManager fragmentManager, int containerFragmentId) {
        AllFeedFragment allFeedFragment = (AllFeedFragment)fragmentManager.findFragmentByTag(AllFeedFragment.TAG);
        if (allFeedFragment == null) {
            allFeedFragment = new AllFeedFragment();
        }
        // Skipping an already added fragment keeps repeated taps from pushing duplicate back stack
        // entries; replace removes whatever occupied the container, and addToBackStack lets Back
        // restore it.
        if (!allFeedFragment.isAdded()) {
            fragmentManager.beginTransaction().replace(containerFragmentId, allFeedFragment, AllFeedFragment.TAG).addToBackStack(AllFeedFragment.TAG).commit();
        }
    }

    /**
     * Same reuse-by-tag and add-once pattern as the all-feed helper, applied to the user feed
     * under its own tag.
     */
    public static void displayUserFeedFragment(FragmentManager fragmentManager, int containerFragmentId) {
        UserFeedFragment userFeedFragment = (UserFeedFragment)fragmentManager.findFragmentByTag(UserFeedFragment.TAG);
        if (userFeedFragment == null) {
            userFeedFragment = new UserFeedFragment();
        }
        if (!userFeedFragment.isAdded()) {
            fragmentManager.beginTransaction().replace(containerFragmentId, userFeedFragment, UserFeedFragment.TAG).addToBackStack(UserFeedFragment.TAG).commit();
        }
    }

    public static void displayCelebritySelectionActivity(Context context) {
        Intent intent = new Intent(context, CelebritySelectionActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the id travels in the intent under "celebrity_id", so the target screen must load the
     * celebrity itself; aCelebrity must be non-null.
     */
    public static void startCelebrityDetailActivity(Context context, Celebrity aCelebrity) {
        Intent intent = new Intent(context, CelebrityDetailActivity.class);
        intent.putExtra("celebrity_id", aCelebrity.getCelebrityId());
        context.startActivity(intent);
    }

    /**
     * Uses the same "celebrity_id" key as the detail screen, so both screens read the extra the
     * same way.
     */
    public static void startCelebrityBioActivity(Context context, Celebrity aCelebrity) {
        Intent intent = new Intent(context, CelebrityBioActivity.class);
        intent.putExtra("celebrity_id", aCelebrity.getCelebrityId());
        context.startActivity(intent);
    }

    /**
     * Dispatches on runtime type; a null argument or a Content of any other subtype matches no
     * branch, and nothing is launched.
     */
    public static void startContentDetailActivity(Context context, Content aContent) {

        if (aContent instanceof SocialPost) {
            startSocialPostDetailActivity(context, (SocialPost)aContent);
        }
        else if (aContent instanceof NewsArticle) {
            startArticleDetailActivity(context, (NewsArticle)aContent);
        }
        else if (aContent instanceof PhotoGallery) {
            startPhotoGalleryDetailActivity(context, (PhotoGallery)aContent);
        }
        else if (aContent instanceof Video) {
            startVideoPlayerActivity(context, (Video)aContent);
        }
    }

    /**
     * Passes the id under "content_id", the key shared by the post, article, gallery and video
     * screens.
     */
    public static void startSocialPostDetailActivity(Context context, SocialPost aSocialPost) {
        Intent intent = new Intent(context, SocialPostDetailActivity.class);
        intent.putExtra("content_id", aSocialPost.getContentId());
        context.startActivity(intent);
    }

    /**
     * Playback needs the network, so when it is unreachable the offline error is shown and no
     * activity starts.
     */
    public static void startVideoPlayerActivity(Context context, Video aVideo) {
        if(!NetworkUtils.isNetworkReachable(context)) {
            ErrorHelper.showOfflineError(context);
            return;
        }
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("content_id", aVideo.getContentId());
        context.startActivity(intent);
    }

    /** The alert for content that could be neither found locally nor fetched. */
    private static void showContentNotFound(Context context) {
        // Built on the passed Context, so the dialog appears over whichever screen started the
        // lookup.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error");
        builder.setMessage("Content Not Found").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Opens the detail screen for the given content, loading it from the local store
     * or, if it is not there, fetching it first.
     */
    public static void startDetailActivity(final Context context, String contentId) {

        // Local lookup first; a SQLException is only printed, leaving content null, so a database
        // error is handled like a cache miss and triggers a network fetch.
        ContentService contentService = new ContentService();
        Content content = null;
        try {
            content = contentService.getContent(contentId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (content != null) {
            startContentDetailActivity(context, content);
        } else {
            // Fetch path: the task is built for the same id, and the anonymous callbacks capture
            // the final context to navigate once a result arrives.
            final SingleContentFetcherTask task = new SingleContentFetcherTask(contentId);

            task.registerOnCompleteCallback(new Task.Callback<Content>() {

                @Override
                public void onTaskSuccess(Content successObj) {

                    // The progress dialog is removed before navigating or alerting, so it never
                    // stays on screen behind the next screen or the alert.
                    ProgressView.removeProgressDialog();
                    // A successful fetch can still yield null, which means the content does not
                    // exist, and is reported with the same alert as a failure.
                    if (successObj != null) {
                        startContentDetailActivity(context, successObj);
                    } else {
                        showContentNotFound(context);
                    }
                }

                @Override
                public void onTaskFailure(Task.Error failureError, boolean cancelled) {
                    ProgressView.removeProgressDialog();
                    // A cancelled task ends quietly; only a real failure shows the not-found
                    // alert.
                    if (!cancelled) {
                        showContentNotFound(context);
                    }
                }

                @Override
                public void onTaskProgress(Integer progress) {
                    // Progress may be reported many times; the isShowing check makes only the
                    // first report open the shared dialog.
                    if (!ProgressView.isShowing()) {
                        ProgressView.showProgressDialog(context, "Loading...", false);
                    }
                }

            });

            // Start the task
            task.start();
        }
    }

    /**
     * The whole SponsoredTweet goes into the extras rather than an id, which compiles only because
     * the type is Serializable or Parcelable.
     */
    public static void startSponsoredTweetDetail(Context context, SponsoredTweet sponsoredTweet) {
        Intent intent = new Intent(context, SponsoredTweetDetailActivity.class);
        intent.putExtra("sponsored_tweet", sponsoredTweet);
        context.startActivity(intent);
    }

    public static void startArticleDetailActivity(Context context, NewsArticle aNewsArticle) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("content_id", aNewsArticle.getContentId());
        context.startActivity(intent);
    }

    public static void startPhotoGalleryDetailActivity(Context context, PhotoGallery aPhotoGallery) {
        Intent intent = new Intent(context, PhotoGalleryDetailActivity.class);
        intent.putExtra("content_id", aPhotoGallery.getContentId());
        context.startActivity(intent);
    }

    /**
     * Implicit ACTION_VIEW intent: the system chooses the handler for the URL, and with no
     * matching app startActivity throws ActivityNotFoundException.
     */
    public static void startBrowserActivity(Context context, String sourceUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sourceUrl));
        context.startActivity(intent);
    }

    public static void startSettingsActivity(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * The action, data and class constructor makes the intent explicit, so the terms URL from
     * resources reaches WebPageActivity as intent data instead of an outside browser.
     */
    public static void startTermsOfServiceActivity(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getResources().getString(R.string.terms_of_service_url)), context,
                WebPageActivity.class));
    }

    /**
     * Offline shows the error; a null content or null id launches nothing; otherwise the content
     * id is sent twice, as "content_id" and as "threadId", along with the forum name from
     * resources.
     */
    public static void startCommentActivity(Context context, Content aContent) {
        if (!NetworkUtils.isNetworkReachable(context)) {
            ErrorHelper.showOfflineError(context);
        } else if (aContent != null && aContent.getContentId() != null) {
            Intent intent = new Intent(context, CommentsActivity.class);
            intent.putExtra("content_id",
                    aContent.getContentId());
            intent.putExtra("threadId", aContent.getContentId());
            intent.putExtra("forumName", context.getString(R.string.disqus_shortname));

            context.startActivity(intent);
        }
    }

    /**
     * Wires the info button when the current layout has one; a layout without btn_show_info is
     * left unchanged, so this is safe to call from any activity.
     */
    public static void connectInfoButtonInActivity(final Activity activity) {
        View tosButton = activity.findViewById(R.id.btn_show_info);
        if (tosButton != null) {
            tosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationUtils.startTermsOfServiceActivity(activity);
                }
            });
        }
    }

    /**
     * Records the reply event, then sends an implicit intent on the app's custom action with the
     * default category, so any activity declaring that action handles it.
     */
    public static void startTwitterReply(SocialPost aSocialPost, Context activity) {
        TrackingHelper.trackSocialPostTwitter(activity, "reply");

        // Open reply to tweet.
        Intent intent = new Intent();
        intent.setAction("com.alralor.people.celebwatch.intent.ACTION_REPLY");
        // Only the first linked celebrity's handle is sent; with an empty list the extra is left
        // out and the reply has no target handle.
        if (aSocialPost.getCelebrities().size() > 0) {
            Celebrity celeb = aSocialPost.getCelebrities().get(0);
            String handle = celeb.getHandleTwitter();
            intent.putExtra("com.alralor.people.celebwatch.intent.EXTRA_CELEBRITY_TWITTER_HANDLE", handle);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        activity.startActivity(intent);
    }

    /**
     * Records the retweet event; the post's content id serves as the status id passed to the
     * handling activity.
     */
    public static void startTwitterRetweet(SocialPost aSocialPost, Context activity) {
        TrackingHelper.trackSocialPostTwitter(activity, "retweet");

        // Open retweet activity.
        Intent intent = new Intent();
        intent.setAction("com.alralor.people.celebwatch.intent.ACTION_RETWEET");
        intent.putExtra("com.alralor.people.celebwatch.intent.EXTRA_STATUS_ID", aSocialPost.getContentId());
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        activity.startActivity(intent);
    }

    /**
     * Same shape as retweet but on the favorite action; the status id is again the post's content
     * id.
     */
    public static void startTwitterFavorite(SocialPost aSocialPost, Context activity) {
        TrackingHelper.trackSocialPostTwitter(activity, "favorite");

        // Open favorite activity.
        Intent intent = new Intent();
        intent.setAction("com.alralor.people.celebwatch.intent.ACTION_FAVORITE");
        intent.putExtra("com.alralor.people.celebwatch.intent.EXTRA_STATUS_ID", aSocialPost.getContentId());
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        activity.startActivity(intent);
    }

    /**
     * Sponsored version of reply; the tracking label matches the social-post version, and a null
     * tweet still sends the intent, just without a handle extra.
     */
    public static void startTwitterReply(SponsoredTweet aSponsoredTweet, Context activity) {
        TrackingHelper.trackSocialPostTwitter(activity, "reply");

        // Open reply to tweet.
        Intent intent = new Intent();
        intent.setAction("com.alralor.people.celebwatch.intent.ACTION_REPLY");
        if (aSponsoredTweet != null) {
            String handle = aSponsoredTweet.getTwitterHandle();
            intent.putExtra("com.alralor.people.celebwatch.intent.EXTRA_CELEBRITY_TWITTER_HANDLE", handle);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        activity.startActivity(intent);
    }

    /**
     * Unlike the social-post version, the status id comes from the sponsored tweet's getId.
     */
    public static void startTwitterRetweet(SponsoredTweet aSponsoredTweet, Context activity) {
        TrackingHelper.trackSocialPostTwitter(activity, "retweet");

        // Open retweet activity.
        Intent intent = new Intent();
        intent.setAction("com.alralor.people.celebwatch.intent.ACTION_RETWEET");
        intent.putExtra("com.alralor.people.celebwatch.intent.EXTRA_STATUS_ID", aSponsoredTweet.getId());
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        activity.startActivity(intent);
    }

    /**
     * Favorite for a sponsored tweet, keyed by getId like the retweet above.
     */
    public static void startTwitterFavorite(SponsoredTweet aSponsoredTweet, Context activity) {
        TrackingHelper.trackSocialPostTwitter(activity, "favorite");

        // Open favorite activity.
        Intent intent = new Intent();
        intent.setAction("com.alralor.people.celebwatch.intent.ACTION_FAVORITE");
        intent.putExtra("com.alralor.people.celebwatch.intent.EXTRA_STATUS_ID", aSponsoredTweet.getId());
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        activity.startActivity(intent);
    }

    public static void startMainTimeline(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Records the logout, then clears the stored token and community id; no screen change happens
     * here, so callers navigate afterwards themselves.
     */
    public static void signOut(Context context) {
        TrackingHelper.trackLogout(context);

        // The cast requires ServiceFactory to return a UserPreferences instance, or a
        // ClassCastException is thrown.
        final UserPreferences userPreferences = (UserPreferences) ServiceFactory.getUserPreferences();
        userPreferences.setLucieToken(null);
        userPreferences.setCommunityId(null);
    }

    public static void startSignIn(Context context) {

        Intent intent = new Intent(context, RegistrationSignInActivity.class);
        context.startActivity(intent);
    }

    public static void startRegistrationOptions(Context context) {

        Intent intent = new Intent(context, RegistrationOptionActivity.class);
        context.startActivity(intent);
    }

    public static void startRegistrationSignInOrTrialScreen(Context context) {
        Intent intent = new Intent(context, RegistrationSignInOrTrialActivity.class);
        context.startActivity(intent);
    }

    /**
     * Integer codes for how content is shared; they are the values kept in shareType.
     */
    public static class SharingMethod {
        public static final int EMAIL = 1;
        public static final int FACEBOOK = 2;
        public static final int TWITTER = 3;
        public static final int SMS = 4;
        public static final int GENERIC = 0;

        /**
         * Maps a code to its label; any unknown code, such as 7 or -1, falls to the final branch
         * and reads "Generic", the same as GENERIC (0).
         */
        public static String getSharingMethodName(int sharingCode) {
            if (sharingCode == EMAIL) {
                return "Email";
            } else if (sharingCode == FACEBOOK) {
                return "Facebook";
            } else if (sharingCode == TWITTER) {
                return "Twitter";
            } else if (sharingCode == SMS) {
                return "Sms";
            } else {
                return "Generic";
            }
        }
    }
}
