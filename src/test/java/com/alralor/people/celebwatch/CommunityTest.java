/*
 * Covers the community service at localhost:8082: a signed-in follow stored as a bookmark and
 * restored from it, and reactions on My Feed's YouTube row with the server's counts. It also
 * covers how CommunityRequest builds its requests and how its failures keep the server's code.
 * openEditMyFeed opens the celebrity list through MainActivity.onAddButtonPressed, and
 * followedGroupHas looks for an id in group 0. The reaction test reuses CelebritiesTest's search
 * and row helpers to follow a celebrity. The last test calls the tasks directly, against the
 * service and against a local HttpServer on a free port.
 */
package com.alralor.people.celebwatch;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alralor.people.celebwatch.activity.CelebritySelectionActivity;
import com.alralor.people.celebwatch.activity.MainActivity;
import com.alralor.people.celebwatch.adapter.CelebrityListAdapter;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.YouTubePost;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.service.ContentService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.view.YouTubePostListItemView;
import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.task.CreateLikeTask;
import com.alralor.sdk.community.task.GetBookmarksTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import standin.CommunityServer;
import start.AppTestRunner;
import start.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The community profile, follows kept as bookmarks, reactions and their counts. */
@RunWith(AppTestRunner.class)
public class CommunityTest {

    /**
     * The base URL of the community service these tests send their requests to.
     */
    private static final String COMMUNITY = "http://localhost:8082/";

    /** Edit My Feed's celebrity list, opened with My Feed's add button. */
    private static ExpandableListView openEditMyFeed(MainActivity main) {
        // Calls the add button's handler directly, without going through the My Feed tab.
        main.onAddButtonPressed();
        CelebritySelectionActivity editMyFeed = Screens.next();
        return (ExpandableListView) editMyFeed.findViewById(R.id.elvCelebrityList);
    }

    /**
     * Scans only group 0, the followed group, by celebrity id.
     */
    private static boolean followedGroupHas(CelebrityListAdapter adapter, String celebrityId) {
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            if (celebrityId.equals(adapter.getChild(0, i).getCelebrityId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signedInFollowIsKeptAsABookmarkAndShownFollowedAfterAFreshStart() throws Exception {
        MainActivity main = Screens.startAndSignIn("fan@magazines.example", "standin-fan");
        ExpandableListView list = openEditMyFeed(main);
        CelebrityListAdapter adapter = (CelebrityListAdapter) list.getExpandableListAdapter();
        // Waits until the unfollowed group has loaded at least one celebrity.
        Screens.waitFor("celebrities to add", () -> adapter.getChildrenCount(1) > 0);
        Celebrity celebrity = adapter.getChild(1, 0);
        String id = celebrity.getCelebrityId();
        // Following while signed in also stores a bookmark for the account on the server.
        adapter.getChildView(1, 0, false, null, list).findViewById(R.id.ivAddRemoveButton).performClick();
        Screens.waitFor("the bookmark", () -> CommunityServer.bookmarks("fan@magazines.example").contains(id));

        // A fresh install keeps no follows of its own: they come back from the bookmarks.
        new CelebrityService().unFollowCelebrity(celebrity);
        // Reopening the list merges the account's bookmarks, which follows the celebrity again.
        CelebrityListAdapter fresh = (CelebrityListAdapter) openEditMyFeed(main).getExpandableListAdapter();
        Screens.waitFor("the bookmarked celebrity in My Feed", () -> followedGroupHas(fresh, id));
        assertTrue(new CelebrityService().getCelebrity(id).isFollowed());
    }

    @Test
    public void aReactionOnMyFeedsYouTubeRowIsSentAndCountedWithTheServersCounts() throws Exception {
        MainActivity main = Screens.startAndSignIn("reader@magazines.example", "standin-pass");
        // The All tab's hero stores youtube-01 (Rafael Dunmoreau's): My Feed lists it once he is followed.
        View hero = Screens.feedList(main, 0).findViewById(R.id.hero_primary_item);
        // The hero shows once the All tab has loaded, so the signed-in token is set by then.
        Screens.waitFor("the hero", () -> hero.getVisibility() == View.VISIBLE);
        CommunityRequest wow = new CommunityRequest(COMMUNITY);
        wow.addParameter("auth_token", ServiceFactory.getUserPreferences().getLucieToken());
        // A "wow" reaction sent directly with the reader's token makes the server's wow count 1
        // before the row is opened.
        new CreateLikeTask(wow, new ContentService().getContent("youtube-01"), "wow", "content").runSynchronous();

        CelebritySelectionActivity edit = CelebritiesTest.openEditMyFeed(main);
        CelebritiesTest.search(edit, "dunm", 1);
        // Following Rafael Dunmoreau brings his items, youtube-01 among them, into My Feed.
        CelebritiesTest.row(edit, "Rafael Dunmoreau").findViewById(R.id.ivAddRemoveButton).performClick();
        edit.finish();
        // Pausing and resuming the main screen makes My Feed reload with the new follow.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        PullToRefreshListView myFeed = Screens.feedList(main, 1);
        // Waits for the reload to end with his first items before pulling.
        Screens.waitFor("his first items", () -> !myFeed.isRefreshing() && Screens.shownContents(myFeed).stream()
                .anyMatch(c -> "video-06".equals(c.getContentId())));
        StartTest.pull(myFeed, true);
        // After the pull, youtube-01 is among My Feed's items.
        Screens.waitFor("youtube-01", () -> Screens.shownContents(myFeed).stream().anyMatch(c -> "youtube-01".equals(c.getContentId())));
        ListView list = myFeed.getRefreshableView();
        int[] at = new int[1];
        // Selects the position of the youtube-01 row so that the list lays it out; the last match
        // is kept.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof YouTubePost && "youtube-01".equals(((YouTubePost) list.getItemAtPosition(i)).getContentId())) {
                list.setSelection(at[0] = i);
            }
        }
        View[] row = new View[1];
        // getChildAt counts only laid-out rows, so the position is made relative to the first
        // visible one.
        Screens.waitFor("youtube-01's row", () -> (row[0] = CelebritiesTest.find(list.getChildAt(at[0] - list.getFirstVisiblePosition()), YouTubePostListItemView.class)) != null);

        // The like button opens the reaction buttons.
        row[0].findViewById(R.id.btn_social_like).performClick();
        View love = row[0].findViewById(R.id.btn_like_love);
        Screens.waitFor("the reactions", love::isShown);
        // The wow button's text starts with the server's count, 1, from the reaction sent above.
        Screens.waitFor("the server's counts", () -> Screens.text(row[0].findViewById(R.id.btn_like_wow)).startsWith("1\n"));
        love.performClick();
        // The server's love count becomes 1 after the tap.
        Screens.waitFor("the like", () -> CommunityServer.likeCounts("youtube-01").get("love") == 1);
        // The love button then shows that count.
        assertTrue(Screens.text(love).startsWith("1\n"));
    }

    @Test
    public void requestsCarryTheirParametersAndFailuresKeepTheServersCode() throws Exception {
        CommunityRequest get = new CommunityRequest(COMMUNITY);
        get.addParameter("auth_token", "a b");
        // Building the task sets the request's route and paging, as the URL below shows.
        new GetBookmarksTask(get);
        // The space in the token is form-encoded as '+', and the task adds per_page=10000.
        assertEquals(COMMUNITY + "profile/bookmarks?auth_token=a+b&per_page=10000", get.getHttpRequest().getURI().toString());

        CommunityRequest like = new CommunityRequest(COMMUNITY);
        like.addParameter("auth_token", "nobody");
        CreateLikeTask refused = new CreateLikeTask(like, new Celebrity("celeb01", "Ava Lindqvist"), "wow", "content");
        String body = EntityUtils.toString(((HttpPost) like.getHttpRequest()).getEntity());
        // %5B and %5D are the encoded brackets of the form's nested field names.
        assertTrue(body, body.contains("resource%5Bcontent_id%5D=celeb01") && body.contains("flavor=wow"));
        // The body is split on the possible-flavors field; six occurrences give seven parts, so
        // the count is parts minus one.
        assertEquals(6, body.split("resource%5Bpossible_flavors%5D%5B%5D=").length - 1);
        // The server refuses the token "nobody", so the task returns null and keeps the HTTP 401
        // as its error code.
        assertNull(refused.runSynchronous());
        assertEquals(401, refused.getError().getCode());

        try {
            // A request with no route set fails validation when its HTTP request is built.
            new CommunityRequest(COMMUNITY).getHttpRequest();
            fail("a request without a route was built");
        } catch (CommunityRequest.CommunityRequestValidationException expected) {
        }

        // Port 0 makes the server take any free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            // The reply's status is 200, yet its body carries an errors list.
            byte[] reply = "{\"errors\":[\"422 Name has already been taken\"]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        try {
            GetBookmarksTask task = new GetBookmarksTask(new CommunityRequest("http://localhost:" + server.getAddress().getPort()));
            task.runSynchronous();
            // The code 422 is taken from the error text, not from the HTTP status.
            assertEquals(422, task.getError().getCode());
            assertEquals("The server encountered an error: 422 Name has already been taken", task.getError().getUserMessage());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
