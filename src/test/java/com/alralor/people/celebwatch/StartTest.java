package com.alralor.people.celebwatch;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.dto.CelebWatchConfiguration;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.sdk.concurrent.Task;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import start.AppTestRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start, the All tab and the My Feed tab, on the content-search stand-in. */
@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Tab positions, passed both to Screens.feedList and to the action bar's getTabAt.
     */
    private static final int ALL = 0;
    private static final int MY_FEED = 1;

    /** The All tab: the hero header holds the newest item, the list the other people items. */
    @Test
    public void startSignsInAndShowsTheHeroAndTheNewestPeopleItemsInTheAllTab() {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        PullToRefreshListView all = Screens.feedList(main, ALL);
        View hero = all.findViewById(R.id.hero_primary_item);
        // The hero's visibility and the item count are polled together; ten items is the first
        // page as these tests expect it.
        Screens.waitFor("the hero and the All tab's items",
                () -> hero.getVisibility() == View.VISIBLE && Screens.shownContents(all).size() == 10);

        assertTrue(Screens.text(hero).contains("Ava walks the red carpet"));
        List<Content> items = Screens.shownContents(all);
        assertEquals("gallery-01", items.get(0).getContentId());
        // Every listed item must come from the people source.
        for (Content item : items) {
            assertEquals("people", item.getSource());
        }
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownStartsOver() {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        PullToRefreshListView all = Screens.feedList(main, ALL);
        // Also waits for the refresh to end, so the pull below starts on an idle list.
        Screens.waitFor("the first page", () -> Screens.shownContents(all).size() == 10 && !all.isRefreshing());

        pull(all, true);
        Screens.waitFor("the second page", () -> Screens.shownContents(all).size() > 10);
        List<Content> items = Screens.shownContents(all);
        // Worked count: the first page gave 10 items, so the second adds 15 for 25 in all. Index
        // 10, the eleventh row, is the first item of the new page.
        assertEquals(25, items.size());
        assertEquals("article-06", items.get(10).getContentId());

        // A pull-down starts over: the list drops back to one page of 10, headed by gallery-01
        // again.
        pull(all, false);
        Screens.waitFor("the refreshed first page", () -> Screens.shownContents(all).size() == 10);
        assertEquals("gallery-01", Screens.shownContents(all).get(0).getContentId());
    }

    /** A pull-down whose search answers with an error keeps the hero and its last refresh time. */
    @Test
    public void aFailedPullDownKeepsTheHeroAndItsRefreshTime() {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        PullToRefreshListView all = Screens.feedList(main, ALL);
        View hero = all.findViewById(R.id.hero_primary_item);
        Screens.waitFor("the hero", () -> hero.getVisibility() == View.VISIBLE && !all.isRefreshing());
        // Recorded before the failure, to compare with the date after it.
        Date refreshed = ServiceFactory.getUserPreferences().getHeroRefreshedDate();

        CelebWatchConfiguration config = CelebrityTrackerApplication.getInstance().getCelebWatchConfig();
        // Points the search at a path under /missing instead of /select, so the request answers
        // with an error; the shared configuration object is changed in place.
        config.setSpotlightBaseUrl(config.getSpotlightBaseUrl().replace("/select", "/missing"));
        pull(all, false);
        // Waits for both the refresh indicator and every background Task, so the checks below see
        // the state after the failed search has been handled.
        Screens.waitFor("the failed refresh", () -> !all.isRefreshing() && Task.getActiveCount() == 0);
        assertEquals(View.VISIBLE, hero.getVisibility());
        assertEquals(refreshed, ServiceFactory.getUserPreferences().getHeroRefreshedDate());
    }

    @Test
    public void myFeedShowsOnlyTheFollowedCelebritiesItemsAndTheFirstUseOverlay() throws Exception {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        // Selecting My Feed for the first time shows the instructional overlay, which is fetched
        // as the latest dialog.
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(MY_FEED));
        Dialog overlay = ShadowDialog.getLatestDialog();
        // Tapping OK must close the overlay and clear its preference.
        overlay.findViewById(R.id.btnOK).performClick();
        assertFalse(overlay.isShowing());
        assertFalse(ServiceFactory.getUserPreferences().showInstructionalOverlay());

        PullToRefreshListView myFeed = Screens.feedList(main, MY_FEED);
        Screens.waitFor("My Feed's items", () -> !Screens.shownContents(myFeed).isEmpty());
        Set<String> followed = new HashSet<>();
        // Collected by id, because items name their celebrities by the same ids.
        for (Celebrity celebrity : new CelebrityService().getFollowedCelebrities()) {
            followed.add(celebrity.getCelebrityId());
        }
        assertFalse(followed.isEmpty());
        for (Content item : Screens.shownContents(myFeed)) {
            // An item passes when at least one of its celebrities is followed.
            assertTrue(item.getContentId() + " is about none of the followed celebrities",
                    item.getCelebrities().stream().anyMatch(c -> followed.contains(c.getCelebrityId())));
        }
    }

    /** A user's pull on the list, at its end (up) or at its top (down). */
    static void pull(PullToRefreshListView list, boolean up) {
        ListView view = list.getRefreshableView();
        // Scrolled as a fling does, without a layout pass in between.
        for (int i = 0; i < 100 && view.canScrollList(up ? 1 : -1); i++) {
            // Direction 1 is towards the end and -1 towards the top. Each step moves half the
            // list's height, and at most 100 steps are taken if the edge is never reached.
            view.scrollListBy(up ? view.getHeight() / 2 : -view.getHeight() / 2);
        }
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        // Pulling up at the end means the finger moves up the screen, so y falls: from a centre of
        // 400 the moves go to 360, 340 and -600.
        float way = up ? -1 : 1;
        // Every event uses the same down time and event time.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Three moves, 40, 60 and 1000 pixels from the down point, followed by the up event at the
        // last point, release the pull far past where it started.
        for (float d : new float[] {40, 60, 1000}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + way * d, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + way * 1000, 0));
    }
}
