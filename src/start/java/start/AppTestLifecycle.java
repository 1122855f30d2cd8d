package start;

import android.os.Looper;

import com.alralor.sdk.concurrent.Task;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.DefaultTestLifecycle;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new application and data folder, but the app's task pool and ORMLite's open
 * helper are static: after each test the tasks it started are let finish (for up to 30 seconds,
 * before the host ends the application: see AppTestRunner) and the screens it opened are paused;
 * once the application has ended, the helper is dropped so the next test opens its own database.
 */
public class AppTestLifecycle extends DefaultTestLifecycle {

    public static void finishTasks() {
        long end = System.currentTimeMillis() + 30000;
        while (Task.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        Screens.pauseOpened();
    }

    @Override
    public void afterTest(Method method) {
        OpenHelperManager.setHelper(null);
        super.afterTest(method);
    }
}
