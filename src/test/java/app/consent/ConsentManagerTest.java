/*
 * Checks under Robolectric that ConsentManager.Companion.getOrCreate returns the same manager for
 * the same activity, and that gatherConsent calls its listener exactly once with a null error.
 * After that, ads may be requested and no privacy options are required.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {

    @Test
    public void gatheringConsentTellsTheListenerOnceAndAdsMayBeRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConsentManager manager = ConsentManager.Companion.getOrCreate(activity);
        assertSame(manager, ConsentManager.Companion.getOrCreate(activity));
        List<Object> errors = new ArrayList<>();
        // errors::add records each listener call, so the list's size counts the calls and its
        // element is the error passed.
        manager.gatherConsent(activity, errors::add);
        assertEquals(1, errors.size());
        assertNull(errors.get(0));
        assertTrue(manager.canRequestAds());
        assertFalse(manager.isPrivacyOptionsRequired());
    }
}
