/*
 * Tests how the app's screens are reached and what they report. openPage and open resolve intents
 * through the package manager, as the system would, and build whichever activity the manifest
 * names. tapLink hands a parkview link to the page's WebViewClient and returns the intent it
 * started. The other tests check that one login finishes every waiting login screen, and that app
 * time, article view time and crashes reach the stand server, whose stored reports are read back.
 * background marks the app's process as cached through the shadowed ActivityManager.
 */
package com.quatafen.tt.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quatafen.tt.R;
import com.quatafen.tt.act.BBSChooseAct;
import com.quatafen.tt.act.H5Act;
import com.quatafen.tt.act.LoginActivity;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.MsgSendAct;
import com.quatafen.tt.act.NewsDetailActivity;
import com.quatafen.tt.act.SearchAct;
import com.quatafen.tt.modules.LoginData;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import app.util.AppUtils;
import app.util.CrashHandler;
import app.util.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The app's shell: links into its screens, reports to the server, broadcasts between screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShellTest extends StandTest {
    /**
     * The Robolectric application, read once per test instance; open resolves intents against its
     * package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The H5 page a parkview://index/h5?to= link opens, with its WebView. */
    private H5Act openPage(String url) {
        // The assertion checks that H5Act decoded the to parameter back into the same URL.
        H5Act h5 = (H5Act) open(new Intent(Intent.ACTION_VIEW, Uri.parse("parkview://index/h5?to=" + Uri.encode(url))));
        assertEquals(url, shadowOf(webView(h5)).getLastLoadedUrl());
        return h5;
    }

    private static WebView webView(Activity h5) { return h5.findViewById(R.id.mWebView); }

    /** A tap on a link inside the page: the app's WebViewClient decides where it goes. */
    private static Intent tapLink(Activity h5, String url) {
        WebViewClient client = shadowOf(webView(h5)).getWebViewClient();
        // A true result means the app took the link; the intent it started is returned, or null
        // when the link only finished the page.
        assertTrue(client.shouldOverrideUrlLoading(webView(h5), url));
        return shadowOf(h5).getNextStartedActivity();
    }

    /** Builds the screen the system would pick for this intent (the manifest's filters). */
    private Activity open(Intent intent) {
        // Flags 0 adds no match options; a null result means no manifest filter takes the intent,
        // and the test fails with the intent in its message.
        ResolveInfo to = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen takes " + intent, to);
        try {
            Class<? extends Activity> cls = Class.forName(to.activityInfo.name).asSubclass(Activity.class);
            // setClassName pins the intent to the resolved class, so the built activity gets an
            // explicit intent naming the screen the manifest chose.
            return Robolectric.buildActivity(cls, intent.setClassName(app, to.activityInfo.name)).setup().get();
        } catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    @Test
    public void linksInAPageOpenTheirScreens() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        String cid = stand.post(ann, "1", "Where to watch the eclipse");
        // bob's first reply gets an answer from ann, while bob's second top-level reply is outside
        // that thread, so the reply screen for rid shows the first two and not the third.
        String rid = stand.reply(bob, cid, "0", "From the old lighthouse");
        stand.reply(ann, cid, rid, "Is it open at night");
        stand.reply(bob, cid, "0", "Any dark field will do");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View tabs = main.get().findViewById(R.id.tab_layout);
        Stand.until(() -> Stand.shows(tabs, "Technology"));
        // Moving the main screen to the Technology tab, past index 1, lets the test check later
        // that bbshome brings it back to index 1.
        assertTrue(Stand.click(tabs, "Technology") && ((ViewPager) main.get().findViewById(R.id.vp)).getCurrentItem() > 1);
        H5Act h5 = openPage(stand.server.apiBase() + "help.html");

        View channel = open(tapLink(h5, "parkview://channel/home?uid=" + ann.getParkUidNum())).getWindow().getDecorView();
        Stand.until(() -> Stand.shows(channel, "Where to watch the eclipse"));
        assertTrue(Stand.texts(channel).toString(), Stand.shows(channel, "Where to watch the eclipse"));

        View reply = open(tapLink(h5, "parkview://index/replylist?cid=" + cid + "&uprid=" + rid)).getWindow().getDecorView();
        Stand.until(() -> Stand.shows(reply, "Is it open at night"));
        assertTrue(Stand.texts(reply).toString(), Stand.shows(reply, "From the old lighthouse"));
        assertFalse(Stand.shows(reply, "Any dark field"));  // the single-reply view holds only that reply's thread

        Intent sitemap = tapLink(h5, "parkview://index/sitemap");
        assertEquals(BBSChooseAct.class.getName(), sitemap.getComponent().getClassName());
        Intent me = tapLink(h5, "parkview://index/userhome");
        assertEquals(MainActivity.class.getName(), me.getComponent().getClassName());
        // userhome opens MainActivity with TAB_MINE in the intent's int extra; the -1 default
        // would fail the check.
        assertEquals(MainActivity.TAB_MINE, me.getIntExtra(AppUtils.intentIntKey, -1));
        assertTrue(tapLink(h5, "parkview://index/history") == null && h5.isFinishing());  // "back" leaves the page

        H5Act other = openPage(stand.server.apiBase() + "help.html");
        Intent gyg = tapLink(other, "parkview://index/bbshome");  // the main screen comes back on its GYG tab
        assertTrue(other.isFinishing());
        // The GYG intent is handed to the running main screen as a new intent, then it is paused
        // and resumed, and the pager must move to index 1.
        main.newIntent(gyg).pause().resume();
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.vp)).getCurrentItem());
    }

    @Test
    public void aMessageSentFromAPageLinkReloadsThePage() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        Stand.logIn(bob, "bob");
        H5Act h5 = openPage(stand.server.apiBase() + "help.html");
        // The msgsend link fills in the recipient from its to parameter.
        MsgSendAct send = (MsgSendAct) open(tapLink(h5, "parkview://index/msgsend?to=ann"));
        assertEquals("ann", ((TextView) send.findViewById(R.id.textViewToUserName)).getText().toString());
        ((EditText) send.findViewById(R.id.editText)).setText("See you at the market");
        send.findViewById(R.id.send_btn).performClick();
        // Sending both finishes MsgSendAct and makes the H5 page reload once; the message is then
        // found in ann's chat list on the server.
        Stand.until(() -> send.isFinishing() && shadowOf(webView(h5)).getReloadInvocations() == 1);
        assertEquals(1, shadowOf(webView(h5)).getReloadInvocations());
        assertTrue(stand.call(ann.getNews_tmp_name(), "home", "chatlist", "p", "1").toString().contains("See you at the market"));
    }

    @Test
    public void loggingInClosesEveryLoginScreen() throws Exception {
        LoginData ann = stand.register("ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutTabMine).performClick();
        Stand.until(() -> main.findViewById(R.id.layoutFace) != null);
        main.findViewById(R.id.layoutFace).performClick();
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        LoginActivity.Companion.start4(main);  // a second gated action while the first login screen waits
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) second.findViewById(R.id.editTextUname)).setText("ann");
        ((EditText) second.findViewById(R.id.editTextUpass)).setText("secret1");
        second.findViewById(R.id.buttonLogin).performClick();
        // Logging in on the second screen must finish the first one too.
        Stand.until(() -> second.isFinishing() && first.isFinishing());
        assertTrue(second.isFinishing());
        assertTrue(first.isFinishing());
        assertEquals(ann.getParkUidNum(), SessionManager.getInstance().getUid());
    }

    @Test
    public void timeInTheAppIsReportedWhenItGoesToTheBackground() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stand.until(() -> main.findViewById(R.id.layoutSearch) != null);
        main.findViewById(R.id.layoutSearch).performClick();
        ActivityController<SearchAct> search = Robolectric.buildActivity(SearchAct.class, shadowOf(main).getNextStartedActivity()).setup();
        // The start time is positive once a screen has run; 0 means no timer is running, which the
        // last assertion relies on.
        int start = SessionManager.getInstance().getAppRunTime().getStartTime();
        assertTrue(start > 0);
        // The process is marked cached before SearchAct stops, so the stop finds the app in the
        // background and sends the online report.
        background();
        search.pause().stop();
        Stand.until(() -> !stand.server.store().onlineReports().isEmpty() && SessionManager.getInstance().getAppRunTime().getStartTime() == 0);
        Map<String, String> report = stand.server.store().onlineReports().get(0);
        // The report's start field is the timer's start as a decimal string.
        assertEquals(String.valueOf(start), report.get("start"));
        assertEquals("android", report.get("os"));
        assertEquals(0, SessionManager.getInstance().getAppRunTime().getStartTime());  // the server took it: the timer is cleared
    }

    /** No screen of the app is in front any more (the user went home). */
    private void background() {
        // One process entry with this app's name and pid at IMPORTANCE_CACHED; the null is its
        // package list.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
    }

    @Test
    public void secondsOnAnArticleAreReportedWhenItIsLeft() throws Exception {
        LoginData ann = stand.register("ann");
        String cid = stand.post(ann, "1", "A long read about tides");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(home, "A long read about tides"));
        Stand.click(home, "A long read about tides");
        ActivityController<NewsDetailActivity> detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Pausing only once the article's content is loaded sends one view-time report for this
        // cid.
        Stand.until(() -> detail.get().getContentDetail() != null);
        detail.pause();
        Stand.until(() -> !stand.server.store().viewTimes().isEmpty());
        Map<String, String> seen = stand.server.store().viewTimes().get(0);
        assertEquals(cid, seen.get("cid"));
        int seconds = Integer.parseInt(seen.get("viewtime"));
        assertTrue(seen.toString(), seconds >= 0 && seconds < 600);  // the seconds spent on the page, not a clock reading
        assertEquals("app2", seen.get("from"));
    }

    @Test
    public void aCrashIsReportedToTheServer() throws Exception {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);  // MyApp installs it
        // uncaughtException would end the process after the report: its report step is driven alone.
        Method report = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        report.setAccessible(true);
        // handleException returns true once it has taken the throwable; invoke boxes the result,
        // so it is compared with true as an object.
        assertEquals(true, report.invoke(installed, new IllegalStateException("list index gone")));
        Stand.until(() -> !stand.server.store().bugReports().isEmpty());
        Map<String, String> bug = stand.server.store().bugReports().get(0);
        assertEquals("android", bug.get("os"));
        // info holds the throwable's class name and its message.
        assertTrue(bug.toString(), bug.get("info").contains("IllegalStateException: list index gone"));
    }
}
