/*
 * Checks where the app places ads and what it reports, by running it in AppTestRunner and reading
 * the views and adapters the ads end up in. The feed test signs in with Screens.startAndSignIn,
 * pages the All tab's list and reads the rows of TimelineAdAdapter. The detail tests open an
 * article or a gallery through DetailsTest.openFrom. The rating test relaunches the splash screen
 * and moves the main looper's clock forward, and the tracking test reads the hits ADMS_Measurement
 * recorded. Each ad view shows text naming its ad unit and size, so Screens.text can compare them.
 */
package com.alralor.people.celebwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.activity.PhotoGalleryDetailActivity;
import com.alralor.people.celebwatch.activity.SplashScreenActivity;
import com.alralor.people.celebwatch.fragment.TimelineAdAdapter;
import com.alralor.people.celebwatch.model.dto.AdColonyPlaceHolder;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;

import start.AppTestRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feed ads, the snap banner, the article banner, the gallery's ad page, the rating prompt and page tracking. */
@RunWith(AppTestRunner.class)
public class AdsTest {

    @Test
    public void allTabPlacesInlineAdsAndTheSnapBannerAndAnAdColonyEventSwapsInTheNativeAd() {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        PullToRefreshListView all = Screens.feedList(main, 0);
        // 10 items on the first page, or 15 when the hero's load loses its race to save the same
        // items with the feed's: the ad rows fall at the same places after the second page.
        Screens.waitFor("the first page", () -> !Screens.shownContents(all).isEmpty() && !all.isRefreshing());
        // Pulls the list to load the second page; 25 or more contents means that page has arrived,
        // whichever size the first page had.
        StartTest.pull(all, true);
        Screens.waitFor("the second page", () -> Screens.shownContents(all).size() >= 25);
        ListView list = all.getRefreshableView();
        // The list has header views, so it wraps the ad adapter in a HeaderViewListAdapter; the
        // positions below are adapter positions, not list positions.
        TimelineAdAdapter ads = (TimelineAdAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Snap row at index 3; inline rows after 6 content rows, then every 8 (integers.xml).
        List<Integer> inline = new ArrayList<>();
        // Collects the adapter positions of the AdColony placeholders. Positions 0 to 2 are
        // content, 3 is the snap row and 4 to 6 are content, which makes six content rows and an
        // ad at 7. Eight content rows then give 16, and eight more give 25.
        for (int i = 0; i < ads.getCount(); i++) {
            if (ads.getItem(i) instanceof AdColonyPlaceHolder) {
                inline.add(i);
            }
        }
        // The snap row's item is the SNAP_AD_OBJECT marker, so equality picks it out.
        assertEquals(TimelineAdAdapter.SNAP_AD_OBJECT, ads.getItem(3));
        assertEquals(List.of(7, 16, 25), inline);
        // The snap row holds the homepage banner once it has loaded.
        assertEquals("Ad /1000/celebwatch/homepage [320x50]\n", Screens.text(ads.getView(3, null, list)));

        // Adds the header count to turn adapter position 7 into a list position.
        int at = list.getHeaderViewsCount() + 7;
        list.setSelection(at);
        // Once scrolled, the ad row is the first child, so getChildAt(0) below returns that row.
        Screens.waitFor("the first ad row", () -> list.getFirstVisiblePosition() == at);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // Rebinds the row as the list does a recycled one (once the slot's earlier load is done);
        // the creative's app event comes before the load ends, as the ad SDK sends it.
        Screens.waitFor("the ad row's request", () -> ads.getView(7, row, list) == row && row.getChildCount() > 0);
        ((PublisherAdView) row.getChildAt(0)).fireAppEvent("AdColony", "Native");
        // The native ad replaces the banner inside the same row view, so the test reads the row's
        // text until it begins with the sponsored label.
        Screens.waitFor("the native ad", () -> Screens.text(row).startsWith("SPONSORED CONTENT\n"));
        assertEquals("SPONSORED CONTENT\nAdvertiser\nSponsored video (vz-prod-news)\nNative ad vz-prod-news\n", Screens.text(row));
    }

    @Test
    public void articleShowsItsFooterBanner() {
        // The banner loads in the background, so the test waits for its text instead of reading it
        // at once.
        Activity article = DetailsTest.openFrom(0, "article-03");
        View banner = article.findViewById(R.id.ad_view);
        Screens.waitFor("the article banner", () -> Screens.text(banner).equals("Ad /1000/celebwatch/article [320x50]\n"));
    }

    @Test
    public void galleryLongerThanTheIntervalGetsAnAdPageAfterItsFourthPhoto() {
        // gallery-05 has 7 photos, more than photo_gallery_interstitial_interval (4).
        PhotoGalleryDetailActivity gallery = DetailsTest.openFrom(0, "gallery-05");
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        // Seven photos plus one ad page make 8 pages.
        Screens.waitFor("the ad page", () -> pager.getAdapter().getCount() == 8);
        // Index 4 is the fifth page, the one after the fourth photo, which the title shows as 5 of
        // 8.
        pager.setCurrentItem(4);
        Screens.waitFor("the ad page shown", () -> "5 of 8".equals(String.valueOf(gallery.getSupportActionBar().getTitle())));
        // The pager's text also holds the other pages it keeps laid out, so only containment is
        // checked.
        assertTrue(Screens.text(pager).contains("Ad /1000/celebwatch/photos [300x250]\n"));
    }

    @Test
    public void ratingPromptComesOnTheThirdRunAfterItsDelayAndRateOpensTheStore() {
        // The latest alert after the first run is kept as a baseline, so the asserts can show that
        // no newer alert appears early.
        Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        // Runs 2 and 3 each relaunch from the splash screen and open the screen it starts.
        for (int run = 2; run <= 3; run++) {
            Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
            Screens.next();
            // No prompt on the second run, nor before the third run's delay (integers.xml).
            assertSame(signIn, ShadowAlertDialog.getLatestAlertDialog());
            // Moves the looper's clock 2 seconds forward, enough to pass the prompt's delay; only
            // on run 3 does a prompt follow.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate CelebWatch", shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets any work the click posted run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.alralor.people.celebwatch", store.getDataString());
    }

    @Test
    public void startScreensReportTheirPagesToMeasurement() {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
        // Cleared so that only the hits from this run are compared.
        measurement.getTrackedHits().clear();
        Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        List<String> pages = new ArrayList<>();
        for (ADMS_Measurement.Hit hit : measurement.getTrackedHits()) {
            // Each hit is flattened to its app state, its prop keyed 16 and its events; the list
            // keeps the order in which the hits were recorded.
            pages.add(hit.appState + " " + hit.props.get(16) + " " + hit.events);
        }
        assertEquals(List.of("pe app|registration|teaser registration event1",
                "pe app|registration|subscriber signin registration event1", "pe app|registration|follow registration event1",
                "pe app|home|people news home event1", "pe app|home|your celebs home event1"), pages);
        // Start-up also starts comScore and registers the Crashlytics kit with Fabric.
        assertTrue(comScore.isStarted());
        assertNotNull(Fabric.getKit(Crashlytics.class));
    }
}
