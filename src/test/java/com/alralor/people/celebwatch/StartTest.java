package com.alralor.people.celebwatch;

import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import start.AppTestRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1-3: the start, the All tab and the My Feed tab, on the content-search stand-in. */
@RunWith(AppTestRunner.class)
public class StartTest {

    private static final int ALL = 0;
    private static final int MY_FEED = 1;

    @Test
    public void startSignsInAndShowsTheNewestPeopleItemsInTheAllTab() {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        PullToRefreshListView all = Screens.feedList(main, ALL);
        Screens.waitFor("the All tab's items", () -> Screens.shownContents(all).size() == 15);

        List<Content> items = Screens.shownContents(all);
        assertEquals("article-01", items.get(0).getContentId());
        assertEquals("Ava Lindqvist walks the red carpet", items.get(0).getHeadline());
        for (Content item : items) {
            assertEquals("people", item.getSource());
        }
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownStartsOver() {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        PullToRefreshListView all = Screens.feedList(main, ALL);
        Screens.waitFor("the first page", () -> Screens.shownContents(all).size() == 15);

        all.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        all.setRefreshing();
        Screens.waitFor("the second page", () -> Screens.shownContents(all).size() > 15);
        assertEquals(30, Screens.shownContents(all).size());

        all.setMode(PullToRefreshBase.Mode.BOTH);
        all.setRefreshing();
        Screens.waitFor("the refreshed first page", () -> Screens.shownContents(all).size() == 15);
        assertEquals("article-01", Screens.shownContents(all).get(0).getContentId());
    }

    @Test
    public void myFeedShowsOnlyTheFollowedCelebritiesItems() throws Exception {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        PullToRefreshListView myFeed = Screens.feedList(main, MY_FEED);
        Screens.waitFor("My Feed's items", () -> !Screens.shownContents(myFeed).isEmpty());

        Set<String> followed = new HashSet<>();
        for (Celebrity celebrity : new CelebrityService().getFollowedCelebrities()) {
            followed.add(celebrity.getCelebrityId());
        }
        for (Content c : Screens.shownContents(myFeed)) { System.out.println("DEBUG " + c.getContentId() + " -> " + c.getCelebrities().stream().map(x -> x.getCelebrityId()).collect(java.util.stream.Collectors.toList())); }
        assertFalse(followed.isEmpty());
        for (Content item : Screens.shownContents(myFeed)) {
            assertTrue(item.getContentId() + " is about none of the followed celebrities",
                    item.getCelebrities().stream().anyMatch(c -> followed.contains(c.getCelebrityId())));
        }
    }
}
