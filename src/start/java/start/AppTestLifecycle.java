package start;

import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.DefaultTestLifecycle;

import java.lang.reflect.Method;

/**
 * Each test gets a new application and data folder, but ORMLite keeps its open helper in a static
 * field; it is closed and dropped after each test so the next one opens its own database.
 */
public class AppTestLifecycle extends DefaultTestLifecycle {

    @Override
    public void afterTest(Method method) {
        CelebrityTrackerApplication app = CelebrityTrackerApplication.getInstance();
        if (app != null) {
            app.getDatabaseHelper().close();
        }
        OpenHelperManager.setHelper(null);
        super.afterTest(method);
    }
}
