/*
 * Checks that a gift sent through the API to the logged-in user's thread shows up in the gift
 * records list with the giver's name.
 */
package com.quatafen.tt.write;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quatafen.tt.act.GiftRecordListAct;
import com.quatafen.tt.act.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.AppUtils;

/** The gift records list shows a gift the user received. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GiftRecordTest extends JobTest {
    @Test
    public void receivedGiftIsListedWithItsGiver() throws Exception {
        // The app is logged in as author, so the list opened later is the author's. The thread is
        // posted with that session's token.
        Jobs.register("author");
        String cid = Jobs.api(server, "index/dopost", "news_tmp_name", app.util.SessionManager.getInstance().getAuthCode(),
                "bbsid", "1", "content", "Thanks for reading along").get("cid").getAsString();
        // A second user, giver, exists only through the API and sends gift 2 to the author's
        // thread.
        Jobs.api(server, "home/dogift", "news_tmp_name", Jobs.other(server, "giver"), "cid", cid, "gift_id", "2");
        AppUtils.startActivityNewTask(MyApp.getInstance(), GiftRecordListAct.class);
        GiftRecordListAct records = Robolectric.buildActivity(GiftRecordListAct.class,
                shadowOf(MyApp.getInstance()).getNextStartedActivity()).setup().get();
        View root = records.getWindow().getDecorView();
        // The test waits for the giver's name to appear, then expects the text Coffee for the gift
        // as well.
        Jobs.await(() -> Jobs.findText(root, "giver") != null);
        assertNotNull(Jobs.findText(root, "Coffee"));
    }
}
