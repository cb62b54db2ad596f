/*
 * Exercises board screens against the test server: the first-run board picker, a board's intro
 * with like and dislike, the liked-boards list, the monthly ranking, and the form that asks for a
 * new board. When a board tap should bring back the main screen, the test keeps the main
 * activity's controller. It then reads the intent the app started and delivers it through pause,
 * newIntent and resume. Likes are checked both as raw server JSON and in the local follow store
 * through DbHelper. Picker screens started for a result are built from the recorded intent, and
 * their result is handed back with receiveResult.
 */
package com.quatafen.tt.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quatafen.tt.R;
import com.quatafen.tt.act.BBSBriefAct;
import com.quatafen.tt.act.BBSChooseAct;
import com.quatafen.tt.act.BBSChooseFirstInitAct;
import com.quatafen.tt.act.BBSFansAct;
import com.quatafen.tt.act.BBSTopAct;
import com.quatafen.tt.act.CreateBBSAct;
import com.quatafen.tt.act.ListSelectAct;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.NewsDetailActivity;
import com.quatafen.tt.modules.BBSItem;
import com.quatafen.tt.modules.LoginData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import app.api.DbHelper;
import app.util.AppUtils;

/** Boards: the first-run picker, a board's intro and likes, my liked boards, the ranking, asking for my own board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BoardsTest extends StandTest {
    /**
     * The Robolectric application; board taps that reopen the main screen start it from this
     * context, so their intents are read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the server holds as this member's liked / disliked boards. */
    private String likes(LoginData who) {
        try {
            // The reply is returned as JSON text, and callers match substrings or a regular
            // expression against it.
            return stand.call(who.getNews_tmp_name(), "pub", "getbbslike").toString();
        } catch (Exception e) { throw new AssertionError(e); }
    }

    /** The running main screen, its board tabs loaded from the site map. */
    private static ActivityController<MainActivity> mainScreen() {
        // The controller is returned rather than the activity, so later steps can pause it and
        // deliver a new intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Stand.until(() -> Stand.shows(main.get().findViewById(R.id.tab_layout), "World"));
        return main;
    }

    /** A board tap brings the main screen back (MainActivity.start from the app); its tabs, once it shows board. */
    private View mainBroughtBackWith(ActivityController<MainActivity> main, String board) {
        // The intent must target MainActivity, or the tap opened something else.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The intent reaches the running main screen through onNewIntent, between pause and
        // resume, as Android delivers it to an activity that is already running.
        main.pause().newIntent(open).resume();
        View tabs = main.get().findViewById(R.id.tab_layout);
        Stand.until(() -> Stand.shows(tabs, board));
        return tabs;
    }

    @Test
    public void firstRunPickerOpensTheTappedBoard() {
        ArrayList<BBSItem> boards = new ArrayList<>();
        // Only the id and the name of each row matter to this test.
        boards.add(new BBSItem(null, "3", "Travel", 1, "", 0, ""));
        boards.add(new BBSItem(null, "4", "Food", 1, "", 0, ""));
        ActivityController<MainActivity> main = mainScreen();
        // The picker is started from the main screen with the two rows, so its intent is on the
        // main activity's shadow.
        BBSChooseFirstInitAct.FirstInitLauncher.start(main.get(), boards);
        BBSChooseFirstInitAct picker = Robolectric.buildActivity(BBSChooseFirstInitAct.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        View page = picker.getWindow().getDecorView();
        assertTrue(Stand.texts(page).toString(), Stand.shows(page, "Travel"));
        // Tapping Food in the rvMy list finishes the picker and reopens the main screen on that
        // board.
        assertTrue(Stand.click(page.findViewById(R.id.rvMy), "Food"));
        assertTrue(picker.isFinishing());
        View tabs = mainBroughtBackWith(main, "Food");
        assertTrue(Stand.texts(tabs).toString(), Stand.shows(tabs, "Food"));
    }

    @Test
    public void boardIntroFromAnArticleAndItsLikeGoesToTheServer() throws Exception {
        LoginData ann = stand.register("ann");
        // Ann posts in board 3 and Bob opens it, so the intro comes from an article in that board.
        String cid = stand.post(ann, "3", "Ferry times to the islands");
        LoginData bob = stand.register("bob");
        Stand.logIn(bob, "bob");
        NewsDetailActivity.Companion.start(app, cid, null);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Stand.until(() -> detail.getContentDetail() != null);
        detail.getFooterHolder().getBriefButton().performClick();
        BBSBriefAct brief = Robolectric.buildActivity(BBSBriefAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View page = brief.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(page, "Trips, places and tips."));
        assertTrue(Stand.texts(page).toString(), Stand.shows(page, "Travel"));

        TextView like = brief.findViewById(R.id.textViewLike);
        like.performClick();
        // The first like asks for confirmation before anything is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stand.until(() -> likes(bob).contains("Travel") && brief.getString(R.string.feedback_brief_like).equals(like.getText().toString()));
        // The like array must begin with board 3, and the dislike array must be empty.
        assertTrue(likes(bob), likes(bob).matches(".*\"like\":\\[\\{\"bbsid\":\"3\".*\"dislike\":\\[\\].*"));
        assertEquals(brief.getString(R.string.feedback_brief_like), like.getText().toString());
        like.performClick();  // a second tap takes the like back, without asking
        Stand.until(() -> !likes(bob).contains("Travel"));
        assertFalse(likes(bob).contains("Travel"));

        like.performClick();  // liked again, then disliked: the board leaves the stored follows
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait lasts until board 3 is stored as a follow, so its later absence shows the
        // dislike removed it rather than that it was never stored.
        Stand.until(() -> DbHelper.existsBBSItemFollow("3"));
        brief.findViewById(R.id.textViewDislike).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dislike must reach the server and also drop the local follow before the final check.
        Stand.until(() -> likes(bob).contains("\"dislike\":[{\"bbsid\":\"3\"") && !DbHelper.existsBBSItemFollow("3"));
        assertFalse(DbHelper.existsBBSItemFollow("3"));
    }

    @Test
    public void myLikedBoardsListAndRemove() throws Exception {
        LoginData ann = stand.register("ann");
        // Value 1 likes board 4 and -1 dislikes board 5, so the list shows Food among liked boards
        // and Photos among disliked ones.
        stand.call(ann.getNews_tmp_name(), "pub", "bbslike", "bbsid", "4", "val", "1");
        stand.call(ann.getNews_tmp_name(), "pub", "bbslike", "bbsid", "5", "val", "-1");
        Stand.logIn(ann, "ann");
        // A plain Activity serves as the caller, so the intro opens without an article screen.
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        BBSBriefAct.Launcher.start(article, "4", "Food");
        BBSBriefAct brief = Robolectric.buildActivity(BBSBriefAct.class, shadowOf(article).getNextStartedActivity()).setup().get();
        Stand.until(() -> Stand.shows(brief.getWindow().getDecorView(), "Recipes and restaurants."));
        assertEquals("the intro shows the like the member gave before",
                brief.getString(R.string.feedback_brief_like), ((TextView) brief.findViewById(R.id.textViewLike)).getText().toString());
        brief.findViewById(R.id.textViewList).performClick();
        ShadowActivity.IntentForResult list = shadowOf(brief).getNextStartedActivityForResult();
        // The list is started for a result with requestCode4; the intro uses that result to
        // refresh its like label.
        assertEquals(AppUtils.requestCode4, list.requestCode);
        BBSFansAct fans = Robolectric.buildActivity(BBSFansAct.class, list.intent).setup().get();
        View page = fans.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(page, "Food"));
        assertFalse(Stand.shows(page, "Photos"));
        // Clearing a row's checkbox removes that like on the server, and the row leaves the list.
        Stand.row(page, "Food").findViewById(R.id.checkBox).performClick();
        Stand.until(() -> !likes(ann).contains("Food"));
        assertFalse(Stand.shows(page, "Food"));
        shadowOf(brief).receiveResult(list.intent, shadowOf(fans).getResultCode(), null);  // back on the intro, it shows the like gone
        Stand.until(() -> brief.getString(R.string.brief_like).equals(((TextView) brief.findViewById(R.id.textViewLike)).getText().toString()));
        assertEquals(brief.getString(R.string.brief_like), ((TextView) brief.findViewById(R.id.textViewLike)).getText().toString());
        // Removing the like leaves the dislike of Photos in place.
        assertTrue(likes(ann).contains("Photos"));
        // The rb_black tab switches the list to disliked boards.
        fans.findViewById(R.id.rb_black).performClick();
        Stand.until(() -> Stand.shows(page, "Photos"));
        assertTrue(Stand.texts(page).toString(), Stand.shows(page, "Photos"));
    }

    @Test
    public void rankingListsActiveBoardsAndOpensOne() throws Exception {
        LoginData ann = stand.register("ann");
        // Ann's post gives board 4 activity this month, while Travel has none, so only Food ranks.
        stand.post(ann, "4", "Soup of the week");
        ActivityController<MainActivity> main = mainScreen();
        // The ranking is opened on the current month's tab through the intent type extra.
        Intent open = new Intent(app, BBSTopAct.class).putExtra(AppUtils.intentTypeKey, BBSTopAct.Companion.getThisTab());
        View page = Robolectric.buildActivity(BBSTopAct.class, open).setup().get().getWindow().getDecorView();
        Stand.until(() -> Stand.shows(page, "Food"));
        assertFalse(Stand.texts(page).toString(), Stand.shows(page, "Travel"));
        page.findViewById(R.id.rb_last).performClick();  // nothing was posted last month
        Stand.until(() -> !Stand.shows(page, "Food"));
        assertFalse(Stand.shows(page, "Food"));
        page.findViewById(R.id.rb_this).performClick();
        Stand.until(() -> Stand.shows(page, "Food"));
        // Tapping a ranked board must bring the main screen back on that board, the same way the
        // first-run picker does.
        assertTrue(Stand.click(page, "Food"));
        View tabs = mainBroughtBackWith(main, "Food");
        assertTrue(Stand.texts(tabs).toString(), Stand.shows(tabs, "Food"));
    }

    @Test
    public void askingForMyOwnBoardStoresTheRequest() throws Exception {
        LoginData ann = stand.register("ann");
        Stand.logIn(ann, "ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageViewMore).performClick();
        BBSChooseAct chooser = Robolectric.buildActivity(BBSChooseAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        chooser.findViewById(R.id.textViewSelf).performClick();
        CreateBBSAct create = Robolectric.buildActivity(CreateBBSAct.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        // The wait lasts until the form shows the balance, so the checks run on a loaded form.
        Stand.until(() -> Stand.shows(create.getWindow().getDecorView(), "You have 100 gold"));
        create.findViewById(R.id.btnVol4).performClick();
        // Submitting before a type is chosen only shows the select_type toast.
        assertEquals(create.getString(R.string.select_type), ShadowToast.getTextOfLatestToast());
        pick(create, R.id.layoutType, "Life");
        pick(create, R.id.layoutSex, "Female");
        assertEquals("Life", ((TextView) create.findViewById(R.id.textViewSelectType)).getText().toString());
        ((EditText) create.findViewById(R.id.editText)).setText("Gardening in small spaces");
        create.findViewById(R.id.btnVol4).performClick();
        // The request is stored on the server and the form finishes after sending; the wait covers
        // both.
        Stand.until(() -> !stand.server.store().boardRequests().isEmpty() && create.isFinishing());
        Map<String, String> request = stand.server.store().boardRequests().get(0);
        assertEquals("Life", request.get("title"));
        assertEquals("Female", request.get("sex"));
        assertEquals("Gardening in small spaces", request.get("data"));
        assertEquals(create.getString(R.string.request_ok_wait), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberWithUnder100GoldCannotAskForABoard() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        // The invite spends some of Ann's gold on Bob, leaving her under the 100 the form
        // requires.
        stand.call(ann.getNews_tmp_name(), "home", "doinvite", "uids", bob.getParkUidNum(), "per_gold", "1");
        Stand.logIn(ann, "ann");
        Activity brief = Robolectric.buildActivity(Activity.class).setup().get();
        CreateBBSAct.Companion.start(brief);
        CreateBBSAct create = Robolectric.buildActivity(CreateBBSAct.class, shadowOf(brief).getNextStartedActivity()).setup().get();
        // The form closes by itself, with the not-enough-gold toast, and without any tap.
        Stand.until(create::isFinishing);
        assertEquals(create.getString(R.string.create_bbs_money_not_enough), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the list picker from the row, taps choice, and hands the picker's result back. */
    private static void pick(Activity caller, int row, String choice) {
        caller.findViewById(row).performClick();
        // The row tap starts ListSelectAct for a result, so its intent and request code come from
        // the caller's shadow.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ListSelectAct list = Robolectric.buildActivity(ListSelectAct.class, started.intent).setup().get();
        assertTrue(Stand.click(list.findViewById(R.id.listRv), choice));
        assertTrue(list.isFinishing());
        // The list's result code and intent are handed back, so the caller's onActivityResult
        // fills in the chosen value.
        shadowOf(caller).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }
}
