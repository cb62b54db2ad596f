/*
 * Starts PhotoPicker.openMatisse from a test activity, checks the system picker intent it
 * launches, then feeds back a built ClipData result and reads it with Matisse's result helpers. A
 * pick of up to 9 is tried first, then a pick of 1, where only the first returned item is kept.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.Matisse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /** Reads a pick back the way the app's screens do, on request code 1. */
    public static class PickingActivity extends Activity {
        List<Uri> uris;
        List<String> paths;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a successful result on request code 1 is read; any other result leaves uris and
            // paths unchanged.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                uris = Matisse.obtainResult(data);
                paths = Matisse.obtainPathResult(data);
            }
        }
    }

    private static Intent resultOf(Uri... uris) {
        Intent data = new Intent();
        // Needs at least one URI, since uris[0] throws on an empty call. The remaining URIs are
        // added as further clip items, in order.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        data.setClipData(clip);
        return data;
    }

    @Test
    public void picksImagesThroughTheSystemPickerAndHandsBackTheirUris() throws Exception {
        PickingActivity activity = Robolectric.buildActivity(PickingActivity.class).setup().get();
        Uri first = Uri.parse("content://com.example.photos/pictures/7");
        Uri second = Uri.parse("file:///sdcard/DCIM/b.jpg");
        // Gives the content URI readable bytes, so the path helper has data to copy into a local
        // file.
        shadowOf(activity.getContentResolver()).registerInputStream(first, new ByteArrayInputStream(new byte[]{1, 2, 3}));

        PhotoPicker.openMatisse(activity, 9);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Request code 1 is the code PickingActivity checks for.
        assertEquals(1, started.requestCode);

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, resultOf(first, second));
        assertEquals(Arrays.asList(first, second), activity.uris);
        assertArrayEquals("a content item is copied to a file", new byte[]{1, 2, 3},
                Files.readAllBytes(Paths.get(activity.paths.get(0))));
        // A file URI is not copied; its path is handed back as it stands.
        assertEquals("/sdcard/DCIM/b.jpg", activity.paths.get(1));

        PhotoPicker.openMatisse(activity, 1);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertFalse(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, resultOf(second, first));
        // With a limit of 1, a result holding two items is cut down to its first one, second.
        assertEquals("no more than the pick allows", Collections.singletonList(second), activity.uris);
    }
}
