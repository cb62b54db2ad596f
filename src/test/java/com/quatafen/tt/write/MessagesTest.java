/*
 * Exercises private messages between ann, who exists only through the API, and bob, whom the app
 * is logged in as. setUp has ann write to bob, and openConversation goes from the message list
 * into that conversation and waits for her text. One test answers through MsgSendAct, hands the
 * result back to the conversation and checks ann's list on the server. The other recalls bob's own
 * message and checks both sides.
 */
package com.quatafen.tt.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quatafen.tt.R;
import com.quatafen.tt.act.MsgDetailListAct;
import com.quatafen.tt.act.MsgListAct;
import com.quatafen.tt.act.MsgSendAct;
import com.quatafen.tt.act.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AppUtils;

/** Private messages: the conversation list, one conversation, sending, recalling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MessagesTest extends JobTest {
    private String ann;

    @Before
    public void setUp() throws Exception {
        // Holds ann's session token, which every call made as her uses.
        ann = Jobs.other(server, "ann");
        Jobs.register("bob");
        Jobs.api(server, "home/chatnew", "news_tmp_name", ann, "username", "bob", "content", "Hi bob, lunch today?");
    }

    /** From the list to ann's conversation, where the log shows her message. */
    private MsgDetailListAct openConversation() throws Exception {
        AppUtils.openMessageListIfLoggedIn(MyApp.getInstance());
        MsgListAct list = Robolectric.buildActivity(MsgListAct.class, shadowOf(MyApp.getInstance()).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Exactly one row is expected, the conversation ann started. Jobs.await fails with an
        // AssertionError after about 10 s if it never appears.
        Jobs.await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        Intent log = shadowOf(list).getNextStartedActivity();
        MsgDetailListAct detail = Robolectric.buildActivity(MsgDetailListAct.class, log).setup().get();
        Jobs.await(() -> Jobs.findText(detail.getWindow().getDecorView(), "lunch today") != null);
        return detail;
    }

    @Test
    public void answerFromTheConversationReachesThePeerAndShowsInTheLog() throws Exception {
        MsgDetailListAct detail = openConversation();
        detail.findViewById(R.id.layoutSendMsg).performClick();
        Intent write = shadowOf(detail).getNextStartedActivity();
        MsgSendAct send = Robolectric.buildActivity(MsgSendAct.class, write).setup().get();
        ((EditText) send.findViewById(R.id.editText)).setText("Yes, at noon");
        send.findViewById(R.id.send_btn).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());  // "Sent" waits for the server's answer
        // The test expects the toast and the OK result only once the send screen has finished.
        Jobs.await(send::isFinishing);
        assertEquals(send.getString(R.string.send_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

        // Hands the OK result back to the conversation with the same intent it started. After
        // this, the test expects the reply to appear in the log.
        shadowOf(detail).receiveResult(write, Activity.RESULT_OK, null);
        Jobs.await(() -> Jobs.findText(detail.getWindow().getDecorView(), "at noon") != null);
        // Reading ann's conversation list straight from the server shows the reply reached her,
        // not just bob's screen.
        String annSees = Jobs.api(server, "home/chatlist", "news_tmp_name", ann).toString();
        assertTrue(annSees, annSees.contains("Yes, at noon"));
    }

    @Test
    public void ownRecentMessageIsRecalledForBoth() throws Exception {
        // Bob logs in again through the API and sends this message server-side, so it is already
        // in the log when the conversation opens.
        Jobs.api(server, "home/chatnew", "news_tmp_name", Jobs.api(server, "user/dologin", "username", "bob", "password", "secret1")
                .get("news_tmp_name").getAsString(), "username", "ann", "content", "Sorry, wrong chat");
        MsgDetailListAct detail = openConversation();
        View root = detail.getWindow().getDecorView();
        Jobs.await(() -> Jobs.findText(root, "wrong chat") != null);
        View row = Jobs.findText(root, "wrong chat");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.textViewDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.is_callback), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast comes only after the server answers, so the test waits for any toast before
        // checking its text.
        Jobs.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detail.getString(R.string.recall_ok), ShadowToast.getTextOfLatestToast());
        assertNull(Jobs.findText(root, "wrong chat"));
        // Ann's log, fetched with the uid the test passes, must no longer contain the recalled
        // text.
        assertEquals(-1, Jobs.api(server, "home/chatlog", "news_tmp_name", ann, "uid", "1002").toString().indexOf("wrong chat"));
    }
}
