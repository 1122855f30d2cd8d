/*
 * Opens the detail screens (article, gallery, video, social post and sponsored tweet) and checks
 * what they show and what they send. openFrom signs in, waits until a tab lists the item, then
 * clicks the adapter's row for it and returns the screen that starts. Here find collects every
 * view of a type, unlike CelebritiesTest.find, which returns only the first. What the host cannot
 * do alone is supplied through Robolectric shadows: a share target, a playable media source, the
 * surface's creation, the page's script calls and its page events. Impressions are read from
 * ContentSearchServer after it is cleared.
 */
package com.alralor.people.celebwatch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alralor.people.celebwatch.activity.CelebrityDetailActivity;
import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.activity.PhotoGalleryDetailActivity;
import com.alralor.people.celebwatch.activity.SocialPostDetailActivity;
import com.alralor.people.celebwatch.activity.SponsoredTweetDetailActivity;
import com.alralor.people.celebwatch.activity.WebPageActivity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.people.celebwatch.view.HeroListItemView;
import com.alralor.people.celebwatch.view.SponsoredTweetListItemView;
import com.alralor.people.celebwatch.widget.VideoSurfaceView;
import com.alralor.sdk.widget.ImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.ContentSearchServer;
import start.AppTestRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screens, reached from the All tab's rows, share and impressions. */
@RunWith(AppTestRunner.class)
public class DetailsTest {

    /** Signs in, then clicks the row of a tab (0 All, 1 My Feed) that shows the item, as a user does; returns the screen it opens. */
    static <T extends Activity> T openFrom(int tab, String contentId) {
        // Every call signs in again, so each test starts from the same account.
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        PullToRefreshListView all = Screens.feedList(main, tab);
        Screens.waitFor("the row of " + contentId, () -> Screens.shownContents(all).stream()
                .anyMatch(c -> c.getContentId().equals(contentId)));
        ListView list = all.getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        // Walks the adapter, not the laid-out children, so the item is found even when its row is
        // off screen.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Content && contentId.equals(((Content) item).getContentId())) {
                // A row built afresh with no view to reuse still handles the click as a shown row
                // does.
                adapter.getView(i, null, list).performClick();
                return Screens.next();
            }
        }
        // Reached only when the adapter holds no item with that id.
        throw new AssertionError(contentId + " is not in the tab");
    }

    /**
     * Depth-first: the view itself comes first, then each child's matches in child order; the list
     * is empty when nothing matches.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void articleShowsItsItemImageAndCelebritiesAndSendsItsImpression() throws Exception {
        // Impressions from earlier tests are cleared so that the first one recorded is this
        // article's.
        ContentSearchServer.impressions().clear();
        Activity article = openFrom(0, "article-03");

        String shown = Screens.text(article.getWindow().getDecorView());
        // Modified at 12:50, which the twelve-hour clock shows as 12:50PM.
        assertTrue(shown, shown.startsWith("Sofia Wrenfield steps out in the city\nBy STAFF WRITER 3 | 11/10/26 12:50PM\n"));
        // The article lists its celebrities by name, each on a line of its own.
        assertTrue(shown, shown.contains("\nSofia Wrenfield\n"));
        WebView body = article.findViewById(R.id.web_body);
        // The body is loaded as HTML data with a base URL, so it is checked through that call's
        // data.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data
                .contains("<p>Sofia Wrenfield steps out in the city, and fans are thrilled.</p>"));
        ImageView photo = article.findViewById(R.id.img_photo);
        Screens.waitFor("the lead image", () -> photo.getLoadState() == ImageView.STATE_LOADED);
        android.widget.ImageView celebrityPicture = (android.widget.ImageView) article.findViewById(R.id.ivCelebProfilePic);
        Screens.waitFor("the first celebrity's picture", () -> celebrityPicture.getDrawable() != null);

        // The body's height script calls webView.setHeight through the registered interface.
        Object bridge = shadowOf(body).getJavascriptInterface("webView");
        // The bridge's class may not be public, so its method is found and called by reflection.
        Method setHeight = bridge.getClass().getMethod("setHeight", int.class);
        setHeight.setAccessible(true);
        setHeight.invoke(bridge, 800);
        // The layout adds 20 to the reported height: 800 gives 820.
        Screens.waitFor("the body's height", () -> body.getLayoutParams().height == 820);

        Screens.waitFor("the impression", () -> !ContentSearchServer.impressions().isEmpty());
        JSONObject sent = new JSONObject(ContentSearchServer.impressions().get(0));
        // The impression names the content with a prefix added to its id.
        assertEquals("lily-article-03", sent.getJSONArray("content.ids").getString(0));
        // The impression also carries a non-empty user id.
        assertTrue(sent.getString("user.id").length() > 0);
    }

    @Test
    public void articleInfoOpensTheTermsPage() {
        Activity article = openFrom(0, "article-03");
        shadowOf(article).clickMenuItem(R.id.menu_info);
        WebPageActivity page = Screens.next();
        WebView view = (WebView) page.findViewById(R.id.web_view);
        // The info item opens the terms page on the content host.
        assertEquals("https://localhost:8443/terms", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void gallerySwipesThroughItsPhotosAndSharesThePhotoShown() {
        // A share app the chooser can list (the host has none).
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "example.messages";
        messages.activityInfo.name = "example.messages.Send";
        messages.activityInfo.applicationInfo = new ApplicationInfo();
        messages.activityInfo.applicationInfo.packageName = "example.messages";
        messages.activityInfo.applicationInfo.nonLocalizedLabel = "Messages";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);

        // Tab 1 is My Feed, which filters the gallery by the followed celebrities.
        PhotoGalleryDetailActivity gallery = openFrom(1, "gallery-01");
        // My Feed opens a gallery for the followed celebrities: the reader follows celeb02, not
        // celeb08, so the third photo (celeb08 alone) is left out.
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1 of 2", String.valueOf(gallery.getSupportActionBar().getTitle()));
        pager.setCurrentItem(1);
        Screens.waitFor("the second photo", () -> "2 of 2".equals(String.valueOf(gallery.getSupportActionBar().getTitle())));
        // The caption counts the gallery's full three photos, while the title counts the two
        // shown.
        assertTrue(Screens.text(pager).contains("Photo 2 of 3"));

        shadowOf(gallery).clickMenuItem(R.id.menu_share);
        // Picks the chooser's first entry, the only registered target.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        // The share goes to the registered target, so the started intent names its class.
        assertEquals("example.messages.Send", share.getComponent().getClassName());
        // The gallery's URL has no ',', so the photo's id goes at its end.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
                share.getStringExtra(Intent.EXTRA_TEXT).contains("https://localhost:8443/gallery/gallery-01_gallery-01-m2"));
    }

    @Test
    public void videoLooksUpItsUrlAndPreparesThePlayer() {
        String url = "https://localhost:8443/videos/video-01.mp4";
        // The host's MediaPlayer plays only sources it is told of.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener keeps the player the screen creates, so its state can be read.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        // Opening the video looks up its URL; the player prepares only once the surface exists.
        Activity video = openFrom(0, "video-01");
        // The window creates the surface, as a device does.
        VideoSurfaceView surface = video.findViewById(R.id.video_surface_view);
        // Every registered surface callback is called, as the window would call it.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // PREPARED shows that the source registered above was accepted and loaded.
        Screens.waitFor("the player to prepare",
                () -> player[0] != null && shadowOf(player[0]).getState() == ShadowMediaPlayer.State.PREPARED);
        assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());
    }

    @Test
    public void heroSocialPostOpensItsDetailWhoseInfoButtonOpensTheTerms() {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        HeroListItemView[] row = new HeroListItemView[1];
        // The hero may be any of several hero rows, so each is checked for youtube-01's content.
        Screens.waitFor("the hero row of youtube-01", () -> {
            for (HeroListItemView hero : find(main.getWindow().getDecorView(), HeroListItemView.class)) {
                if ("youtube-01".equals(hero.getContent().getContentId())) {
                    row[0] = hero;
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        SocialPostDetailActivity post = Screens.next();
        assertTrue(Screens.text(post.getWindow().getDecorView())
                .startsWith("Info\nRafael Dunmoreau\n@rafaeldunmoreautv\nHaving the best day with the crew! #1\nPosted Oct 24, 2026"));

        post.findViewById(R.id.btn_show_info).performClick();
        // The info button starts the web page screen; only the class is checked.
        assertEquals(WebPageActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sponsoredRowOfACelebritysTwitterTabOpensTheSponsoredTweet() throws Exception {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        // Opens celeb04's profile directly, without going through a feed.
        NavigationUtils.startCelebrityDetailActivity(main, new CelebrityService().getCelebrity("celeb04"));
        CelebrityDetailActivity profile = Screens.next();
        ((ViewPager) profile.findViewById(R.id.viewPager)).setCurrentItem(3);
        // The row is bound as the list binds it once scrolled to: the tab's list is below the screenful the host lays out.
        View[] row = new View[1];
        Screens.waitFor("the sponsored row", () -> {
            for (ListView list : find(profile.getWindow().getDecorView(), ListView.class)) {
                // The inner loop stops at the first sponsored row; a non-sponsored view resets
                // row[0] to null so the search goes on.
                for (int i = 0; row[0] == null && i < list.getCount(); i++) {
                    View view = list.getAdapter().getView(i, null, list);
                    row[0] = view instanceof SponsoredTweetListItemView ? view : null;
                }
            }
            return row[0] != null;
        });
        // The sponsor's handle shows once the tweet has loaded into the row.
        Screens.waitFor("the sponsored tweet", () -> Screens.text(row[0]).contains("@meadowlaneshoes"));
        row[0].performClick();
        SponsoredTweetDetailActivity detail = Screens.next();
        // The detail screen's text starts with the sponsored label, the sponsor's name and handle,
        // and the tweet.
        assertTrue(Screens.text(detail.getWindow().getDecorView()).startsWith("Info\nSPONSORED TWEET\nMeadow Lane Shoes\n"
                + "@meadowlaneshoes\nOur new spring collection is here. Tap to see it!\nPosted Oct 17, 2014"));
    }
}
