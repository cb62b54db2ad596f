/*
 * Walks a gift from the article footer through GiftAct and checks the balances the stub server
 * keeps. The author exists only on the server, while the app is logged in as reader. The test
 * reads both balances first, opens the article from its intent and uses the footer's gift view to
 * open GiftAct. Clicking the second grid item must take 5 from the reader and add the same amount
 * to the author.
 */
package com.quatafen.tt.write;

import com.quatafen.tt.GlideTeardown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatafen.tt.R;
import com.quatafen.tt.act.GiftAct;
import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.act.NewsDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A reader sends the author a gift from the article footer; the gold moves on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GiftTest extends JobTest {
    @After
    public void tearDown() throws Exception {
        GlideTeardown.afterLoads();
    }

    @Test
    public void giftFromTheArticleFooterMovesGoldToTheAuthor() throws Exception {
        String cid = Jobs.thread(server, "author", "An article worth a gift");
        Jobs.register("reader");
        long authorGold = server.store().balanceOf("author"), readerGold = server.store().balanceOf("reader");
        NewsDetailActivity.Companion.start(MyApp.getInstance(), cid, null);
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(MyApp.getInstance()).getNextStartedActivity()).setup().get();
        // The footer holder and its gift view exist only once the article has loaded, so the click
        // waits for both.
        Jobs.await(() -> article.getFooterHolder() != null && article.getFooterHolder().getGiftView() != null);
        article.getFooterHolder().getGiftView().performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(GiftAct.class.getName(), intent.getComponent().getClassName());

        GiftAct gifts = Robolectric.buildActivity(GiftAct.class, intent).setup().get();
        RecyclerView grid = gifts.findViewById(R.id.recycler_view);
        // The grid needs more than one child because the click goes to the item at index 1.
        Jobs.await(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        Jobs.await(() -> gifts.findViewById(R.id.layoutAfterSend).getVisibility() == View.VISIBLE);
        assertEquals(gifts.getString(R.string.gift_send_ok), ShadowToast.getTextOfLatestToast());
        long price = readerGold - server.store().balanceOf("reader");
        assertEquals(5, price);
        assertEquals(authorGold + price, server.store().balanceOf("author"));
        String shown = ((TextView) gifts.findViewById(R.id.textViewAfterSendTitle2)).getText().toString();
        // The title must contain the reader's new balance with two decimals; a balance of 95, for
        // example, must appear as 95.00. String.format uses the default locale for the decimal
        // separator.
        assertEquals(shown, true, shown.contains(String.format("%.2f", (double) server.store().balanceOf("reader"))));
    }
}
