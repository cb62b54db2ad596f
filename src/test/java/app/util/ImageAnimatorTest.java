/*
 * ImageAnimator.INSTANCE.animateScale moves both scale axes of a view to its last argument when
 * the flag is true and to its third argument when the flag is false.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageAnimatorTest {

    @Test
    public void scalesUpToFullAndBackDownToTheOffset() {
        View view = new View(RuntimeEnvironment.getApplication());
        ImageAnimator.INSTANCE.animateScale(view, true, 0.8f, 1.2f);
        // Advances the paused main looper by 300 ms; the test relies on the animation reaching its
        // end value within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1.2f, view.getScaleX(), 0.001f);
        assertEquals(1.2f, view.getScaleY(), 0.001f);

        ImageAnimator.INSTANCE.animateScale(view, false, 0.8f, 1.2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0.8f, view.getScaleX(), 0.001f);
        assertEquals(0.8f, view.getScaleY(), 0.001f);
    }
}
