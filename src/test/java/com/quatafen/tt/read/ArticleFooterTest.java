/*
 * Drives the article screen end to end in Robolectric against the test server reached through the
 * inherited stand field. Each test registers members and posts through server calls. It then opens
 * the article as a reader would, from the home list or through a parkview link, taps footer and
 * toolbar controls, and checks both the screen and what the server now reports. Robolectric does
 * not run a started activity by itself, so each step reads the started intent from a shadow and
 * builds that activity. The server-read helpers wrap every failure in an AssertionError, so they
 * declare no checked exception and can be called inside the conditions given to Stand.until.
 */
package com.quatafen.tt.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatafen.tt.GlideTeardown;
import com.quatafen.tt.R;
import com.quatafen.tt.act.BBSBriefAct;
import com.quatafen.tt.act.CollectAct;
import com.quatafen.tt.act.HistoryAct;
import com.quatafen.tt.act.SchemeAct;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.NewsDetailActivity;
import com.quatafen.tt.act.SeeBigPicActivity;
import com.quatafen.tt.act.ShareUserAct;
import com.quatafen.tt.modules.LoginData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import holder.FooterHolder;

/** The article screen's footer and tools: like, favorite, poll, lucky draw, share, invite, pictures, links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ArticleFooterTest extends StandTest {
    /**
     * The Robolectric application for this test. Screens started with it, such as the favorites
     * and history lists, are recorded on its shadow, not on any activity's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, including one that fails, so the Glide teardown
        // happens whichever assertion stops a test.
        GlideTeardown.afterLoads();
    }

    /** Opens the article from the home list, as a reader taps it, and waits until its footer is filled. */
    private NewsDetailActivity open(String title) {
        // setup() takes the activity through create, start and resume, which starts loading the
        // home list; the wait then lasts until the title is drawn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(home, title));
        // The message is every text the home screen shows, so a failed click tells what was on
        // screen instead.
        assertTrue(Stand.texts(home).toString(), Stand.click(home, title));
        // The intent the list tapped into is read from the main activity's shadow, copied through
        // a parcel, and used to build the detail screen.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, handedOver(shadowOf(main).getNextStartedActivity())).setup().get();
        // Content and footer are both filled after a server reply, so both are waited for before
        // callers use getFooterHolder.
        Stand.until(() -> detail.getContentDetail() != null && detail.getFooterHolder() != null);
        return detail;
    }

    /** The intent as the system hands it to the started screen: its extras are copies, not the list's objects. */
    private static Intent handedOver(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // The intent is written with no flags. The parcel is then rewound to position 0 so that
        // CREATOR reads from the start; without the rewind, reading would begin past the written
        // data. The finally block returns the parcel even if reading throws.
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally { parcel.recycle(); }
    }

    private boolean favoritesShow(String title) {
        // The favorites screen is started from the app context, so its intent comes from the
        // application's shadow.
        CollectAct.Launcher.start(app);
        View page = Robolectric.buildActivity(CollectAct.class, shadowOf(app).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        // Loading ends either with the empty layout shown or with the title listed. Waiting for
        // either outcome lets callers check for absence as well as presence without waiting for a
        // title that never comes.
        Stand.until(() -> page.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE || Stand.shows(page, title));
        return Stand.shows(page, title);
    }

    @Test
    public void likeFavoriteAndBoardInfo() throws Exception {
        // Ann writes the article and Bob reads it, so the like comes from a member other than the
        // author.
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        String cid = stand.post(ann, "1", "Autumn fair opens on Saturday");
        Stand.logIn(bob, "bob");
        NewsDetailActivity detail = open("Autumn fair opens");
        FooterHolder footer = detail.getFooterHolder();
        assertEquals(View.VISIBLE, footer.getAdContainer().getVisibility());        // an ad is asked for (none fills)
        footer.getLikeView().performClick();
        // The server count is read as a visitor (null member) until it reaches 1, and only then is
        // the footer's count compared.
        Stand.until(() -> "1".equals(view(null, cid).get("likes").getAsString()));
        assertEquals("1", view(null, cid).get("likes").getAsString());
        assertEquals("1", footer.getLikeCountView().getText().toString());
        // This is the OkHttp dispatcher behind OkHttpUtils. After the second tap, the test waits
        // until it has no running or queued call, so a second vote, if one were sent, would have
        // landed before the count is checked again.
        okhttp3.Dispatcher calls = com.zhy.http.okhttp.OkHttpUtils.getOkHttpClient().dispatcher();
        footer.getLikeView().performClick();                                        // a second tap sends no second vote
        Stand.until(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertEquals("1", view(null, cid).get("likes").getAsString());

        // Tapping the collect icon marks the article as a favorite; the favorites screen must then
        // list it.
        detail.findViewById(R.id.imageViewCollect).performClick();
        assertTrue(favoritesShow("Autumn fair opens"));
        // Opened again, the article shows as a favorite, and a tap takes it back out of the favorites.
        NewsDetailActivity again = open("Autumn fair opens");
        // This is a second, newly built detail screen. Its collect tap removes the favorite, so
        // the list no longer shows the title.
        again.findViewById(R.id.imageViewCollect).performClick();
        assertFalse(favoritesShow("Autumn fair opens"));

        // The board-info button is checked on the first screen's footer, which stays built while
        // the later screens were opened.
        assertEquals(View.VISIBLE, footer.getBriefButton().getVisibility());        // the footer's board info
        footer.getBriefButton().performClick();
        // getNextStartedActivity removes the intent it returns, so a null here means the tap
        // started nothing.
        Intent brief = shadowOf(detail).getNextStartedActivity();
        assertNotNull(brief);
        assertEquals(BBSBriefAct.class.getName(), brief.getComponent().getClassName());
    }

    private com.google.gson.JsonObject view(LoginData who, String cid) {
        try {
            // With a null member, the call passes a null session name and reads the article as a
            // visitor. The reply's "view" object holds the counters, such as "likes".
            return stand.call(who == null ? null : who.getNews_tmp_name(), "index", "view", "cid", cid).getAsJsonObject("view");
        } catch (Exception e) { throw new AssertionError(e); }
    }

    /** The article as a web link opens it, through the app's scheme screen. */
    private NewsDetailActivity openLink(String cid) {
        // The link carries act=view and the cid in its query. This is the same form the last test
        // expects when the app turns a server article link into an app link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("parkview://index/view?act=view&cid=" + cid));
        // SchemeAct receives the link as an ACTION_VIEW intent and starts the detail screen; that
        // intent is taken from SchemeAct's shadow.
        SchemeAct scheme = Robolectric.buildActivity(SchemeAct.class, link).setup().get();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(scheme).getNextStartedActivity()).setup().get();
        Stand.until(() -> detail.getContentDetail() != null && detail.getHeaderHolder() != null);
        return detail;
    }

    @Test
    public void linkedArticleIsKeptInHistoryAndFavoritesAndKnowsItsAuthorIsFollowed() throws Exception {
        // No member logs in here, so the favorite and the follow are both made as a visitor.
        LoginData ann = stand.register("ann");
        String cid = stand.post(ann, "1", "Linked recipe for plum cake");
        NewsDetailActivity detail = openLink(cid);
        detail.findViewById(R.id.imageViewCollect).performClick();
        detail.findViewById(R.id.textViewFollowTitle).performClick();          // not logged in: kept on the phone
        assertTrue(favoritesShow("Linked recipe for plum cake"));
        // HistoryAct is started through its companion object from the app context; the history
        // must list the article opened through the link.
        HistoryAct.Companion.start(app);
        View history = Robolectric.buildActivity(HistoryAct.class, shadowOf(app).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        Stand.until(() -> Stand.shows(history, "Linked recipe"));
        assertTrue(Stand.texts(history).toString(), Stand.shows(history, "Linked recipe"));
        // A second openLink builds a fresh detail screen, so the followed label has to come from
        // what the first tap stored, not from the first screen's state.
        TextView follow = openLink(cid).findViewById(R.id.textViewFollowTitle);
        assertEquals(app.getString(R.string.followed), follow.getText().toString());
    }

    @Test
    public void pollAndLuckyDraw() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        // The post is sent with the raw dopost call because it needs poll and lucky-draw fields.
        // The poll has two options, split by "|", and 10 lucky gold is spread over a lucky count
        // of 2.
        String cid = stand.call(ann.getNews_tmp_name(), "index", "dopost", "bbsid", "1", "content", "Which colour for the new bus",
                "vote_title", "Bus colour", "vote_options", "Red|Blue", "lucky_gold", "10", "lucky_count", "2").get("cid").getAsString();
        Stand.logIn(bob, "bob");
        NewsDetailActivity detail = open("Which colour for the new bus");
        FooterHolder footer = detail.getFooterHolder();
        // The poll options and the lucky icon may be shown at different times, so the wait covers
        // both before either is used.
        Stand.until(() -> Stand.shows(footer.getVoteOptionsLayout(), "Blue") && footer.getImageViewLucky().getVisibility() == View.VISIBLE);
        assertTrue(Stand.shows(footer.getVoteLayout(), "Bus colour"));
        assertTrue(Stand.click(footer.getVoteOptionsLayout(), "Blue"));
        footer.getVoteButton().performClick();
        // Once Bob's vote is recorded, the poll read as Bob reports is_over as "1".
        Stand.until(() -> "1".equals(poll(bob, cid).get("is_over").getAsString()));
        // List index 1 is the second option, Blue, which must now hold exactly one vote.
        assertEquals("1", poll(bob, cid).getAsJsonArray("list").get(1).getAsJsonObject().get("result").getAsString());

        footer.getImageViewLucky().performClick();
        Stand.until(() -> Stand.shows(footer.itemView, "You won"));
        // The expected 5 is the 10 lucky gold divided by the lucky count of 2.
        assertTrue(Stand.texts(footer.itemView).toString(), Stand.shows(footer.itemView, "You won 5 gold"));
    }

    private com.google.gson.JsonObject poll(LoginData who, String cid) {
        try {
            // The poll is read as the given member, and is_over is checked for the member who
            // voted.
            return stand.call(who.getNews_tmp_name(), "home", "getvote", "cid", cid);
        } catch (Exception e) { throw new AssertionError(e); }
    }

    @Test
    public void shareCopiesTheLinkAndForwards() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob");
        stand.post(ann, "1", "Night market guide for visitors");
        Stand.logIn(bob, "bob");
        NewsDetailActivity detail = open("Night market guide");
        detail.findViewById(R.id.imageViewShare).performClick();
        // The latest dialog is the share sheet that the tap just opened.
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.layoutCopy).performClick();
        String link = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        // The copied link must start with the test server's base URL and carry a cid parameter.
        assertTrue(link, link.startsWith(stand.server.baseUrl()) && link.contains("cid="));

        // The sheet is opened again for the forward action.
        detail.findViewById(R.id.imageViewShare).performClick();
        // Forwarding asks for confirmation in an AlertDialog; its positive button sends the
        // forward, and Bob's blog must then list the article.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutDoforward).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Stand.until(() -> blog(bob).contains("Night market guide"));
        assertTrue(blog(bob).contains("Night market guide"));
    }

    private String blog(LoginData who) {
        try {
            // The blog is read as a visitor by numeric uid. The whole reply is turned into text so
            // callers can search it for a title.
            return String.valueOf(stand.call(null, "index", "bloghome", "uid", who.getParkUidNum()));
        } catch (Exception e) { throw new AssertionError(e); }
    }

    @Test
    public void inviteFansToReadPaysThemGold() throws Exception {
        LoginData ann = stand.register("ann"), bob = stand.register("bob"), cay = stand.register("cay");
        // Bob and Cay follow Ann, so both count as her fans and appear on the invite list.
        stand.call(bob.getNews_tmp_name(), "my", "dofollow", "touid", ann.getParkUidNum(), "do", "add");
        stand.call(cay.getNews_tmp_name(), "my", "dofollow", "touid", ann.getParkUidNum(), "do", "add");
        stand.post(ann, "1", "Read my travel notes please");
        // Balances are read before the invite, because each fan must end with exactly one
        // per-reader payment more.
        int before = gold(bob), beforeCay = gold(cay);
        // Ann is the author, so her detail screen offers inviting her own fans through layoutMore.
        Stand.logIn(ann, "ann");
        NewsDetailActivity detail = open("Read my travel notes");
        detail.findViewById(R.id.layoutMore).performClick();
        Intent invite = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareUserAct.class.getName(), invite.getComponent().getClassName());
        ShareUserAct users = Robolectric.buildActivity(ShareUserAct.class, invite).setup().get();
        View page = users.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(page, "bob"));
        // Stand.row finds the row that holds a name; clicking inside it selects that fan.
        assertTrue(Stand.click(Stand.row(page, "bob"), "bob"));
        assertTrue(Stand.click(Stand.row(page, "cay"), "cay"));
        // textViewOperate asks to send the invite and brings up the confirmation that shows the
        // gold per reader.
        users.findViewById(R.id.textViewOperate).performClick();
        // The per-reader amount is read from the confirmation before it is accepted; parseInt
        // throws if the field is not a plain whole number, which fails the test.
        int per = Integer.parseInt(((TextView) users.findViewById(R.id.textViewGoldCount)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The invite screen finishing marks the invite as done, and only then are the balances
        // compared.
        Stand.until(users::isFinishing);
        assertTrue(users.isFinishing());
        // For example, if Bob had 100 gold and per is 5, he must now hold 105.
        assertEquals(before + per, gold(bob));
        assertEquals(beforeCay + per, gold(cay));
    }

    private int gold(LoginData who) {
        try {
            // The "account" field of home/account is the member's gold balance as an integer.
            return stand.call(who.getNews_tmp_name(), "home", "account").get("account").getAsInt();
        } catch (Exception e) { throw new AssertionError(e); }
    }

    @Test
    public void picturesOpenBigAndLinksOpenThroughTheServer() throws Exception {
        LoginData ann = stand.register("ann");
        // The first post, on board "2", gives the cid that the second post's link points to.
        String first = stand.post(ann, "2", "Phone review in short");
        String base = stand.server.baseUrl();
        // The second post holds a line break and two links on the test server: one to the first
        // article's view page and one to a page that is not an article. It also carries a picture
        // from the same server.
        stand.call(ann.getNews_tmp_name(), "index", "dopost", "bbsid", "1", "content",
                "Photos of the harbour\nSee " + base + "/view.php?cid=" + first + " and " + base + "/nowhere.php for more",
                "pic", base + "/static/lucky.png");
        NewsDetailActivity detail = open("Photos of the harbour");
        RecyclerView content = detail.findViewById(R.id.contentRv);
        // "for more" ends the linked line, so once it shows, the text block and its links are
        // bound.
        Stand.until(() -> Stand.shows(content, "for more"));

        View picture = null;
        // Only the visible children are scanned; the child whose holder is the media holder is the
        // picture.
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildViewHolder(content.getChildAt(i)) instanceof htmlrecycler.holders.MediaViewHolder) picture = content.getChildAt(i);
        assertNotNull(picture);
        picture.performClick();
        Intent big = shadowOf(detail).getNextStartedActivity();
        assertEquals(SeeBigPicActivity.class.getName(), big.getComponent().getClassName());
        View bigPage = Robolectric.buildActivity(SeeBigPicActivity.class, big).setup().get().getWindow().getDecorView();
        // The big-picture screen counts pictures as current/total, and this post has one picture.
        assertTrue(Stand.texts(bigPage).toString(), Stand.shows(bigPage, "1/1"));

        TextView text = Stand.find(content, "for more");
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // One URLSpan is expected per link in the text.
        assertEquals(2, links.length);
        // The article link becomes an ACTION_VIEW parkview intent for that cid, started from the
        // app context. It is not started at once, so the test waits for it.
        links[0].onClick(text);
        Stand.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent known = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, known.getAction());
        assertEquals("parkview://index/view?act=view&cid=" + first, known.getDataString());
        // The other link is not an article, so it is started with its web address unchanged.
        links[1].onClick(text);
        Stand.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(base + "/nowhere.php", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
