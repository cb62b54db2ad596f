/*
 * Replies to an article through its reply dialog under Robolectric and checks the stored reply.
 * Jobs.thread first stores an article by "author" and returns its cid; then "replier" is
 * registered. NewsDetailActivity.Companion.start, given the application as context, starts the
 * article screen, which is built from the intent it started. Once getContentDetail is non-null,
 * the edit area opens a SendReplyDialog, and the test fills and sends it. Success means
 * ReplyListAct starts, the create_post_ok toast shows, and the server's reply list holds the text
 * under replier's name.
 */
package com.quatafen.tt.write;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.quatafen.tt.R;
import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.act.NewsDetailActivity;
import com.quatafen.tt.act.ReplyListAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.SendReplyDialog;

/** A logged-in user replies to an article through its reply dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReplyTest extends JobTest {
    @Test
    public void replyFromTheArticleIsStoredAndOpensTheReplyList() throws Exception {
        String cid = Jobs.thread(server, "author", "An article worth answering");
        Jobs.register("replier");
        NewsDetailActivity.Companion.start(MyApp.getInstance(), cid, null);
        Intent intent = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        Jobs.await(() -> article.getContentDetail() != null);

        article.findViewById(R.id.layoutEditClick).performClick();
        // The latest dialog is cast to SendReplyDialog, so the test fails with ClassCastException
        // if the click showed some other dialog.
        SendReplyDialog dialog = (SendReplyDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("Well said, thank you");
        dialog.sendButton.performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still finds it.
        Jobs.await(() -> shadowOf(article).peekNextStartedActivity() != null);

        Intent replies = shadowOf(article).getNextStartedActivity();
        assertEquals(ReplyListAct.class.getName(), replies.getComponent().getClassName());
        assertEquals(article.getString(R.string.create_post_ok), ShadowToast.getTextOfLatestToast());
        // Entry 0 of replylist is taken as the new reply, since the article gets no other reply in
        // this test.
        JsonObject stored = Jobs.api(server, "index/replylist", "cid", cid).getAsJsonArray("replylist").get(0).getAsJsonObject();
        assertEquals("Well said, thank you", stored.get("content").getAsString());
        assertEquals("replier", stored.get("username").getAsString());
    }
}
