/*
 * Checks that the app's two FileProvider authorities turn files into the content URIs the app
 * expects. A photo in shared external storage goes through one authority, and an update APK in the
 * app's own external files folder goes through the other.
 */
package com.quatafen.tt.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoProviderTest {

    @Test
    public void sharesExternalFilesUnderBothAuthoritiesTheAppUses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/shot.jpg");
        // The DCIM folder may not exist in a fresh test environment, so it is created before the
        // photo is written.
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));

        // A FileProvider URI is the authority, then the name of the matching root from the
        // provider's path configuration ("external" here), then the file's path under that root.
        Uri uri = FileProvider.getUriForFile(app, "com.quatafen.tt.fileprovider", photo);
        assertEquals("content://com.quatafen.tt.fileprovider/external/DCIM/shot.jpg", uri.toString());

        File apk = new File(app.getExternalFilesDir("appupdate"), "appupdate.apk");
        Files.write(apk.toPath(), new byte[]{1});
        // The second authority maps the app-specific external files folder under the root name
        // "external_files", so the "appupdate" subfolder stays in the path.
        assertEquals("content://com.quatafen.tt.provider.fileprovider/external_files/appupdate/appupdate.apk",
                FileProvider.getUriForFile(app, "com.quatafen.tt.provider.fileprovider", apk).toString());
    }
}
