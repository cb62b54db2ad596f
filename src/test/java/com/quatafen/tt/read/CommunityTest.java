/*
 * Drives the community screens against the server fixture from StandTest. Members are registered
 * and threads posted through stand, then a real activity is built with Robolectric, polled with
 * Stand.until for the expected text, and checked with Stand.shows. A screen opened by a click or a
 * launcher is taken as the next started intent of the starting activity or application, and then
 * built from that intent.
 */
package com.quatafen.tt.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quatafen.tt.R;
import com.quatafen.tt.act.BBSAct;
import com.quatafen.tt.act.BBSChooseAct;
import com.quatafen.tt.act.ChannelAct;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.NewsDetailActivity;
import com.quatafen.tt.act.SchemeAct;
import com.quatafen.tt.act.SearchAct;
import com.quatafen.tt.modules.LoginData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Community: search, a member's channel, following, deep links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CommunityTest extends StandTest {
    /**
     * The ChannelAct launcher is given this application, so the channel test reads the started
     * intent from the application's shadow rather than from an activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void searchFindsTitlesAndContent() throws Exception {
        LoginData ann = stand.register("ann");
        stand.post(ann, "1", "Harbour festival this weekend");
        // The query word appears in this thread only after the newline, in its body, so finding it
        // proves content is searched. The first thread matches by title with a capital letter, and
        // the third must stay out.
        stand.post(ann, "2", "New laptops reviewed\nThe best one has a harbour blue finish");
        stand.post(ann, "3", "Mountain trails for beginners");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search entry is clicked only once it exists; before that findViewById returns null
        // and the click would throw.
        Stand.until(() -> main.findViewById(R.id.layoutSearch) != null);
        main.findViewById(R.id.layoutSearch).performClick();
        SearchAct search = Robolectric.buildActivity(SearchAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText box = search.findViewById(R.id.editText);
        box.setText("harbour");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View page = search.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(page, "New laptops"));
        assertTrue(Stand.texts(page).toString(), Stand.shows(page, "Harbour festival"));
        assertTrue(Stand.shows(page, "New laptops"));
        assertFalse(Stand.shows(page, "Mountain trails"));
    }

    @Test
    public void channelShowsAMembersThreadsAndFollowIsStored() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        stand.post(ann, "1", "Notes from my trip north");
        stand.post(bob, "1", "Bob writes about bikes");
        // Bob is logged in so that the follow made on Ann's channel is stored for him.
        Stand.logIn(bob, "bob");
        ChannelAct.ChannelLauncher.launch(ann.getParkUidNum(), app);
        ChannelAct channel = Robolectric.buildActivity(ChannelAct.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View page = channel.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(page, "Notes from my trip"));
        assertTrue(Stand.texts(page).toString(), Stand.shows(page, "Notes from my trip"));
        assertFalse(Stand.shows(page, "Bob writes about bikes"));
        channel.findViewById(R.id.layoutFollow).performClick();
        // The follow is checked on the server, through bob's myfriends list, not on the button's
        // label.
        Stand.until(() -> following(bob).contains(ann.getParkUidNum()));
        assertTrue(following(bob).contains(ann.getParkUidNum()));
    }

    /**
     * Returns the follow field of the member's myfriends reply as text, so the callers' contains
     * is a substring match on the uid. Any failure of the call becomes an AssertionError, so the
     * helper can run inside a condition lambda.
     */
    private String following(LoginData who) {
        try {
            return String.valueOf(stand.call(who.getNews_tmp_name(), "index", "myfriends").get("follow"));
        } catch (Exception e) { throw new AssertionError(e); }
    }

    @Test
    public void deepLinkOpensTheArticle() throws Exception {
        LoginData ann = stand.register("ann");
        String cid = stand.post(ann, "1", "Linked from a web page");
        // SchemeAct must turn this view link with a cid into a start of NewsDetailActivity. The
        // article is then built from that intent to show that the cid was passed along.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("parkview://index/view?act=view&cid=" + cid));
        SchemeAct scheme = Robolectric.buildActivity(SchemeAct.class, link).setup().get();
        Intent open = shadowOf(scheme).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        View page = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get().getWindow().getDecorView();
        Stand.until(() -> Stand.shows(page, "Linked from a web page"));
        assertTrue(Stand.shows(page, "Linked from a web page"));
    }

    @Test
    public void siteMapBoardsBecomeTabsAndTheChooserAddsOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabs = main.findViewById(R.id.tab_layout);
        // World and Technology have tabs of their own, while Travel has none until it is added
        // through the chooser.
        Stand.until(() -> Stand.shows(tabs, "Technology"));
        assertTrue(Stand.texts(tabs).toString(), Stand.shows(tabs, "World"));
        assertFalse(Stand.shows(tabs, "Travel"));
        main.findViewById(R.id.imageViewMore).performClick();
        BBSChooseAct chooser = Robolectric.buildActivity(BBSChooseAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View page = chooser.getWindow().getDecorView();
        View more = page.findViewById(R.id.layoutMore);
        assertTrue(Stand.texts(more).toString(), Stand.click(more, "Travel"));
        // Tapping Travel under more moves it: it leaves that list and appears in the rvMy list of
        // chosen boards.
        Stand.until(() -> !Stand.shows(more, "Travel"));
        assertFalse(Stand.shows(more, "Travel"));
        assertTrue(Stand.shows(page.findViewById(R.id.rvMy), "Travel"));
    }

    @Test
    public void boardPageShowsOnlyItsThreads() throws Exception {
        LoginData ann = stand.register("ann");
        stand.post(ann, "1", "World news of the day");
        stand.post(ann, "2", "Tech news of the day");
        // Opened straight from a board link, BBSAct must list only the board 2 thread, though both
        // threads share an author.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("parkview://bbs/view?bbsid=2"));
        View page = Robolectric.buildActivity(BBSAct.class, link).setup().get().getWindow().getDecorView();
        Stand.until(() -> Stand.shows(page, "Tech news of the day"));
        assertTrue(Stand.texts(page).toString(), Stand.shows(page, "Tech news of the day"));
        assertFalse(Stand.shows(page, "World news of the day"));
    }
}
