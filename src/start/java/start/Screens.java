package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.fragment.TimelineAdAdapter;
import com.alralor.people.celebwatch.model.Content;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alralor.people.celebwatch.activity.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app in Robolectric as a user does: opens the screens the app starts, waits for its
 * background work, and reads what a screen shows.
 */
public final class Screens {

    private static final long TIMEOUT_MILLIS = 30000;

    /** The screens this test opened, paused when it ends as the host pauses a screen it leaves. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Screens() {
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            OPENED.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Pauses the screens still resumed, so none of them hears what the next test does. */
    static void pauseOpened() {
        for (ActivityController<?> controller : OPENED) {
            if (!controller.get().isFinishing()) {
                controller.pause();
            }
        }
        OPENED.clear();
    }

    /** Opens the activity the app started last, after waiting for it to start one. */
    public static <T extends Activity> T next() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    /**
     * Runs the main looper, its clock moving on as in real time, until the condition holds; the
     * app's worker threads go on meanwhile.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The feed list of the fragment a MainActivity tab holds (0 All, 1 My Feed). */
    public static PullToRefreshListView feedList(FragmentActivity main, int tab) {
        // The pager's fragments by the tag FragmentPagerAdapter gives them: the fragment manager's
        // list is in no tab order.
        Fragment container = main.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewPager + ":" + tab);
        Fragment feed = container.getChildFragmentManager().getFragments().get(0);
        return (PullToRefreshListView) feed.getView().findViewById(R.id.list_content);
    }

    /** The content items a feed list shows, in order. */
    public static List<Content> shownContents(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return new ArrayList<>(((TimelineAdAdapter) adapter).getContentAdapter().getContentList());
    }

    /** Every text a view tree shows, one line per visible TextView. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Starts the app from its launcher on a first run and signs in on the registration screens,
     * then continues past the follow suggestions; returns the screen the app lands on.
     */
    public static <T extends Activity> T startAndSignIn(String email, String password) {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity teaser = next();
        teaser.findViewById(R.id.btn_subscriber_sign_in).performClick();
        Activity signIn = next();
        ((EditText) signIn.findViewById(R.id.email_field)).setText(email);
        ((EditText) signIn.findViewById(R.id.password_field)).setText(password);
        signIn.findViewById(R.id.btn_sign_in).performClick();
        Activity follow = next();
        ListView suggestions = (ListView) follow.findViewById(R.id.follow_list_view);
        waitFor("the follow suggestions", () -> {
            suggestions.setSelection(suggestions.getCount() - 1);
            return follow.findViewById(R.id.btn_continue) != null;
        });
        follow.findViewById(R.id.btn_continue).performClick();
        Activity launcher = next();
        return next();
    }
}
