/*
 * Covers the gold figures on the me page and the screens its rows open, the invite screens, and my
 * assets. Before each test, ann and bob are registered. Gifts and invites are made through stand's
 * server calls. mePage then logs ann in, opens the me tab and waits for a given gold total before
 * the test reads or taps anything. open taps a me-page row, asserts which activity class was
 * started, and builds it from the started intent.
 */
package com.quatafen.tt.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quatafen.tt.GlideTeardown;
import com.quatafen.tt.R;
import com.quatafen.tt.act.DayTopAct;
import com.quatafen.tt.act.HelpInfoActivity;
import com.quatafen.tt.act.InviteInfoTopAct;
import com.quatafen.tt.act.InviteTopAct;
import com.quatafen.tt.act.KindnessAct;
import com.quatafen.tt.act.LoginActivity;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.act.MyAssetsAct;
import com.quatafen.tt.modules.LoginData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gold: the me page's figures and rows to income detail, help, kind people, day top; invite income; my assets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GoldTest extends StandTest {
    private LoginData ann, bob;

    @Before
    public void setUp() throws Exception {
        ann = stand.register("ann");
        bob = stand.register("bob");
    }

    @After
    public void tearDown() throws Exception {
        GlideTeardown.afterLoads();
    }

    /** The main screen on the me tab, logged in as ann, once her gold has come from the server. */
    private View mePage(String gold) {
        Stand.logIn(ann, "ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutTabMine).performClick();
        View page = main.getWindow().getDecorView();
        // The expected total doubles as a readiness check: the me tab is read only once the label
        // shows the gold the test expects from the server.
        Stand.until(() -> gold.equals(text(page, R.id.textViewGoldTotalValue)));
        return page;
    }

    /** Opens the screen a me-page row starts. */
    private static <T extends Activity> T open(View page, int row, Class<T> cls) {
        page.findViewById(row).performClick();
        // The started intent comes from the application's shadow. Its class is asserted before the
        // activity is built, so a row wired to the wrong screen fails with both class names.
        Intent next = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    @Test
    public void mePageShowsNameGoldAndIncomeDetail() throws Exception {
        String cid = stand.post(ann, "1", "Gold for good writing");
        // Bob's gift on Ann's thread moves her total from the 100.00 she shows with no gifts to
        // 122.00, and the income detail lists it as a cake from bob.
        stand.call(bob.getNews_tmp_name(), "home", "dogift", "cid", cid, "gift_id", "3");
        View page = mePage("122.00");
        assertEquals("ann", text(page, R.id.textViewName));
        // The change value is the gold divided by one hundred: 122.00 gold shows as $1.22.
        assertEquals("$1.22", text(page, R.id.textViewChangeValue));
        String th = MyApp.getInstance().getString(R.string.order);
        // After this single gift, the order value reads 1 followed by the localized order string.
        assertEquals("1" + th, text(page, R.id.textViewGetOrderValue));
        page.findViewById(R.id.layoutDetail).performClick();
        // The income detail opens as a dialog, so it is read from Robolectric's latest dialog
        // rather than from a started activity.
        Dialog detail = ShadowDialog.getLatestDialog();
        View list = detail.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(list, "Gift Cake from bob"));
        assertTrue(Stand.texts(list).toString(), Stand.shows(list, "Gift Cake from bob"));
        assertTrue(Stand.shows(list, "Welcome gold"));
    }

    @Test
    public void helpAndGoldRulesPages() throws Exception {
        // Both rows open HelpInfoActivity. Each page must show its own heading and not the
        // other's, so the content depends on which row was tapped.
        View page = mePage("100.00");
        View help = open(page, R.id.layoutInstruction, HelpInfoActivity.class).getWindow().getDecorView();
        Stand.until(() -> Stand.shows(help, "Getting started"));
        assertTrue(Stand.texts(help).toString(), Stand.shows(help, "Messages"));
        assertFalse(Stand.shows(help, "Spending gold"));
        View gold = open(page, R.id.layoutGoldIntro, HelpInfoActivity.class).getWindow().getDecorView();
        Stand.until(() -> Stand.shows(gold, "Spending gold"));
        assertTrue(Stand.texts(gold).toString(), Stand.shows(gold, "A new account starts with 100 gold"));
        assertFalse(Stand.shows(gold, "Getting started"));
    }

    @Test
    public void kindPeoplePageShowsDonationsAndTheirGifts() throws Exception {
        // These gifts go to cid 0 rather than to a thread. Ann's own gift is why her total is
        // awaited as 99.00 instead of 100.00.
        stand.call(bob.getNews_tmp_name(), "home", "dogift", "cid", "0", "gift_id", "3");
        stand.call(bob.getNews_tmp_name(), "home", "dogift", "cid", "0", "gift_id", "3");
        stand.call(ann.getNews_tmp_name(), "home", "dogift", "cid", "0", "gift_id", "1");
        View page = open(mePage("99.00"), R.id.layoutGold, KindnessAct.class).getWindow().getDecorView();
        // The page is read once 41.00 shows and the gift button is visible. The next value is that
        // amount divided by one hundred, 0.41.
        Stand.until(() -> "41.00".equals(text(page, R.id.textViewVol2)) && page.findViewById(R.id.layoutGiftButton).isShown());
        assertEquals("0.41", text(page, R.id.textViewVol3));
        // The grid shows each gift received with its count: two cakes, one flower.
        assertEquals("[2, 1]", Stand.texts(page.findViewById(R.id.giftRv)).toString());
    }

    @Test
    public void dayTopListsTodaysEarners() throws Exception {
        LoginData cat = stand.register("cat");
        String cid = stand.post(cat, "1", "Earn with me");
        stand.call(bob.getNews_tmp_name(), "home", "dogift", "cid", cid, "gift_id", "3");
        // Cat received bob's gift on her thread today, so the day top must list cat with 20 and
        // never the giver bob.
        View page = open(mePage("100.00"), R.id.layoutTop1, DayTopAct.class).getWindow().getDecorView();
        View list = page.findViewById(R.id.topRv);
        Stand.until(() -> Stand.shows(list, "cat"));
        assertTrue(Stand.texts(list).toString(), Stand.shows(list, "20"));
        assertFalse(Stand.shows(list, "bob"));
    }

    @Test
    public void inviteIncomeListsInviteesAndTheMonthRanking() throws Exception {
        LoginData cat = stand.register("cat");
        // Ann invites bob with per_gold 7 and cat with per_gold 3, and the invite info list must
        // then name both invitees.
        stand.call(ann.getNews_tmp_name(), "home", "doinvite", "uids", bob.getParkUidNum(), "per_gold", "7", "subject", "Come read");
        stand.call(ann.getNews_tmp_name(), "home", "doinvite", "uids", cat.getParkUidNum(), "per_gold", "3", "subject", "Come read");
        Stand.logIn(ann, "ann");
        View info = Robolectric.buildActivity(InviteInfoTopAct.class).setup().get().getWindow().getDecorView();
        Stand.until(() -> Stand.shows(info.findViewById(R.id.topRv), "cat"));
        assertTrue(Stand.texts(info).toString(), Stand.shows(info, "bob"));
        // The ranking screen's month list must show cat and the value 7, while last month's list
        // must not have bob.
        View top = Robolectric.buildActivity(InviteTopAct.class).setup().get().getWindow().getDecorView();
        View month = top.findViewById(R.id.monthRv);
        Stand.until(() -> Stand.shows(month, "cat"));
        assertTrue(Stand.texts(month).toString(), Stand.shows(month, "7"));
        assertFalse(Stand.shows(top.findViewById(R.id.lastMonthRv), "bob"));
    }

    @Test
    public void myAssetsLoadsForAMemberAndSendsAGuestToLogin() throws Exception {
        Stand.logIn(ann, "ann");
        MyAssetsAct mine = Robolectric.buildActivity(MyAssetsAct.class).setup().get();
        // The member's load is over once the latest dialog has closed. The screen must then stay
        // open with no toast shown.
        Stand.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(mine.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Clearing the global settings leaves no logged-in member, so a second MyAssetsAct must
        // finish itself and start LoginActivity.
        app.util.SessionManager.getInstance().clearGlobalSetting();
        MyAssetsAct guest = Robolectric.buildActivity(MyAssetsAct.class).setup().get();
        Stand.until(guest::isFinishing);
        assertTrue(guest.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(MyApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }
}
