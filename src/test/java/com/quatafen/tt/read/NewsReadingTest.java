/*
 * Checks reading: the home list with its pull-down refresh and stored copy, opening an article,
 * replies shown as a tree or flat, liking and disliking a reply, and the history and favorites
 * lists. Each test seeds the server through stand and builds screens with Robolectric from the
 * intents the previous screen started. It waits with Stand.until for the text it then asserts.
 * replyCount and the DbHelper lookups let the like test compare what the server counted with what
 * the app stored.
 */
package com.quatafen.tt.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import android.widget.TextView;

import com.quatafen.tt.R;
import com.quatafen.tt.act.CollectAct;
import com.quatafen.tt.act.HistoryAct;
import com.quatafen.tt.act.NewsDetailActivity;
import com.quatafen.tt.act.ReplyListAct;

import java.util.List;

import app.api.DbHelper;

import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.modules.LoginData;
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Reading: the home list, an article, its replies and their likes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsReadingTest extends StandTest {
    @Test
    public void homeListShowsTheServersThreads() throws Exception {
        LoginData ann = stand.register("ann");
        stand.post(ann, "3", "Rain falls on the city today");
        stand.post(ann, "5", "A new phone came out this week");
        // The controller is kept so that the first activity can be paused, stopped and destroyed
        // before the offline restart below.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        Stand.until(() -> Stand.shows(main.getWindow().getDecorView(), "A new phone came out"));
        assertTrue(Stand.texts(main.getWindow().getDecorView()).toString(), Stand.shows(main.getWindow().getDecorView(), "A new phone came out"));
        assertTrue(Stand.shows(main.getWindow().getDecorView(), "Rain falls on the city"));

        // A pull-down brings a new thread and stores the whole list (boards without a tab of their own
        // keep their rows for the home list); started again with the server out of reach, it shows them.
        stand.post(ann, "4", "Fresh bread at the market");
        // The refresh layout is found by walking up the parents from a row's text until the
        // SmartRefreshLayout is reached.
        View row = Stand.find(main.getWindow().getDecorView(), "A new phone came out");
        while (!(row instanceof com.scwang.smartrefresh.layout.SmartRefreshLayout)) row = (View) row.getParent();
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) row).autoRefresh();
        // Three threads have been posted in all, so a stored home list of size 3 means the refresh
        // has fetched and saved the new one.
        Stand.until(() -> DbHelper.listThreadsByBbsId(com.quatafen.tt.modules.BBSItem.HOME).size() == 3);
        c.pause().stop().destroy();
        // Port 1 on the loopback address has nothing listening, so the restarted screen can only
        // show what it has stored.
        app.net.LiteNet.getInstance().setBaseUrl("http://127.0.0.1:1/api/");
        View again = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        Stand.until(() -> Stand.shows(again, "Fresh bread"));
        assertTrue(Stand.texts(again).toString(), Stand.shows(again, "Fresh bread") && Stand.shows(again, "A new phone came out"));
    }

    @Test
    public void tappingAThreadOpensTheArticle() throws Exception {
        LoginData ann = stand.register("ann");
        // Only the part after the newline is body text. The detail page must show it without a
        // literal paragraph tag.
        String cid = stand.post(ann, "1", "Rain falls on the city today\nBring an umbrella");
        LoginData bob = stand.register("bob");
        stand.reply(bob, cid, "0", "Thanks for the warning");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(home, "Rain falls on the city"));
        assertTrue(Stand.click(home, "Rain falls on the city"));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        View page = detail.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(page, "Bring an umbrella"));
        assertTrue(Stand.texts(page).toString(), Stand.shows(page, "Bring an umbrella"));
        assertFalse(Stand.shows(page, "<p>"));
        // Bob's single reply gives the 1 comments count and also shows on the article page itself.
        assertTrue(Stand.shows(page, "1 comments"));
        assertTrue(Stand.shows(page, "Thanks for the warning"));
    }

    /** The replies screen the article's comment button opens. */
    private ReplyListAct openReplies(String cid) {
        // The article is started from the application context, so its intent is read from the
        // application's shadow.
        NewsDetailActivity.Companion.start(RuntimeEnvironment.getApplication(), cid, null);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The reply button is tapped only once getContentDetail is set, that is, after the article
        // has loaded.
        Stand.until(() -> detail.getContentDetail() != null);
        detail.findViewById(R.id.layoutReplyBtn).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(ReplyListAct.class, open).setup().get();
    }

    @Test
    public void repliesShowAsATreeOrFlat() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        for (String board : new String[]{"1", "3"}) {  // World shows replies as a tree, Travel flat
            String cid = stand.post(ann, board, "Which way to the station in board " + board);
            // The value returned for the first reply is passed as the parent of Ann's answer,
            // while the other two replies use 0 as their parent.
            String rid = stand.reply(bob, cid, "0", "Turn left at the bank");
            stand.reply(bob, cid, "0", "Or take the bus");
            stand.reply(ann, cid, rid, "Which bank do you mean");
            View page = openReplies(cid).getWindow().getDecorView();
            Stand.until(() -> Stand.shows(page, "Which bank do you mean"));
            List<String> texts = Stand.texts(page);
            int left = indexOf(texts, "Turn left"), which = indexOf(texts, "Which bank"), bus = indexOf(texts, "Or take the bus");
            // In both layouts the first reply comes before the two later ones. Board 1 expects
            // Turn left, Which bank, Or take the bus, and board 3 expects the last two swapped.
            assertTrue(texts.toString(), left >= 0 && which > left && bus > left);
            assertEquals(texts.toString(), "1".equals(board), which < bus);  // a tree shows the answer under its reply
            assertEquals("Comments", ((TextView) page.findViewById(R.id.textViewTitle)).getText().toString());
        }
    }

    @Test
    public void likeAndDislikeAReply() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        String cid = stand.post(ann, "1", "Best bread in town, any ideas");
        String rid = stand.reply(bob, cid, "0", "The corner bakery");
        // Ann is logged in, so the like and dislike are made as her and recorded in the local
        // DbHelper tables.
        Stand.logIn(ann, "ann");
        View page = openReplies(cid).getWindow().getDecorView();
        Stand.until(() -> Stand.shows(page, "The corner bakery"));
        View row = Stand.row(page, "The corner bakery");
        row.findViewById(R.id.layoutZan).performClick();
        row.findViewById(R.id.layoutCai).performClick();
        // The dislike is tapped second and is awaited on the server before either count is
        // checked.
        Stand.until(() -> replyCount(cid, "dislike") == 1);
        assertEquals(1, replyCount(cid, "likes"));
        assertEquals(1, replyCount(cid, "dislike"));
        assertEquals("1", ((TextView) row.findViewById(R.id.textViewComZan)).getText().toString());
        assertNotNull(DbHelper.findLikeReply(cid, rid));
        assertNotNull(DbHelper.findDisLikeReply(cid, rid));
        row.findViewById(R.id.layoutZan).performClick();  // a second tap takes the like back
        // The undo must show on the server as a like count of 0 and locally as no stored like for
        // the reply.
        Stand.until(() -> replyCount(cid, "likes") == 0);
        assertEquals(0, replyCount(cid, "likes"));
        assertNull(DbHelper.findLikeReply(cid, rid));
    }

    @Test
    public void readAndCollectedArticlesShowInHistoryAndFavorites() throws Exception {
        LoginData ann = stand.register("ann");
        stand.post(ann, "1", "Kept for later reading");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(home, "Kept for later"));
        // The article is opened from the home list and then collected with imageViewCollect, and
        // it must then appear in both history and favorites.
        Stand.click(home, "Kept for later");
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The collect button is tapped only after the detail has loaded.
        Stand.until(() -> detail.getContentDetail() != null);
        detail.findViewById(R.id.imageViewCollect).performClick();
        HistoryAct.Companion.start(RuntimeEnvironment.getApplication());
        View history = Robolectric.buildActivity(HistoryAct.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        Stand.until(() -> Stand.shows(history, "Kept for later"));
        assertTrue(Stand.texts(history).toString(), Stand.shows(history, "Kept for later"));
        CollectAct.Launcher.start(RuntimeEnvironment.getApplication());
        View favorites = Robolectric.buildActivity(CollectAct.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        Stand.until(() -> Stand.shows(favorites, "Kept for later"));
        assertTrue(Stand.texts(favorites).toString(), Stand.shows(favorites, "Kept for later"));
        // Pulling up reloads either list, and the footer then settles again.
        String loading = main.getString(R.string.loading_more);
        // Each list's footer refresh must first show the loading-more string and then drop it,
        // while the article stays listed.
        for (View list : new View[] {history, favorites}) {
            PulltoRefreshView pull = list.findViewById(R.id.main_pull_refresh_view);
            pull.startFooterRefresh();
            assertTrue(Stand.shows(pull, loading));
            Stand.until(() -> !Stand.shows(pull, loading));
            assertFalse(Stand.shows(pull, loading));
            assertTrue(Stand.shows(list, "Kept for later"));
        }
    }

    /** A count of the thread's first reply, as the server holds it. */
    private int replyCount(String cid, String field) {
        // Reads a field of the first reply in the server's replylist for the thread, called
        // without a session. The like test has just one reply, so index 0 is bob's. Failures
        // become an AssertionError, so the helper can run in a condition lambda.
        try {
            return stand.call(null, "index", "replylist", "cid", cid).getAsJsonArray("replylist").get(0).getAsJsonObject().get(field).getAsInt();
        } catch (Exception e) { throw new AssertionError(e); }
    }

    /**
     * Returns the index of the first text containing part, or -1, which makes the left >= 0 check
     * fail when a reply is missing.
     */
    private static int indexOf(List<String> texts, String part) {
        for (int i = 0; i < texts.size(); i++) if (texts.get(i).contains(part)) return i;
        return -1;
    }
}
