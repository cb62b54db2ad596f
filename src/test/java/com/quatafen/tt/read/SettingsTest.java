/*
 * Tests the settings screens in Robolectric. openSettings reaches SettingAct through the me tab's
 * settings row and keeps its controller, so a test can return to it with backToSettings or read it
 * again after a sub-screen changes global state. Sub-screens are built from the intent the
 * previous screen started, after next checks its class, and articles posted through the inherited
 * stand are opened by NewsDetailActivity's start call. Two tests clear static collections in
 * AndroidX classes by reflection first, and the skin and language tests call the application's
 * onCreate again to check that the choice is restored.
 */
package com.quatafen.tt.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.quatafen.tt.R;
import com.quatafen.tt.act.FontAct;
import com.quatafen.tt.act.H5Act;
import com.quatafen.tt.act.LauguageAct;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.NewsDetailActivity;
import com.quatafen.tt.act.SkinAct;
import com.quatafen.tt.modules.LoginData;

import app.util.AppUtils;
import com.quatafen.tt.act.SettingAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

/** Settings: the cache, the update check, font size, skin, app language, the in-app web page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest extends StandTest {
    /**
     * Set by openSettings; backToSettings and the skin test read it, so openSettings must have run
     * first.
     */
    private ActivityController<SettingAct> settingsScreen;

    /** The settings screen, opened from the "me" tab of the main screen. */
    private SettingAct openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutTabMine).performClick();
        // The settings row exists only once the me tab has shown its content.
        Stand.until(() -> main.findViewById(R.id.layoutSetting) != null);
        main.findViewById(R.id.layoutSetting).performClick();
        // Built from main's started intent rather than the class alone, so it carries whatever the
        // row's click put in it.
        settingsScreen = Robolectric.buildActivity(SettingAct.class, shadowOf(main).getNextStartedActivity()).setup();
        return settingsScreen.get();
    }

    /** Back on the settings screen from one it opened. */
    private void backToSettings() { settingsScreen.pause().resume(); }

    /** An article as the reader opens it; waits for its body. */
    private NewsDetailActivity openArticle(String body) throws Exception {
        // The post's text is a title line followed by the body, and the wait below looks for the
        // body only.
        String cid = stand.post(stand.register("ann"), "1", "A day at the lake\n" + body);
        // Started from the application context, so the started intent is read from the
        // application, not from an activity.
        NewsDetailActivity.Companion.start(RuntimeEnvironment.getApplication(), cid, null);
        NewsDetailActivity detail = next(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        Stand.until(() -> Stand.shows(page(detail), body));
        return detail;
    }

    /** Builds the screen the activity started last. */
    private static <T extends Activity> T next(ContextWrapper from, Class<T> type) {
        // Robolectric's getNextStartedActivity takes the intent off its queue, so two calls read
        // two successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the last started screen is not the expected class, instead of building
        // the wrong activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View page(Activity a) { return a.getWindow().getDecorView(); }

    @Test
    public void settingsShowTheCacheSizeAndClearIt() throws Exception {
        // 3000 zero bytes in the cache folder show as 3.00 kB, so the label counts by thousands of
        // bytes.
        write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.bin"));
        SettingAct settings = openSettings();
        View size = settings.findViewById(R.id.textViewSize);
        assertTrue(Stand.texts(size).toString(), Stand.shows(size, "3.00 kB"));
        // The clear row is found by its text; the click only asks, and the cache goes after the
        // dialog's positive button.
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
        // Before the server is given a version, the check finds nothing newer and shows the
        // upgrade_latest toast.
        Stand.until(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(latest, ShadowToast.getTextOfLatestToast());
        // Raising the server's version to 99.1, with a package under its uploads path, makes the
        // same click offer an update whose message names that version.
        stand.server.setAppVersion("99.1", stand.server.baseUrl() + "/uploads/app.apk");
        settings.findViewById(R.id.layoutVersion).performClick();
        Stand.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString(), shadowOf(offer).getMessage().toString().contains("99.1"));
        // Download: the system's download manager fetches the package; once it is done the installer opens.
        Field roots = FileProvider.class.getDeclaredField("sCache");  // holds the folders of an earlier test's app
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must reach the shadowed DownloadManager after the positive button.
        Stand.until(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long id = 0;  // the first download of the test
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(stand.server.baseUrl() + "/uploads/app.apk", shadowOf(request).getUri().toString());
        // The file must exist at the request's destination before the completion broadcast, which
        // the app answers by starting the installer.
        write(new File(shadowOf(request).getDestination().getPath()));
        // The broadcast names the same id as the request.
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Stand.until(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * Creates missing parent folders, then writes 3000 zero bytes, replacing any file already
     * there.
     */
    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3000]);
        }
    }

    @Test
    public void aLargerFontIsKeptAndEnlargesTheArticleText() throws Exception {
        SettingAct settings = openSettings();
        // Font size reads medium in a new app.
        assertTrue(Stand.shows(settings.findViewById(R.id.textViewSizeFont), settings.getString(R.string.medium)));
        assertTrue(Stand.click(page(settings), settings.getString(R.string.setting_font)));
        FontAct font = next(settings, FontAct.class);
        // radio3 is the choice the settings label later shows as big; textViewEdit saves it and
        // finishes FontAct.
        font.findViewById(R.id.radio3).performClick();
        font.findViewById(R.id.textViewEdit).performClick();
        assertTrue(font.isFinishing());
        backToSettings();
        assertTrue(Stand.shows(settings.findViewById(R.id.textViewSizeFont), settings.getString(R.string.big)));
        TextView text = Stand.find(page(openArticle("The water was calm all morning")), "The water was calm");
        // At the big setting the body text is 21 sp: the expected pixels are 21 times
        // scaledDensity, with 0.01 of slack for float rounding.
        assertEquals(21f * settings.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
    }

    @Test
    public void theNightSkinTurnsOnNightModeAndDarkensTheArticle() throws Exception {
        // The screens of earlier tests stay registered with AppCompat, which would rebuild them too.
        Field screens = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, so it is opened by reflection and read with a null
        // receiver.
        screens.setAccessible(true);
        ((java.util.Collection<?>) screens.get(null)).clear();
        SettingAct settings = openSettings();
        assertTrue(Stand.shows(settings.findViewById(R.id.textViewSkin), settings.getString(R.string.skin_normal)));
        settings.findViewById(R.id.layoutSkin).performClick();
        ActivityController<SkinAct> skin = Robolectric.buildActivity(SkinAct.class, shadowOf(settings).getNextStartedActivity()).setup();
        // Choosing the dark skin sets the default night mode at once, which the first assertion
        // reads before the looper runs.
        skin.get().findViewById(R.id.layoutSkinDark).performClick();
        // The finally switches back to the normal skin even when an assertion fails, so the static
        // night mode does not carry over.
        try {
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            shadowOf(Looper.getMainLooper()).idle();  // the open screens are built again in the night skin
            assertEquals(View.VISIBLE, skin.get().findViewById(R.id.imageViewDark).getVisibility());
            // settingsScreen.get() is read again instead of the settings local, because the open
            // screens are rebuilt.
            assertTrue(Stand.shows(settingsScreen.get().findViewById(R.id.textViewSkin), settings.getString(R.string.skin_dark)));
            View body = openArticle("Stars over the water").findViewById(R.id.contentRv);
            // In the night skin the article's content list is painted #1d1d1f.
            assertEquals(Color.parseColor("#1d1d1f"), ((ColorDrawable) body.getBackground()).getColor());
            // The next start of the app puts the night skin back.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            RuntimeEnvironment.getApplication().onCreate();
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        } finally {
            skin.get().findViewById(R.id.layoutSkinNormal).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the finally, the normal skin has set night mode to no and the settings label reads
        // skin_normal again.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertTrue(Stand.shows(settingsScreen.get().findViewById(R.id.textViewSkin), settings.getString(R.string.skin_normal)));
    }

    @Test
    public void aNewAppLanguageIsKeptAndTheAppStartsAgain() throws Exception {
        SettingAct settings = openSettings();
        // Language reads as the system's in a new app.
        assertTrue(Stand.shows(settings.findViewById(R.id.textViewLau), settings.getString(R.string.lan_sys)));
        assertTrue(Stand.click(page(settings), settings.getString(R.string.setting_language)));
        LauguageAct language = next(settings, LauguageAct.class);
        // radio3 is the Taiwan locale: picking it finishes the language and settings screens and
        // starts MainActivity again.
        language.findViewById(R.id.radio3).performClick();
        Stand.until(() -> settings.isFinishing());
        assertTrue(language.isFinishing());
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Locale.TAIWAN, language.getResources().getConfiguration().getLocales().get(0));
        // A new main and settings screen show the saved choice as 臺灣.
        SettingAct again = openSettings();
        assertTrue(Stand.texts(page(again)).toString(), Stand.shows(again.findViewById(R.id.textViewLau), "臺灣"));
        // The next start of the app, in the system's language, puts the choice back.
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // Setting the app's configuration to US English makes the following onCreate start in the
        // system's language, which it must change back to Taiwan.
        res.getConfiguration().setLocale(Locale.US);
        res.updateConfiguration(res.getConfiguration(), res.getDisplayMetrics());
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(Locale.TAIWAN, res.getConfiguration().getLocales().get(0));
    }

    @Test
    public void aLinkOpensTheServersPageInTheAppWithTheLogin() throws Exception {
        LoginData ann = stand.register("ann");
        String cid = stand.post(ann, "1", "Shared to the web");
        Stand.logIn(ann, "ann");
        String url = stand.server.baseUrl() + "/view.php?cid=" + cid;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("parkview://index/h5?to=" + Uri.encode(url)));
        assertEquals(H5Act.class.getName(), link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        H5Act h5 = Robolectric.buildActivity(H5Act.class, link).setup().get();
        WebView web = h5.findViewById(R.id.mWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The WebView loads that URL with an apiv header equal to AppUtils.protocolVersion.
        assertEquals(AppUtils.protocolVersion, shadowOf(web).getLastAdditionalHttpHeaders().get("apiv"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // ann's news_tmp_name is set as a cookie for the page's URL, so the page opens logged in.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("news_tmp_name=" + ann.getNews_tmp_name()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());  // loading, until the page is in
        shadowOf(web).getWebViewClient().onPageFinished(web, url);  // as the web view reports the page in
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The reload broadcast reaches the open page, which reloads exactly once.
        H5Act.Companion.sendReloadBroadcast(RuntimeEnvironment.getApplication());
        Stand.until(() -> shadowOf(web).getReloadInvocations() == 1);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
