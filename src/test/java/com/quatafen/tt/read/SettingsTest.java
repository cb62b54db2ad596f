package com.quatafen.tt.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.quatafen.tt.R;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.SettingAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Settings: the cache, the update check, font size, skin, app language, the in-app web page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {
    private Stand stand;

    @Before
    public void setUp() throws Exception { stand = new Stand(); }

    @After
    public void tearDown() { stand.stop(); }

    /** The settings screen, opened from the "me" tab of the main screen. */
    private SettingAct openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutTabMine).performClick();
        Stand.until(() -> main.findViewById(R.id.layoutSetting) != null);
        main.findViewById(R.id.layoutSetting).performClick();
        return Robolectric.buildActivity(SettingAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Builds the screen the activity started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View page(Activity a) { return a.getWindow().getDecorView(); }

    @Test
    public void settingsShowTheCacheSizeAndClearIt() throws Exception {
        write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.bin"));
        SettingAct settings = openSettings();
        View size = settings.findViewById(R.id.textViewSize);
        assertTrue(Stand.texts(size).toString(), Stand.shows(size, "3.00 kB"));
        assertTrue(Stand.click(page(settings), settings.getString(R.string.setting_clear_cache)));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stand.until(() -> Stand.shows(size, "0 B"));
        assertTrue(Stand.texts(size).toString(), Stand.shows(size, "0 B"));
    }

    @Test
    public void checkForUpdateSaysUpToDateOrOffersTheNewerVersion() throws Exception {
        SettingAct settings = openSettings();
        settings.findViewById(R.id.layoutVersion).performClick();
        String latest = settings.getString(R.string.upgrade_latest);
        Stand.until(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(latest, ShadowToast.getTextOfLatestToast());
        stand.server.setAppVersion("99.1", stand.server.baseUrl() + "/uploads/app.apk");
        settings.findViewById(R.id.layoutVersion).performClick();
        Stand.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString(), shadowOf(offer).getMessage().toString().contains("99.1"));
        // Download: the system's download manager fetches the package; once it is done the installer opens.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        Stand.until(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long id = 0;  // the first download of the test
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(stand.server.baseUrl() + "/uploads/app.apk", shadowOf(request).getUri().toString());
        write(new File(shadowOf(request).getDestination().getPath()));
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Stand.until(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3000]);
        }
    }
}
