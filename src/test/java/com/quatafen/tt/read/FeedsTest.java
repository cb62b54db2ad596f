/*
 * Checks the main screen's feeds: the GYG tab's list of threads by followed members with its
 * option to hide forwards, a single board's tab, and the GYG list whose rows follow, like and open
 * replies. Data is seeded through stand's server calls, the main activity is built with
 * Robolectric, and each check first waits with Stand.until for the text it expects. followedFeed
 * locates the followed feed, and shownPage locates whichever pager page is current.
 */
package com.quatafen.tt.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.util.SessionManager;

import com.quatafen.tt.R;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.ReplyListAct;
import com.quatafen.tt.fragment.MainTabLayout;
import com.quatafen.tt.modules.LoginData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's feeds: followed members, one board, the GYG list and its row buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FeedsTest extends StandTest {
    /** The page the home tabs show now. */
    private static View shownPage(MainActivity main) {
        // The fragment's view is read from the shared MainTabLayout instance's adapter at the
        // pager's current index. It is null until that fragment has a view, which is why callers
        // test it for null inside their waits.
        ViewPager pager = main.findViewById(R.id.vp);
        return MainTabLayout.Companion.getInstance(false).getPagerAdapter().getItem(pager.getCurrentItem()).getView();
    }

    /** Bob's followed feed on the main screen's GYG tab, once it shows text. */
    private static View followedFeed(LoginData bob, String text) {
        // Bob is logged in before the activity is built, so the screen starts with his session.
        Stand.logIn(bob, "bob");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutTabGyg).performClick();
        // followList is absent until the GYG tab's content exists, so the wait checks for it
        // before reading its text.
        Stand.until(() -> main.findViewById(R.id.followList) != null && Stand.shows(main.findViewById(R.id.followList), text));
        return main.findViewById(R.id.followList);
    }

    @Test
    public void followedMembersThreadsShowOnTheGygTab() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob"), carol = stand.register("carol");
        stand.post(ann, "1", "Ann went sailing");
        stand.post(carol, "1", "Carol baked bread");
        // Bob follows Ann but not Carol, so only Ann's thread may show in his feed.
        stand.call(bob.getNews_tmp_name(), "my", "dofollow", "touid", ann.getParkUidNum(), "do", "add");
        View list = followedFeed(bob, "Ann went sailing");
        assertTrue(Stand.texts(list).toString(), Stand.shows(list, "Ann went sailing"));
        assertFalse(Stand.shows(list, "Carol baked bread"));
    }

    @Test
    public void theFollowedFeedCanHideForwards() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob"), carol = stand.register("carol");
        String cid = stand.post(carol, "1", "Carol baked bread");
        // Ann forwards Carol's thread, which brings Carol's text into Bob's feed although he
        // follows only Ann. That forward is what the Originals only box must hide.
        stand.call(ann.getNews_tmp_name(), "index", "doforward", "cid", cid);
        stand.post(ann, "1", "Ann went sailing");
        stand.call(bob.getNews_tmp_name(), "my", "dofollow", "touid", ann.getParkUidNum(), "do", "add");
        View list = followedFeed(bob, "Carol baked bread");
        assertTrue(Stand.texts(list).toString(), Stand.shows(list, "Ann went sailing") && Stand.shows(list, "Originals only"));
        ((android.widget.CheckBox) list.findViewById(R.id.checkBoxFollocC)).setChecked(true);
        // Checking the box refilters the list: Ann's own thread has to stay while the forwarded
        // one goes.
        Stand.until(() -> !Stand.shows(list, "Carol baked bread"));
        assertFalse(Stand.shows(list, "Carol baked bread"));
        assertTrue(Stand.shows(list, "Ann went sailing"));
    }

    @Test
    public void aBoardTabListsOnlyItsThreads() throws Exception {
        LoginData ann = stand.register("ann");
        stand.post(ann, "1", "World news of the day");
        stand.post(ann, "2", "Tech news of the day");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabs = main.findViewById(R.id.tab_layout);
        Stand.until(() -> Stand.shows(tabs, "Technology"));
        // Stand.click is asserted true, so the test fails here if no Technology tab was found.
        assertTrue(Stand.click(tabs, "Technology"));
        Stand.until(() -> shownPage(main) != null && Stand.shows(shownPage(main), "Tech news of the day"));
        assertTrue(Stand.shows(shownPage(main), "Tech news of the day"));
        assertFalse(Stand.shows(shownPage(main), "World news of the day"));
    }

    @Test
    public void gygRowsFollowLikeAndOpenTheReplies() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        // This reply, under the first chess thread, is what the replies screen must show at the
        // end. The World thread on board 1 must stay out of the GYG list.
        String cid = stand.post(ann, "64", "Anyone up for chess tonight");
        stand.reply(ann, cid, "0", "Bring your own board");
        stand.post(ann, "64", "Who plays go");
        stand.post(ann, "1", "World news of the day");
        Stand.logIn(bob, "bob");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabs = main.findViewById(R.id.tab_layout);
        // The GYG tab is clicked only once the session's site map is loaded as well, not just when
        // its label shows.
        Stand.until(() -> Stand.shows(tabs, "GYG") && !SessionManager.getInstance().getSitemap().isEmpty());
        assertTrue(Stand.click(tabs, "GYG"));
        Stand.until(() -> shownPage(main) != null && Stand.shows(shownPage(main), "Anyone up for chess"));
        View page = shownPage(main);
        assertFalse(Stand.shows(page, "World news of the day"));  // only the GYG boards
        assertEquals(Stand.texts(page).toString(), 1, shown(page, "Who plays go"));  // each thread once
        View row = Stand.row(page, "Anyone up for chess");
        row.findViewById(R.id.layoutFollow).performClick();
        row.findViewById(R.id.layoutZan).performClick();
        // The follow and the like are awaited on the server store, so the row's labels are
        // compared only after the server has both.
        Stand.until(() -> stand.server.store().follows("bob", "ann") && likes(cid) == 1);
        assertTrue(stand.server.store().follows("bob", "ann"));
        assertEquals(1, likes(cid));
        // After one like from Bob, the row's counter reads 1 and the follow label reads the
        // followed string.
        assertEquals("1", ((TextView) row.findViewById(R.id.textViewLikes)).getText().toString());
        assertEquals(main.getString(R.string.followed), ((TextView) row.findViewById(R.id.textViewFollow)).getText().toString());
        row.findViewById(R.id.layoutComment).performClick();
        Intent replies = shadowOf(main).getNextStartedActivity();
        assertEquals(ReplyListAct.class.getName(), replies.getComponent().getClassName());
        View list = Robolectric.buildActivity(ReplyListAct.class, replies).setup().get().getWindow().getDecorView();
        Stand.until(() -> Stand.shows(list, "Bring your own board"));
        assertTrue(Stand.texts(list).toString(), Stand.shows(list, "Bring your own board"));

        stand.post(ann, "64", "Chess club meets on Friday");                 // a pull-down puts it on top
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) page.findViewById(R.id.pull_refresh_layout)).autoRefresh();
        Stand.until(() -> Stand.shows(page, "Chess club meets"));
        String texts = Stand.texts(page).toString();
        // The new thread's index must be non-negative and smaller than the older chess thread's,
        // so it is listed first. The count that follows shows the refresh added no second copy of
        // a thread already shown.
        assertTrue(texts, texts.indexOf("Chess club meets") >= 0 && texts.indexOf("Chess club meets") < texts.indexOf("Anyone up for chess"));
        assertEquals(texts, 1, shown(page, "Who plays go"));
    }

    /**
     * Counts the text entries on the page that contain the text, so a thread listed twice gives 2.
     */
    private static long shown(View page, String text) {
        return Stand.texts(page).stream().filter(t -> t.contains(text)).count();
    }

    /**
     * Reads a thread's like count from the server's view reply, called with no session. Failures
     * become an AssertionError, so the helper works inside a condition lambda.
     */
    private int likes(String cid) {
        try {
            return stand.call(null, "index", "view", "cid", cid).getAsJsonObject("view").get("likes").getAsInt();
        } catch (Exception e) { throw new AssertionError(e); }
    }
}
