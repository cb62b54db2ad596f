/*
 * Builds the reply tree of a thread on board 1 against a StubServer and shows it through
 * TreeAdapter. The test registers, posts a thread and five replies shaped A→B→C, A→D and a second
 * root E, then stores a local like for B. It fetches the reply list, turns it into TreeNodes with
 * ReplyListAct.Helper.buildTree, and lays the rows out. It checks depth-first order, the like
 * count shown on B, and which rows a tap on a parent folds away.
 */
package app.tree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.quatafen.tt.R;
import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.act.ReplyListAct;
import com.quatafen.tt.modules.LikeReplyDB;
import com.quatafen.tt.modules.LoginData;
import com.quatafen.tt.modules.ReplyListResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observer;

import api.ParkApi;
import app.api.DbHelper;
import app.forum.DirAdapter;
import app.net.LiteNet;
import app.observe.BaseObserver;
import app.util.SessionManager;
import server.StubServer;

/** The reply tree of a tree-mode board, built and shown the way NewsDetailActivity does. */
@RunWith(RobolectricTestRunner.class)
public class TreeAdapterTest {
    /**
     * Started in the test and stopped in stopServer, which also restores the base URL.
     */
    private StubServer server;

    /** Waits on the main looper for the call's answer. */
    private static BaseObserver<?> await(BaseObserver<?> call) throws InterruptedException {
        // Waits up to 1000 rounds of 10 ms, idling the main looper, until a result arrives or the
        // state becomes -1 or 3; the assertion then requires state 1, with the response text as
        // the failure message.
        for (int i = 0; i < 1000 && (call.result == null && call.getState() != -1 && call.getState() != 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(call.responseData, 1, call.getState());
        return call;
    }

    /**
     * Ignores updates; the tests read result and responseData from the returned BaseObserver
     * instead.
     */
    private static final Observer NONE = (o, arg) -> { };

    private static String reply(ParkApi api, String cid, String uprid, String text) throws InterruptedException {
        // Replies on board "1"; an empty uprid makes a top-level reply, and the new reply's rid
        // comes from the response JSON.
        BaseObserver<?> sent = await(api.postReply("1", cid, uprid, text, "", NONE));
        return JsonParser.parseString(sent.responseData).getAsJsonObject().get("rid").getAsString();
    }

    private static List<String> shownRows(RecyclerView list) {
        // Lays the list out at 480×5000 so that all rows attach, then reads each row's content
        // text in screen order; it is called again after each tap so that folding shows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString());
        }
        return rows;
    }

    @After
    public void stopServer() {
        server.stop();
        LiteNet.getInstance().setBaseUrl(LiteNet.DEFAULT_BASE_URL);
    }

    @Test
    public void repliesNestUnderTheirParentsAndFoldWithThem() throws Exception {
        server = StubServer.start(0);
        LiteNet.getInstance().setBaseUrl(server.apiBase());
        ParkApi api = MyApp.getInstance().api;
        // The session needs a logged-in user before the thread and replies can be posted.
        SessionManager.getInstance().setLoginData((LoginData) await(api.register("treeuser", "secret1", NONE)).result, "treeuser");
        // Board 1 shows its replies as a tree.
        BaseObserver<?> posted = await(api.createThread("1", "1", "Tree", "A thread with replies", "0", "World", NONE));
        String cid = JsonParser.parseString(posted.responseData).getAsJsonObject().get("cid").getAsString();
        String a = reply(api, cid, "", "A at layer 1");
        String b = reply(api, cid, a, "B answers A");
        reply(api, cid, b, "C answers B");
        reply(api, cid, a, "D answers A too");
        reply(api, cid, "", "E at layer 1");
        // B liked here before (ReplyListAct), though the server counts no like.
        LikeReplyDB like = new LikeReplyDB();
        like.cid = cid;
        like.rid = b;
        // A like stored only locally; the server counts none for B.
        DbHelper.upsertLikeReply(like);

        ReplyListResult replies = (ReplyListResult) await(api.getReplyList(cid, "", "", NONE)).result;
        ArrayList<TreeNode<?>> nodes = new ArrayList<>();
        // Fills nodes from the flat reply list, linking each reply to its parent through uprid.
        ReplyListAct.Helper.buildTree(nodes, replies.getReplylist());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TreeAdapter(nodes, Collections.singletonList(new DirAdapter(cid, true, false, null))));
        // Depth-first: B's answer C comes before A's second answer D, and the next root E comes
        // last.
        assertEquals(Arrays.asList("A at layer 1", "B answers A", "C answers B", "D answers A too", "E at layer 1"),
                shownRows(list));
        // B shows 1, taken from the local like table rather than the server's count.
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.textViewComZan)).getText().toString());

        // Folding B hides only its answer C; folding A hides B and D, not the next root E.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("A at layer 1", "B answers A", "D answers A too", "E at layer 1"), shownRows(list));
        // Tapping A hides B and D, with C already hidden, but leaves the next root E.
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("A at layer 1", "E at layer 1"), shownRows(list));
    }
}
