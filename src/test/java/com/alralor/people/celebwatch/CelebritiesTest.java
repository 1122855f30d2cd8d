/*
 * Drives the celebrity screens under Robolectric: following and unfollowing from the Edit My Feed
 * list, the profile and biography screens, the twelve-hour refresh gate and the signed-out list.
 * The static helpers openEditMyFeed, search, row and find are package-visible because
 * CommunityTest reuses them. openEditMyFeed reaches the selection screen through the My Feed tab.
 * search retypes a query until the list's two groups hold the expected count, and row picks a
 * laid-out row by its text. Most steps wait on a condition instead of asserting once, since the
 * list and the feed keep changing while background work finishes.
 */
package com.alralor.people.celebwatch;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.alralor.people.celebwatch.activity.CelebrityBioActivity;
import com.alralor.people.celebwatch.activity.CelebrityDetailActivity;
import com.alralor.people.celebwatch.activity.CelebritySelectionActivity;
import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.adapter.CelebrityListAdapter;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.service.CelebritiesRefreshTask;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import start.AppTestRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit My Feed, the celebrity profile and its biography. */
@RunWith(AppTestRunner.class)
public class CelebritiesTest {

    /**
     * Laid out as a device does it, so the list hands the followed group's "Show all" row back for
     * a confirmation row: a search result is followed, a followed celebrity unfollowed.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editMyFeedFollowsASearchResultUnfollowsAFollowedOneAndMyFeedListsTheNewItems() throws Exception {
        // Each test signs in on its own, so the follows it makes start from the same account
        // state.
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        CelebritySelectionActivity edit = openEditMyFeed(main);

        // The count passed to search is the sum of both groups' children, so "pemb" must match
        // exactly one celebrity across followed and unfollowed.
        search(edit, "pemb", 1);
        // The row's add/remove button toggles the follow; on an unfollowed row it follows.
        row(edit, "Jonah Pemberly").findViewById(R.id.ivAddRemoveButton).performClick();
        // The followed group, now five rows long, pushes the tapped row below the screen.
        row(edit, "Show all");
        ((ExpandableListView) edit.findViewById(R.id.elvCelebrityList)).setSelectedChild(1, 0, true);
        // The confirmation replaces the tapped row's text, so it is found only once the selection
        // has scrolled that row back among the laid-out children.
        row(edit, "ADDED TO MY FEED");
        // An empty query lists everyone again; for this account the two groups then hold 14
        // children together.
        search(edit, "", 14);
        // The confirmation row has a celebrity row's height, so the followed group's top is
        // scrolled back into view.
        ((ExpandableListView) edit.findViewById(R.id.elvCelebrityList)).setSelectedGroup(0);
        // Ava Lindqvist is in the followed group, so the same button now unfollows.
        row(edit, "Ava Lindqvist").findViewById(R.id.ivAddRemoveButton).performClick();
        row(edit, "REMOVED FROM MY FEED");
        // Ava Lindqvist is stored as celeb01, as CommunityTest's Celebrity("celeb01", "Ava
        // Lindqvist") also shows.
        assertFalse(new CelebrityService().getCelebrity("celeb01").isFollowed());
        // Any change to the follows marks the feed as needing a refresh.
        assertTrue(ServiceFactory.getUserPreferences().isRefreshNeeded());

        // Finishing the edit screen and pausing and resuming the main screen is what makes My Feed
        // reload with the new follows.
        edit.finish();
        // Back on My Feed: the main screen pauses and resumes as the system does it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Tab 1 is My Feed; tab 0 is All.
        PullToRefreshListView myFeed = Screens.feedList(main, 1);
        Screens.waitFor("Jonah Pemberly's items in My Feed", () -> Screens.shownContents(myFeed).stream()
                .anyMatch(c -> "gallery-02".equals(c.getContentId())));
    }

    @Test
    public void profileOfACelebrityWithoutBirthDateShowsItsTabsAndOpensItsBiography() throws Exception {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        CelebritySelectionActivity edit = openEditMyFeed(main);
        // Only one celebrity matches "greta", so her row is the one row shown.
        search(edit, "greta", 1);
        // The profile picture opens the profile, while the add/remove button changes the follow.
        row(edit, "Greta Halvorsby").findViewById(R.id.ivCelebProfilePic).performClick();
        CelebrityDetailActivity profile = Screens.next();

        // A missing birth date must not close the profile screen.
        assertFalse(profile.isFinishing());
        assertTrue(Screens.text(profile.findViewById(R.id.tvCelebName)).contains("Greta Halvorsby"));
        ViewPager pager = (ViewPager) profile.findViewById(R.id.viewPager);
        // The profile has four pages, and their titles appear in the indicator's text.
        assertEquals(4, pager.getAdapter().getCount());
        String tabs = Screens.text(profile.findViewById(R.id.indicator));
        // The whole indicator text is the failure message, so a missing tab shows what was there.
        assertTrue(tabs, tabs.contains("News") && tabs.contains("Twitter"));

        profile.findViewById(R.id.tvCelebBioLink).performClick();
        CelebrityBioActivity bio = Screens.next();
        WebView web = (WebView) bio.findViewById(R.id.web_bio_view);
        // The biography screen loads one fixed URL for every celebrity.
        assertEquals(CelebrityBioActivity.BIO_URL, shadowOf(web).getLastLoadedUrl());
        // Greta Halvorsby is celeb15; her stored biography has three entries.
        assertEquals(3, new CelebrityService().getCelebrity("celeb15").getCelebrityBioList().size());
        // Only the WebViewClient's page-finished callback runs the script that follows, so the
        // test calls it by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, CelebrityBioActivity.BIO_URL);
        // After the page finishes, the client loads a javascript: URL that disables the page's
        // links.
        assertEquals("javascript:disableAnchorTags( );", shadowOf(web).getLastLoadedUrl());
    }

    /** The refresh the start runs is run again only once the last one is 12 hours old. */
    @Test
    public void celebrityRefreshRunsAgainOnlyAfterTwelveHours() {
        IUserPreferences prefs = ServiceFactory.getUserPreferences();
        // The start runs a refresh; a non-zero refreshed date shows that it has ended, so the
        // dates set below are not overwritten by it.
        Screens.waitFor("the start's refresh", () -> prefs.getCelebsRefreshedDate().getTime() > 0);
        // 12 × 3,600,000 ms = 43,200,000 ms, twelve hours back from now.
        long twelveHoursAgo = System.currentTimeMillis() - 12 * 3600000L;
        // A date one minute younger than twelve hours: the task must decline and return FALSE.
        prefs.setCelebsRefreshedDate(new Date(twelveHoursAgo + 60000));
        assertEquals(Boolean.FALSE, new CelebritiesRefreshTask().runSynchronous());
        // One minute older than twelve hours: the task must run and return TRUE.
        prefs.setCelebsRefreshedDate(new Date(twelveHoursAgo - 60000));
        assertEquals(Boolean.TRUE, new CelebritiesRefreshTask().runSynchronous());
        // The date stored after a run lies more than an hour past the old cutoff, so it was reset
        // to about now and not left as it was.
        assertTrue(prefs.getCelebsRefreshedDate().getTime() > twelveHoursAgo + 3600000L);
    }

    /** Signed out: two groups under their headers, by name; an unfollow is kept locally; a search matching none lists none. */
    @Test
    public void editMyFeedSignedOutListsByNameUnfollowsLocallyAndFindsNoneForAnUnknownName() throws Exception {
        Screens.waitFor("the celebrities", () -> ServiceFactory.getUserPreferences().getCelebsRefreshedDate().getTime() > 0);
        // The selection screen opens straight from an intent, with no sign-in.
        CelebritySelectionActivity edit = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CelebritySelectionActivity.class));
        ExpandableListView list = (ExpandableListView) edit.findViewById(R.id.elvCelebrityList);
        CelebrityListAdapter adapter = (CelebrityListAdapter) list.getExpandableListAdapter();
        // Group 0 is headed by the in-my-feed label and group 1 by the add-to-feed label.
        assertEquals(edit.getString(R.string.in_my_feed_label) + "\n", Screens.text(adapter.getGroupView(0, true, null, list)));
        assertEquals(edit.getString(R.string.add_to_feed_label) + "\n", Screens.text(adapter.getGroupView(1, true, null, list)));
        List<String> names = adapter.getGroup(1).stream().map(Celebrity::getName).collect(Collectors.toList());
        assertEquals(15, names.size());
        // Comparing with a sorted copy checks that the fifteen names are in ascending order.
        assertEquals(names.stream().sorted().collect(Collectors.toList()), names);

        // Following group 1's first celebrity moves it into group 0.
        adapter.getChildView(1, 0, false, null, list).findViewById(R.id.ivAddRemoveButton).performClick();
        // The flag is cleared so that the unfollow below has to set it again.
        ServiceFactory.getUserPreferences().setRefreshNeeded(false);
        // Unfollows group 0's first row, the celebrity just followed, which leaves nobody
        // followed.
        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.ivAddRemoveButton).performClick();
        // An emptied followed group shows one placeholder child, whose celebrity id is "-1".
        Screens.waitFor("the emptied followed group", () -> "-1".equals(adapter.getChild(0, 0).getCelebrityId()));
        assertTrue(new CelebrityService().getFollowedCelebrities().isEmpty());
        assertTrue(ServiceFactory.getUserPreferences().isRefreshNeeded());

        // A query matching nobody leaves both groups at zero children.
        search(edit, "nobody by this name", 0);
    }

    static CelebritySelectionActivity openEditMyFeed(MainActivity main) {
        // Selecting tab 1 shows a dialog; its OK button must be clicked before the action bar's
        // add button is reached.
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        main.getSupportActionBar().getCustomView().findViewById(R.id.ivAddButton).performClick();
        return Screens.next();
    }

    /** Types into the action bar's search field as a user does, until the list shows that many celebrities. */
    static void search(Activity edit, String text, int found) {
        // The toolbar is found by its type, by walking the window's view tree.
        Toolbar bar = find(edit.getWindow().getDecorView(), Toolbar.class);
        MenuItem item = bar.getMenu().findItem(R.id.menu_search);
        // The action view must be expanded before its SearchView takes a query.
        MenuItemCompat.expandActionView(item);
        SearchView field = (SearchView) MenuItemCompat.getActionView(item);
        ExpandableListView list = (ExpandableListView) edit.findViewById(R.id.elvCelebrityList);
        // The community bookmarks merge, which ends a while after the screen opens, lists all
        // celebrities again: the query is typed anew until the list shows the result.
        Screens.waitFor("the search result", () -> {
            // Clearing first makes every attempt a real change of the query, so the filter runs
            // again even when the text is the same.
            field.setQuery("", false);
            field.setQuery(text, false);
            // Counts the children of both groups, followed and unfollowed.
            return list.getExpandableListAdapter().getChildrenCount(0)
                    + list.getExpandableListAdapter().getChildrenCount(1) == found;
        });
    }

    /**
     * Scans only the list's laid-out children, so a row scrolled off screen is not found until it
     * is brought into view; when several rows match, the last one wins.
     */
    static View row(Activity edit, String name) {
        ViewGroup list = (ViewGroup) edit.findViewById(R.id.elvCelebrityList);
        // A one-element array lets the waiting lambda hand its result back.
        View[] found = new View[1];
        Screens.waitFor(name + "'s row", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.text(list.getChildAt(i)).contains(name)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Depth-first and in child order; returns the first view of the type, the view itself
     * included, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
