/*
 * Checks RxPlugins, whose hooks the tests set through the static fields errorHandler and
 * onScheduleHandler. reportError passes an IllegalStateException to the handler unchanged, wraps
 * an IOException in UndeliverableException, and turns null into a NullPointerException. Without a
 * handler, the error goes to the current thread's uncaught handler. onSchedule returns its
 * Runnable untouched until a hook is set, and after that returns what the hook gives.
 */
package rx.plugins;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.reactivex.exceptions.UndeliverableException;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class RxPluginsTest {

    @After
    public void reset() {
        // The handlers are static, so without this reset one test's hook would carry into the
        // next.
        RxPlugins.errorHandler = null;
        RxPlugins.onScheduleHandler = null;
    }

    @Test
    public void reportErrorPassesKnownErrorsAndWrapsOthers() {
        List<Throwable> seen = new ArrayList<>();
        RxPlugins.errorHandler = seen::add;
        IllegalStateException known = new IllegalStateException();
        RxPlugins.reportError(known);
        RxPlugins.reportError(new java.io.IOException());
        RxPlugins.reportError(null);
        assertSame(known, seen.get(0));
        assertTrue(seen.get(1) instanceof UndeliverableException);
        assertTrue(seen.get(2) instanceof NullPointerException);
    }

    @Test
    public void reportErrorWithoutHandlerGoesToTheThreadsHandler() {
        List<Throwable> seen = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler old = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            RxPlugins.reportError(new IllegalArgumentException());
        } finally {
            // Restoring in finally keeps the runner's thread handler in place for later tests,
            // even if reportError throws.
            thread.setUncaughtExceptionHandler(old);
        }
        assertTrue(seen.get(0) instanceof IllegalArgumentException);
    }

    @Test
    public void onScheduleAppliesTheHook() {
        Runnable plain = () -> { };
        Runnable wrapped = () -> { };
        assertSame(plain, RxPlugins.onSchedule(plain));
        RxPlugins.onScheduleHandler = r -> wrapped;
        assertSame(wrapped, RxPlugins.onSchedule(plain));
    }
}
