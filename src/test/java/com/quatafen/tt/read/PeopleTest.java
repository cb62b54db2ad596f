/*
 * Drives the app's people screens in Robolectric through the stand field inherited from StandTest.
 * Each test first registers members and sets up follows, posts or replies by direct calls, then
 * logs one member in and opens a screen from the main activity. It acts on that screen's views and
 * checks both what the lists show and what the server now holds, read through the friends and
 * notices helpers. Screens reached by a click are built from the intent the clicking activity
 * started, so they get the extras that click set. The replies screen is kept in a field so
 * tearDown can end it after every test.
 */
package com.quatafen.tt.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.quatafen.tt.GlideTeardown;
import com.quatafen.tt.R;
import com.quatafen.tt.act.FansAct;
import com.quatafen.tt.act.FollowAct;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.act.MyReplysAct;
import com.quatafen.tt.modules.LoginData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** People and gold: the me page, the GYG header, fans / follows / black list, replies, income pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PeopleTest extends StandTest {
    /**
     * Set only by openReplies; it stays null in tests that never open the replies screen, and
     * tearDown skips it then.
     */
    private ActivityController<MyReplysAct> repliesScreen;

    @After
    public void tearDown() throws Exception {
        GlideTeardown.afterLoads();
        if (repliesScreen != null) repliesScreen.pause().stop().destroy();  // its tabs' fragments are kept until then
    }

    /**
     * Builds and fully sets up a fresh MainActivity, then clicks the given tab id such as
     * R.id.layoutTabGyg or R.id.layoutTabMine; callers later read the intents this activity
     * started.
     */
    private MainActivity main(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        return main;
    }

    /**
     * Text of the view with that id under root; it fails with a ClassCastException if the view is
     * not a TextView, and with a NullPointerException if no such id is there.
     */
    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    @Test
    public void gygHeaderCountsOpenTheListsAndTheirChangesReachTheServer() throws Exception {
        // bob follows ann, and ann follows bob and cat, so ann's header should read one fan and
        // two follows; bob is both a fan and a followed user, which the fans tab later shows as
        // Following.
        LoginData ann = stand.register("ann"), bob = stand.register("bob"), cat = stand.register("cat");
        stand.call(bob.getNews_tmp_name(), "my", "dofollow", "touid", ann.getParkUidNum());
        stand.call(ann.getNews_tmp_name(), "my", "dofollow", "touid", bob.getParkUidNum());
        stand.call(ann.getNews_tmp_name(), "my", "dofollow", "touid", cat.getParkUidNum());
        Stand.logIn(ann, "ann");
        MainActivity main = main(R.id.layoutTabGyg);
        View page = main.getWindow().getDecorView();
        // Waits on the follow count before reading either figure, since the header is filled only
        // after the screen is built.
        Stand.until(() -> "2".equals(text(page, R.id.textViewFollow)));
        assertEquals("1", text(page, R.id.textViewFans));
        assertEquals("2", text(page, R.id.textViewFollow));
        page.findViewById(R.id.layoutFollow).performClick();
        // The follow row starts FansAct; building it from main's started intent keeps the extras
        // that choose the follow list.
        ActivityController<FansAct> fans = Robolectric.buildActivity(FansAct.class, shadowOf(main).getNextStartedActivity()).setup();
        View list = fans.get().findViewById(R.id.container);
        Stand.until(() -> Stand.shows(list, "cat") && Stand.shows(list, "Choose a key user"));
        assertTrue(Stand.texts(list).toString(), Stand.shows(list, "bob"));
        // Unfollow cat; choose bob as the key user.
        Stand.row(list, "cat").findViewById(R.id.checkBox).performClick();
        Stand.click(list, "Choose a key user");
        Stand.row(list, "bob").findViewById(R.id.checkBoxSelect).performClick();
        Stand.click(list, "Confirm key user");
        // The change is checked on the server's copy, not on the screen: cat must be gone from
        // ann's friends and keyUser must hold bob's uid.
        Stand.until(() -> !friends(ann).contains("\"cat\"") && friends(ann).contains("\"keyUser\":{\"uid\":\"" + bob.getParkUidNum()));
        assertFalse(friends(ann).contains("\"cat\""));
        assertTrue(friends(ann).contains("\"keyUser\":{\"uid\":\"" + bob.getParkUidNum()));
        assertFalse(Stand.shows(list, "cat"));
        // The fans tab, made after the follow list came, marks bob as followed.
        fans.get().findViewById(R.id.rb_fans).performClick();
        Stand.until(() -> Stand.shows(list, "Following"));
        assertTrue(Stand.texts(list).toString(), Stand.shows(Stand.row(list, "bob"), "Following"));
        // FansAct is ended here because tearDown only ends the replies screen.
        fans.pause().stop().destroy();
    }

    @Test
    public void newFansBadgeGoesWhenTheFansListOpens() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        stand.call(bob.getNews_tmp_name(), "my", "dofollow", "touid", ann.getParkUidNum());
        Stand.logIn(ann, "ann");
        MainActivity main = main(R.id.layoutTabMine);
        View page = main.getWindow().getDecorView();
        // The me tab is opened first and MyApp's userHome must be filled before the GYG tab is
        // shown and its new-fans badge is read.
        Stand.until(() -> MyApp.getInstance().userHome != null);
        main.findViewById(R.id.layoutTabGyg).performClick();
        Stand.until(() -> page.findViewById(R.id.imageFansNew).isShown());
        page.findViewById(R.id.layoutFans).performClick();
        // The badge is hidden by the click itself, before FansAct is even built.
        assertFalse(page.findViewById(R.id.imageFansNew).isShown());
        ActivityController<FansAct> fans = Robolectric.buildActivity(FansAct.class, shadowOf(main).getNextStartedActivity()).setup();
        // Opening the list tells the server the new fans were seen.
        Stand.until(() -> notices(ann).contains("\"fans\":\"0\""));
        assertTrue(notices(ann), notices(ann).contains("\"fans\":\"0\""));
        fans.pause().stop().destroy();
    }

    @Test
    public void followedUsersListDeletesAFollowOnTheServer() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob"), cat = stand.register("cat");
        stand.call(ann.getNews_tmp_name(), "my", "dofollow", "touid", bob.getParkUidNum());
        stand.call(ann.getNews_tmp_name(), "my", "dofollow", "touid", cat.getParkUidNum());
        Stand.logIn(ann, "ann");
        // FollowAct is built straight from its class with no intent, unlike the screens opened by
        // clicks.
        View list = Robolectric.buildActivity(FollowAct.class).setup().get().getWindow().getDecorView();
        Stand.until(() -> Stand.shows(list, "bob") && Stand.shows(list, "cat"));
        Stand.row(list, "bob").findViewById(R.id.delete).performClick();
        Stand.until(() -> !friends(ann).contains("\"bob\""));
        assertFalse(friends(ann).contains("\"bob\""));
        // cat is still followed, so the delete removed only the tapped row.
        assertTrue(friends(ann).contains("\"cat\""));
        assertFalse(Stand.shows(list, "bob"));
    }

    @Test
    public void meReplyRowOpensRepliesToMeMyRepliesAndMentions() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        // ann gets one reply from bob on her post, writes one reply on bob's post, and is
        // mentioned in one of bob's posts, so each of the three tabs has one distinct text to look
        // for.
        String mine = stand.post(ann, "1", "Rivers of the north");
        String his = stand.post(bob, "1", "Lakes of the south");
        stand.reply(bob, mine, "0", "Lovely rivers, thanks");
        stand.reply(ann, his, "0", "The lakes look calm");
        stand.post(bob, "1", "A walk with @ann by the sea");
        Stand.logIn(ann, "ann");
        MyReplysAct replies = openReplies();
        View page = replies.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(page, "Lovely rivers"));
        // The first tab lists replies to ann, not ann's own replies.
        assertFalse(Stand.texts(page).toString(), Stand.shows(page, "The lakes look calm"));
        ((android.widget.RadioButton) replies.findViewById(R.id.rb_black)).performClick();
        // rb_black is the my-replies tab: ann's own reply appears and bob's reply to her goes
        // away.
        Stand.until(() -> Stand.shows(page, "The lakes look calm"));
        assertFalse(Stand.texts(page).toString(), Stand.shows(page, "Lovely rivers"));
        ((android.widget.RadioButton) replies.findViewById(R.id.rb_fans)).performClick();
        Stand.until(() -> Stand.shows(page, "by the sea"));
        assertTrue(Stand.texts(page).toString(), Stand.shows(page, "bob"));
    }

    @Test
    public void repliesToMeAndMentionsLoadTheNextPageWhenPulledUp() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        String cid = stand.post(ann, "1", "Tell me your favourite river");
        // 21 replies that also mention ann fill both the replies-to-me and the mentions tab one
        // item past a first page of 20, so one pull-up must add exactly one row.
        for (int i = 1; i <= 21; i++) stand.reply(bob, cid, "0", "River number " + i + " for @ann");
        Stand.logIn(ann, "ann");
        MyReplysAct replies = openReplies();
        androidx.recyclerview.widget.RecyclerView list = replies.findViewById(R.id.recycler_view);
        Stand.until(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(20, list.getAdapter().getItemCount());
        // The drag goes to the refresh layout around the list, not to the RecyclerView.
        pullUp(replies.findViewById(R.id.smartLayout));
        Stand.until(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(21, list.getAdapter().getItemCount());

        ((android.widget.RadioButton) replies.findViewById(R.id.rb_fans)).performClick();   // the mentions tab
        // Runs pending main-looper work so the mentions fragment is added and has a view before it
        // is looked up by its class-name tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View atMe = replies.getSupportFragmentManager().findFragmentByTag(app.fans.AtMeFragment.class.getName()).getView();
        androidx.recyclerview.widget.RecyclerView mentions = atMe.findViewById(R.id.recycler_view);
        Stand.until(() -> mentions.getAdapter() != null && mentions.getAdapter().getItemCount() == 20);
        assertEquals(20, mentions.getAdapter().getItemCount());
        mentions.scrollToPosition(19);                                  // at the list's end
        // The drag has to start at the list's end, so the test waits until the list cannot scroll
        // further down.
        Stand.until(() -> !mentions.canScrollVertically(1));
        pullUp(atMe.findViewById(R.id.smartLayout));
        Stand.until(() -> mentions.getAdapter().getItemCount() == 21);
        assertEquals(21, mentions.getAdapter().getItemCount());
    }

    @Test
    public void repliesToMeAndMentionsShowTheEmptyNoticeWithNothingToList() throws Exception {
        Stand.logIn(stand.register("ann"), "ann");
        MyReplysAct replies = openReplies();
        // A newly registered member has no replies, so the replies tab shows ll_empty; the
        // mentions tab uses its own empty view, empty_data_view.
        Stand.until(() -> replies.findViewById(R.id.ll_empty).isShown());
        assertTrue(replies.findViewById(R.id.ll_empty).isShown());
        ((android.widget.RadioButton) replies.findViewById(R.id.rb_fans)).performClick();   // the mentions tab
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View atMe = replies.getSupportFragmentManager().findFragmentByTag(app.fans.AtMeFragment.class.getName()).getView();
        Stand.until(() -> atMe.findViewById(R.id.empty_data_view).isShown());
        assertTrue(atMe.findViewById(R.id.empty_data_view).isShown());
    }

    /** The me page's replies row, tapped. */
    private MyReplysAct openReplies() {
        MainActivity main = main(R.id.layoutTabMine);
        Stand.until(() -> main.findViewById(R.id.layoutReply) != null);
        main.findViewById(R.id.layoutReply).performClick();
        // Kept in repliesScreen so tearDown ends it.
        repliesScreen = Robolectric.buildActivity(MyReplysAct.class, shadowOf(main).getNextStartedActivity()).setup();
        return repliesScreen.get();
    }

    /** A finger drags up across the view and lets go. */
    private static void pullUp(View v) {
        // All events share down time t; the moves run from y 480 to 80 in steps of 40, 11 events
        // at times t+20 to t+420, and the up comes at t+500 at y 80, a 420-pixel upward drag down
        // the middle of v.
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 500, 0));
        for (int y = 480; y >= 80; y -= 40)
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500 - y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, 80, 0));
    }

    private String notices(LoginData who) {
        // Wraps the call's checked exception in an AssertionError so the helper can be used inside
        // a lambda condition and still fail the test.
        try {
            // The dialog entry of the userhome response as a String; tests search it for the fans
            // count.
            return String.valueOf(stand.call(who.getNews_tmp_name(), "index", "userhome").get("dialog"));
        } catch (Exception e) { throw new AssertionError(e); }
    }

    /** The member's friends as the server has them (fans, follow, black, keyUser). */
    private String friends(LoginData who) {
        try {
            // The whole myfriends response as text; tests search it for quoted names and the
            // keyUser uid instead of parsing it.
            return String.valueOf(stand.call(who.getNews_tmp_name(), "index", "myfriends"));
        } catch (Exception e) { throw new AssertionError(e); }
    }
}
