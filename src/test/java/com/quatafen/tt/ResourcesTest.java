/*
 * Checks that the app's resources load under com.quatafen.tt and that two ids keep fixed numeric
 * values; a reverse lookup maps one of those numbers back to its entry name.
 */
package com.quatafen.tt;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void resourcesLoadAndPinnedIdsKeepTheirNumbers() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.quatafen.tt", context.getPackageName());
        assertEquals("Quatafen", context.getString(R.string.app_name));
        // These are exact values, so renumbered ids fail these checks even if the names still
        // resolve.
        assertEquals(2131361948, R.id.replyRecyclerView);
        assertEquals(2131362284, R.id.layoutSimBBSButton);
        assertEquals("replyRecyclerView", context.getResources().getResourceEntryName(2131361948));
    }
}
