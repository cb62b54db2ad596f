/*
 * Exercises DbHelper through the same calls the screens make, under Robolectric, with the uid held
 * by the shared SessionManager deciding whose follow, like and reply-vote rows a lookup sees.
 * Small helpers build ThreadListItem rows from a cid and dateline, reduce lists to their cids in
 * order, and read MyApp's enabled board ids as tabs. The tests cover account scoping and toggling,
 * thread caches kept per board and per owner, board tab order, a follow made through the brief
 * screen against a StubServer, and opening a version 2 database file.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.quatafen.tt.R;
import com.quatafen.tt.act.BBSBriefAct;

import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.modules.BBSItem;
import com.quatafen.tt.modules.DisLikeReplyDB;
import com.quatafen.tt.modules.FollowDB;
import com.quatafen.tt.modules.LikeDB;
import com.quatafen.tt.modules.LikeReplyDB;
import com.quatafen.tt.modules.LoginData;
import com.quatafen.tt.modules.ThreadListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.fans.GygListFragment;
import app.net.LiteNet;
import app.observe.BaseObserver;
import app.util.SessionManager;
import server.StubServer;

/** The app's database, written and read through DbHelper the way the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * The title is derived from the cid, and the dateline sets the order in which cached board
     * lists come back: "200" is listed before "100".
     */
    private static ThreadListItem thread(String cid, String dateline) {
        ThreadListItem item = new ThreadListItem();
        item.cid = cid;
        item.setTitle("Thread " + cid);
        item.dateline = dateline;
        return item;
    }

    /**
     * Keeps the list's order, so comparing against a fixed list checks both which rows came back
     * and their order.
     */
    private static List<String> cids(List<ThreadListItem> items) {
        List<String> cids = new ArrayList<>();
        for (ThreadListItem item : items) cids.add(item.cid);
        return cids;
    }

    /**
     * Reads MyApp.enabledBbsItems as it stands without refreshing it, so the tests call
     * refreshBbsItems first whenever they want the stored state rather than the in-memory one.
     */
    private static List<String> tabs() {
        List<String> ids = new ArrayList<>();
        for (BBSItem item : MyApp.getInstance().enabledBbsItems) ids.add(item.getBbsid());
        return ids;
    }

    @Test
    public void followsLikesAndReplyVotesBelongToTheAccount() {
        SessionManager session = SessionManager.getInstance();
        // An empty uid stands for being logged out when the first follow is saved.
        session.putUid("");
        // Followed while logged out; the login (AutoLoginRunnable) takes it over.
        FollowDB early = new FollowDB();
        early.uid = "9";
        DbHelper.upsertFollow(early);
        // Once account "1" is set, the follow saved while logged out is expected to count for that
        // account; as its only follow, it joins to just "9" with no separator.
        session.putUid("1");
        assertEquals("9", DbHelper.joinFollowUids());

        // ChannelAct: follow; NewsDetailActivity: like; ReplyListAct: like one reply, dislike another.
        assertNull(DbHelper.findFollow("7"));
        FollowDB follow = new FollowDB();
        follow.uid = "7";
        follow.username = "ann";
        // upsertFollow stores the row for the current account, uid "1", together with the username
        // that findFollow later returns.
        DbHelper.upsertFollow(follow);
        LikeDB like = new LikeDB();
        like.cid = "c1";
        DbHelper.upsertLike(like);
        LikeReplyDB lg = new LikeReplyDB();
        lg.cid = "c1";
        lg.rid = "r1";
        DbHelper.upsertLikeReply(lg);
        DisLikeReplyDB dlg = new DisLikeReplyDB();
        dlg.cid = "c1";
        dlg.rid = "r2";
        // Likes and dislikes of replies go into separate tables, so r1 shows up only as a like and
        // r2 only as a dislike.
        DbHelper.upsertDisLikeReply(dlg);

        assertEquals("ann", DbHelper.findFollow("7").getUsername());
        assertTrue(DbHelper.isFollowing("7") && DbHelper.isFollowing("9"));
        // The two follows are "7" and the "9" taken over from the logged-out session.
        assertEquals(2, DbHelper.countFollows());
        assertNotNull(DbHelper.findLikeDB("c1"));
        assertNotNull(DbHelper.findLikeReply("c1", "r1"));
        assertNull(DbHelper.findLikeReply("c1", "r2"));
        assertNotNull(DbHelper.findDisLikeReply("c1", "r2"));

        // Another account sees none of them.
        session.putUid("2");
        // Under uid "2" every lookup misses, although the rows for account "1" are still stored.
        assertFalse(DbHelper.isFollowing("7"));
        assertEquals(0, DbHelper.countFollows());
        assertNull(DbHelper.findLikeDB("c1"));
        assertNull(DbHelper.findLikeReply("c1", "r1"));
        assertNull(DbHelper.findDisLikeReply("c1", "r2"));

        // Tapped again: ChannelAct unfollows, ReplyListAct takes back the like and the dislike.
        session.putUid("1");
        // Unlike upsertFollow, saveFollow given a row that already exists removes it, which is how
        // a second tap unfollows; the same holds for the reply like and dislike below.
        DbHelper.saveFollow(DbHelper.findFollow("7"));
        DbHelper.saveLikeReply(lg);
        DbHelper.saveDisLikeReply(dlg);
        assertNull(DbHelper.findFollow("7"));
        assertNull(DbHelper.findLikeReply("c1", "r1"));
        assertNull(DbHelper.findDisLikeReply("c1", "r2"));
        // Only the follow of "9" is left.
        assertEquals(1, DbHelper.listFollows().size());
    }

    @Test
    public void readHistoryFavoritesAndCachedLists() {
        // History has to be public for recordReadHistory and saveFavoriteThread to store anything.
        SessionManager.getInstance().setHistoryPrivate(false);
        // NewsListFragment caches a board's list, newest first.
        ThreadListItem withPics = thread("t1", "100");
        // The picture list has to survive the round trip through storage, checked on the read-back
        // row below.
        withPics.pic_src = new ArrayList<>(Arrays.asList("http://x/1.png"));
        // Clears board 5 first so that its cache holds only the two rows saved next.
        DbHelper.clearCachedThreads("5");
        DbHelper.saveThreadList(new ArrayList<>(Arrays.asList(withPics, thread("t2", "200"))), "5");
        List<ThreadListItem> cached = DbHelper.listThreadsByBbsId("5");
        // Saved as t1 then t2, but read back newest first by dateline ("200" before "100"), so t2
        // comes first and t1 with its picture sits at index 1.
        assertEquals(Arrays.asList("t2", "t1"), cids(cached));
        assertEquals(Arrays.asList("http://x/1.png"), cached.get(1).pic_src);

        // NewsDetailActivity marks t1 read and keeps it in the history (HistoryAct) ...
        DbHelper.recordReadHistory("t1");
        ThreadListItem opened = thread("t1", "100");
        // The favourite list kept under an empty owner is what listTypeTwoThreads("") later
        // returns.
        DbHelper.saveFavoriteThread(opened, "");
        assertTrue(DbHelper.hasReadHistory("t1"));
        assertFalse(DbHelper.hasReadHistory("t2"));
        // ... but not while the history is private.
        SessionManager.getInstance().setHistoryPrivate(true);
        DbHelper.saveFavoriteThread(thread("t2", "200"), "");
        // t2 was saved while history was private, so only t1 is listed.
        assertEquals(Arrays.asList("t1"), cids(DbHelper.listTypeTwoThreads("")));

        // The collect button (CollectAct lists them).
        opened.setId(null);
        DbHelper.saveCachedThread(opened, "");
        assertTrue(DbHelper.hasCachedThread("t1"));
        assertFalse(DbHelper.hasCachedThread("t2"));
        assertEquals(Arrays.asList("t1"), cids(DbHelper.listCachedThreads("")));
        // A list holds its owner's rows only.
        DbHelper.saveCachedThread(thread("t3", "300"), "1002");
        assertEquals(Arrays.asList("t3"), cids(DbHelper.listCachedThreads("1002")));
        assertEquals(Arrays.asList("t1"), cids(DbHelper.listCachedThreads("")));

        // A refreshed list clears only the board's cache; HistoryAct and CollectAct clear theirs.
        DbHelper.clearCachedThreads("5");
        assertTrue(DbHelper.listThreadsByBbsId("5").isEmpty());
        // Clearing board 5 leaves the favourite rows alone; only clearFavoriteThreads empties
        // them.
        assertEquals(1, DbHelper.listTypeTwoThreads("").size());
        DbHelper.clearFavoriteThreads();
        assertTrue(DbHelper.listTypeTwoThreads("").isEmpty());
        // Deletes by the row id of the collected t1, which is then gone from the cached-thread
        // lookup.
        DbHelper.deleteThreadListItem(DbHelper.listCachedThreads("").get(0).getId());
        assertFalse(DbHelper.hasCachedThread("t1"));
    }

    @Test
    public void enabledBoardsComeBackInTabOrder() {
        MyApp app = MyApp.getInstance();
        // BBSChooseAct follows three boards; each gets the next order and the latest shows first.
        for (String id : Arrays.asList("3", "4", "5")) {
            // Saved in the order 3, 4, 5 with a fourth argument of 1, against 0 for the board
            // unfollowed below; each gets the next order, and the highest order shows first,
            // giving 5, 4, 3.
            DbHelper.saveBBSItem(new BBSItem(null, id, "Board " + id, 1, "", 0, ""));
        }
        app.refreshBbsItems();
        assertEquals(Arrays.asList("5", "4", "3"), tabs());

        // Unfollowed in BBSChooseAct; two boards of opened threads added (GygListFragment).
        BBSItem off = new BBSItem(null, "4", "Board 4", 0, "", 0, "");
        DbHelper.upsertBBSItem(off);
        // notifyBBSItemChanged brings MyApp's in-memory list up to date with the change just
        // stored.
        app.notifyBBSItemChanged(off);
        GygListFragment.Companion.addBbsItem("6", "Board 6");
        // Board 7 is added last, so it takes the first tab.
        GygListFragment.Companion.addBbsItem("7", "Board 7");
        // Captured before the refresh; the check below shows that notify and addBbsItem had
        // already put the in-memory tabs in the stored order.
        List<String> shown = tabs();
        app.refreshBbsItems();
        assertEquals(Arrays.asList("7", "6", "5", "3"), tabs());
        assertEquals(tabs(), shown);

        // Renumbering keeps that order.
        DbHelper.reorderBBSItems();
        app.refreshBbsItems();
        assertEquals(Arrays.asList("7", "6", "5", "3"), tabs());
        // After renumbering, the first tab of the four enabled boards carries order 4 and the
        // order of the tabs is unchanged.
        assertEquals(4, app.enabledBbsItems.get(0).getOrder());
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each time, for about a 10
     * s ceiling; on a timeout it returns quietly, so the assertion that follows reports the
     * failure.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theBriefScreenKeepsEveryFollowedBoard() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            LiteNet.getInstance().setBaseUrl(server.apiBase());
            // The observer's result is filled once the reply is delivered on the main looper,
            // hence the wait on the next line.
            BaseObserver<?> reg = MyApp.getInstance().api.register("boardfan", "secret1", null);
            idleUntil(() -> reg.result != null);
            // Logs in as the registered user so that the follow below is made for a real account.
            SessionManager.getInstance().setLoginData((LoginData) reg.result, "boardfan");
            // Robolectric records the intents that this host starts instead of starting them, so
            // each one is read back and the brief screen is built from it.
            android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            for (String bbsid : Arrays.asList("2", "3")) {
                BBSBriefAct.Launcher.start(host, bbsid, "Board " + bbsid);
                Intent intent = shadowOf(host).getNextStartedActivity();
                BBSBriefAct brief = Robolectric.buildActivity(BBSBriefAct.class, intent).setup().get();
                // The like button asks for confirmation; pressing the positive button makes the
                // follow.
                brief.findViewById(R.id.textViewLike).performClick();
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Waits for each board's follow to be stored before opening the next screen, so
                // the final check shows that following board 3 kept board 2.
                idleUntil(() -> DbHelper.existsBBSItemFollow(bbsid));
            }
            assertTrue(DbHelper.existsBBSItemFollow("2") && DbHelper.existsBBSItemFollow("3"));
        } finally {
            server.stop();
            // Restores the default base URL so that later tests do not talk to the stopped server.
            LiteNet.getInstance().setBaseUrl(LiteNet.DEFAULT_BASE_URL);
        }
    }

    @Test
    public void anOlderDatabaseKeepsItsRowsOnUpgrade() {
        // The app's database file, created here before DbHelper first opens it.
        File file = MyApp.getInstance().getDatabasePath("quatafen.db");
        // The databases directory may not exist yet, and opening the file would fail without it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 2: FOLLOW_DB without KEYGOLD and FANS, no READ_HISTORY yet.
        old.execSQL("CREATE TABLE \"FOLLOW_DB\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"UID\" TEXT,"
                + "\"USERNAME\" TEXT,\"OWNER\" TEXT)");
        old.execSQL("INSERT INTO \"FOLLOW_DB\" (\"UID\", \"USERNAME\", \"OWNER\") VALUES (?, ?, ?)",
                new Object[]{"7", "ann", "1"});
        // Marking the file as version 2 and closing it leaves DbHelper to open it and upgrade it
        // from that version.
        old.setVersion(2);
        old.close();

        SessionManager.getInstance().putUid("1");
        // The row from the old table is still there after the upgrade.
        assertEquals("ann", DbHelper.findFollow("7").getUsername());
        FollowDB follow = new FollowDB();
        follow.uid = "8";
        follow.fans = "3";
        DbHelper.upsertFollow(follow);
        // A fans value can be stored and read, which needs the column the upgrade adds.
        assertEquals("3", DbHelper.findFollow("8").getFans());
        // Read history needs the READ_HISTORY table that version 2 lacks.
        DbHelper.recordReadHistory("c1");
        assertTrue(DbHelper.hasReadHistory("c1"));
    }
}
