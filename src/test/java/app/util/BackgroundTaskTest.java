/*
 * Records which threads a BackgroundTask uses. With an activity, doInBackground runs off the main
 * thread and onPostExecute runs on it, in that order; with a null activity, onPostExecute is
 * expected not to run. Recording appends the current thread at each step, and runUntil waits for
 * the expected number of steps.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    static class Recording extends BackgroundTask {
        final List<Thread> threads = new ArrayList<>();

        Recording(Activity activity) {
            super(activity);
        }

        @Override
        public void doInBackground() {
            threads.add(Thread.currentThread());
        }

        @Override
        public void onPostExecute() {
            threads.add(Thread.currentThread());
        }
    }

    private static void runUntil(Recording task, int steps) throws InterruptedException {
        // Polls up to 500 times, 5 ms apart, idling the main looper so that a posted onPostExecute
        // can run.
        for (int i = 0; i < 500 && task.threads.size() < steps; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void worksOffTheUiThreadThenFinishesOnItOnlyWithAnActivity() throws Exception {
        Recording task = new Recording(Robolectric.buildActivity(Activity.class).setup().get());
        task.execute();
        runUntil(task, 2);
        assertEquals(2, task.threads.size());
        assertNotSame(Looper.getMainLooper().getThread(), task.threads.get(0));
        assertSame(Looper.getMainLooper().getThread(), task.threads.get(1));

        Recording headless = new Recording(null);
        headless.execute();
        runUntil(headless, 1);
        // One more wait and idle give a late onPostExecute the chance to run before the count is
        // checked.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no activity, no onPostExecute", 1, headless.threads.size());
    }
}
