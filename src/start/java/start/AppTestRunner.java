package start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;

import standin.StandIns;

/**
 * Robolectric, the app's host here, with the stand-in servers of stubs/ started once per JVM. The
 * servers' classes stay outside Robolectric's sandbox, so a test reads the same recorded state the
 * servers keep. So does Apache httpclient, whose classes would otherwise mix with the few legacy
 * org.apache.http classes android-all still has.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StandIns.startAll();
        } catch (IOException e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return AppTestLifecycle.class;
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // Runs in the test's sandbox, where AppTestLifecycle is loaded by its own class loader.
            bootstrappedMethod.getDeclaringClass().getClassLoader()
                    .loadClass(AppTestLifecycle.class.getName()).getMethod("finishTasks").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin")
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
