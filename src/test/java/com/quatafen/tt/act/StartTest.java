/*
 * Each test runs against a fresh StubServer that LiteNet is pointed at. The tests cover the
 * splash-to-main launch, the double back press, restoring the home tab fragment after recreation,
 * both exit signals, and the offer to open a copied link to the server's own site. Screens post
 * their work to the main looper, so the steps idle it, and await polls for results that arrive
 * from other threads.
 */
package com.quatafen.tt.act;

import com.quatafen.tt.GlideTeardown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatafen.tt.base.BaseActivity;
import com.quatafen.tt.fragment.MainTabLayout;

import java.util.function.BooleanSupplier;

import app.net.LiteNet;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import server.StubServer;

/** The app's start and the shell every screen shares: exit, back twice, links on the clipboard. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class, qualifiers = "w360dp-h640dp")
public class StartTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        LiteNet.getInstance().setBaseUrl(server.apiBase());
    }

    @After
    public void stopServer() throws Exception {
        // Waits out any Glide loads the screens started, then stops the server.
        GlideTeardown.afterLoads();
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Allows up to 600 rounds of 10 ms, about six seconds. The condition is checked after each
        // idle, so posted work runs before the check.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void launcherOpensSplashThenMainAfterItsWait() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be SplashActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        long started = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        // The wait thread starts the main screen, then finishes the splash: wait for both.
        await(() -> (next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null) && splash.isFinishing());
        // The elapsed time shows the splash held for at least its 3000 ms wait.
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Building Main from that intent checks that it starts as sent.
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only arms the exit; the second comes well within two seconds and
        // finishes the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRecreatedMainTakesBackItsRestoredHomePage() {
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreation destroys the activity and rebuilds it from saved state, restoring its
        // fragments.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.FragmentManager fragments = screen.get().getSupportFragmentManager();
        // Exactly one MainTabLayout means the restored fragment was reused and no second copy was
        // added.
        assertEquals(1, fragments.getFragments().stream().filter(f -> f instanceof MainTabLayout).count());
        // Identity check: the object getInstance() returns must be the restored fragment, not a
        // new one.
        assertTrue(fragments.findFragmentByTag("tab0") == MainTabLayout.Companion.getInstance());
    }

    @Test
    public void exitSignalsFinishEveryOpenScreen() {
        BaseActivity a = Robolectric.buildActivity(SkinAct.class).setup().get();
        BaseActivity b = Robolectric.buildActivity(LauguageAct.class).setup().get();
        // The broadcast is sent from a but also finishes b; idling delivers it.
        BaseActivity.sendExitBroadcast(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing() && b.isFinishing());

        a = Robolectric.buildActivity(SkinAct.class).setup().get();
        b = Robolectric.buildActivity(LauguageAct.class).setup().get();
        // postExitSignal takes no context and still reaches both new screens.
        BaseActivity.postExitSignal();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing() && b.isFinishing());
    }

    @Test
    public void ownLinkOnClipboardOffersToOpenIt() throws Exception {
        OkHttpClient http = new OkHttpClient();
        // Registers a user and posts a thread on board 1 using GET queries; the answer's cid names
        // the new thread.
        JsonObject reg = get(http, "app=user&act=doreg&username=clipper&password=secret1");
        JsonObject post = get(http, "app=index&act=dopost&bbsid=1&subject=Clip+me&content=A+thread+to+share&news_tmp_name="
                + reg.get("news_tmp_name").getAsString());
        // Built on the server's own base URL, unlike the foreign link tested next, which the app
        // ignores.
        String url = server.baseUrl() + "/view.php?cid=" + post.get("cid").getAsString();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        // Links of other sites stay on the clipboard and are sent nowhere.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://example.com/view.php?cid=1"));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("https://example.com/view.php?cid=1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The main screen (BaseActivityMain) and the other screens (BaseActivityOther) both ask.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(MainActivity.class, SkinAct.class)) {
            Intent view = openCopied(clipboard, url, screen);
            // The copied web link becomes an intent in the app's own scheme, carrying act=view and
            // the thread's cid.
            assertEquals("parkview://index/view?act=view&cid=" + post.get("cid").getAsString(), view.getDataString());
        }

        // A copied board link opens the board's page.
        Intent board = openCopied(clipboard, server.baseUrl() + "/bbs.php?bbsid=2", SkinAct.class);
        // A board link resolves to BBSAct, which reads board id 2 from the intent.
        assertEquals(BBSAct.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(board, 0).activityInfo.name);
        assertEquals("2", Robolectric.buildActivity(BBSAct.class, board).setup().get().getBbsId());
    }

    /** Copies url, opens screen, which offers to open the link, and taps Open: the intent that starts. */
    private static Intent openCopied(ClipboardManager clipboard, String url, Class<? extends Activity> screen) throws Exception {
        // Clears earlier dialogs, so getLatestAlertDialog can only return the one this screen
        // shows.
        ShadowAlertDialog.reset();
        clipboard.setPrimaryClip(ClipData.newPlainText("", url));
        Robolectric.buildActivity(screen).setup();
        // The screen clears the clipboard after reading a link to its own site.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Polls because the dialog can appear after setup has returned.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open the link you copied? " + url, shadowOf(dialog).getMessage().toString());
        // Taps Open; the intent it starts is then read from the application's shadow.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private JsonObject get(OkHttpClient http, String query) throws Exception {
        Request request = new Request.Builder().url(server.apiBase() + "index.php?" + query).build();
        // Parses the whole body as one JSON object; the query carries every parameter, with spaces
        // in values written as +.
        return JsonParser.parseString(http.newCall(request).execute().body().string()).getAsJsonObject();
    }
}
