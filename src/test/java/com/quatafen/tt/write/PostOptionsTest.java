/*
 * Drives the plain post editor along four user paths under Robolectric. Each path starts from a
 * registered user and checks the outcome through the server's store or API. One test picks a
 * picture and posts it. One chooses a board in BBSChoosePostAct and hands that result back to the
 * editor by hand. One posts text the server already holds and follows the refusal screen to a
 * suggested board. The last sends a too-short post, then posts to the user's own channel. Every
 * activity here is built by hand from an intent that an earlier step started, so the order of
 * steps matters.
 */
package com.quatafen.tt.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.quatafen.tt.R;
import com.quatafen.tt.act.BBSChoosePostAct;
import com.quatafen.tt.act.ChannelAct;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.act.PostAct;
import com.quatafen.tt.act.PostFailAct;
import com.quatafen.tt.modules.LoginData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

/** The plain post editor: a picture, the board chooser, and the suggestions when the server refuses a post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PostOptionsTest extends JobTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    /**
     * Passes board id "1" and the name "World"; the refusal test later looks for that name on the
     * failure screen.
     */
    private static PostAct openEditor() {
        Activity board = Robolectric.buildActivity(Activity.class).setup().get();
        PostAct.Launcher.openEditPost("1", "World", board);
        return Robolectric.buildActivity(PostAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
    }

    /** Clicks the nearest view with a click listener around the shown text. */
    private static boolean tap(View root, String text) {
        // When findText gives null, the loop is skipped and tap returns false instead of throwing.
        View v = Jobs.findText(root, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // Climbing to the root without finding a listener also gives false. Otherwise
        // performClick's result is returned, so assertTrue(tap(...)) fails when nothing reacted.
        return v != null && v.performClick();
    }

    @Test
    public void postWithAPictureUploadsItAndTheThreadShowsIt() throws Exception {
        Jobs.register("writer");
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PostAct post = openEditor();
        post.findViewById(R.id.imageViewPhoto).performClick();
        // The picture click starts a request for a result, and its intent is kept so the reply can
        // be matched to it.
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        File png = new File(post.getCacheDir(), "harbour.png");
        Files.write(png.toPath(), Base64.getDecoder().decode(PNG));
        // The cached file's Uri comes back as RESULT_OK data for that same request.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The text is typed and sent only after getSendPost().mImgUploadUrlMap has gained an
        // entry.
        Jobs.await(() -> !post.getSendPost().mImgUploadUrlMap.isEmpty());
        ((EditText) post.findViewById(R.id.editText)).setText("The harbour at noon");
        post.findViewById(R.id.textViewEdit).performClick();
        Jobs.await(() -> server.store().threadCount() == 1);

        JsonObject item = Jobs.api(server, "index/bbslist", "bbsid", "1", "maxtime", "0").getAsJsonArray("threadlist").get(0).getAsJsonObject();
        String html = Jobs.api(server, "index/view", "cid", item.get("cid").getAsString()).toString();
        // The first URL in the map must appear in the thread body and must still download at least
        // one byte, so both the link and the stored file are checked.
        String url = post.getSendPost().mImgUploadUrlMap.values().iterator().next();
        assertTrue(html, html.contains("The harbour at noon") && html.contains(url));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void chosenBoardComesBackIntoTheEditorAndTakesThePost() throws Exception {
        Jobs.register("poster");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp);
        // The post button is pressed only after the pager holds more than two pages.
        Jobs.await(() -> pager.getAdapter().getCount() > 2);
        main.findViewById(R.id.imageViewMainPost).performClick();
        PostAct post = Robolectric.buildActivity(PostAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        post.findViewById(R.id.textViewBBS).performClick();
        // The board label opens the chooser for a result. This IntentForResult carries the intent
        // used to answer it below.
        ShadowActivity.IntentForResult choose = shadowOf(post).getNextStartedActivityForResult();
        // Robolectric does not run started activities by itself, so the chooser is built from that
        // intent here.
        BBSChoosePostAct chooser = Robolectric.buildActivity(BBSChoosePostAct.class, choose.intent).setup().get();
        // The rvMy list must show the channel_share entry alongside the boards.
        assertNotNull(Jobs.findText(chooser.findViewById(R.id.rvMy), chooser.getString(R.string.channel_share)));
        assertTrue(tap(chooser.findViewById(R.id.rvMy), "Technology"));
        // Picking a row must finish the chooser. Its result code and intent are then passed back
        // to the editor by hand.
        assertTrue(chooser.isFinishing());
        shadowOf(post).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The returned choice replaces the board label in the editor.
        assertEquals("Technology", ((TextView) post.findViewById(R.id.textViewBBS)).getText().toString());

        ((EditText) post.findViewById(R.id.editText)).setText("Which phone lasts longest");
        post.findViewById(R.id.textViewEdit).performClick();
        Jobs.await(() -> server.store().threadCount() == 1);
        // The thread is expected under board "2", the id this test counts on for Technology.
        String list = Jobs.api(server, "index/bbslist", "bbsid", "2", "maxtime", "0").toString();
        assertTrue(list, list.contains("Which phone lasts longest"));
    }

    @Test
    public void refusedPostOffersSimilarBoards() throws Exception {
        LoginData me = Jobs.register("twice");
        // The same text is first posted straight through the API with the user's news_tmp_name, so
        // the editor's identical post is the second copy.
        Jobs.api(server, "index/dopost", "news_tmp_name", me.getNews_tmp_name(), "bbsid", "1", "content", "Same words sent twice");
        PostAct post = openEditor();
        ((EditText) post.findViewById(R.id.editText)).setText("Same words sent twice");
        post.findViewById(R.id.textViewEdit).performClick();
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda pass out the intent it pulled, since
        // getNextStartedActivity removes what it returns.
        Jobs.await(() -> (started[0] = shadowOf(MyApp.getInstance()).getNextStartedActivity()) != null);
        assertEquals(PostFailAct.class.getName(), started[0].getComponent().getClassName());
        // The count is still one, so the refused editor post was not stored.
        assertEquals(1, server.store().threadCount());

        PostFailAct fail = Robolectric.buildActivity(PostFailAct.class, started[0]).setup().get();
        String info = ((TextView) fail.findViewById(R.id.textViewPostFailInfo0)).getText().toString();
        assertTrue(info, info.contains("World"));
        // The suggestions must include "Open talk" and leave out "World", the board that refused
        // the post.
        assertNotNull(Jobs.findText(fail.findViewById(R.id.layoutSimBBSButton), "Open talk"));
        assertNull("not the refused board", Jobs.findText(fail.findViewById(R.id.layoutSimBBSButton), "World"));
        assertTrue(tap(fail.findViewById(R.id.layoutSimBBSButton), "Technology"));
        assertTrue(fail.isFinishing());
        // Choosing a suggestion must finish the failure screen and start MainActivity.
        Intent main = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void shortPostIsRefusedInPlaceAndAChannelPostOpensMyChannel() throws Exception {
        Jobs.register("sharer");
        PostAct post = openEditor();
        ((EditText) post.findViewById(R.id.editText)).setText("Hi");
        post.findViewById(R.id.textViewEdit).performClick();
        // The wait ends when the latest toast equals the content_short string.
        Jobs.await(() -> post.getString(R.string.content_short).equals(ShadowToast.getTextOfLatestToast()));
        // A too-short post starts no activity and stores nothing, unlike the refused duplicate
        // above.
        assertNull("no suggestions for a post that is only too short", shadowOf(MyApp.getInstance()).getNextStartedActivity());
        assertEquals(0, server.store().threadCount());

        post.findViewById(R.id.textViewBBS).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(post).getNextStartedActivityForResult();
        BBSChoosePostAct chooser = Robolectric.buildActivity(BBSChoosePostAct.class, choose.intent).setup().get();
        // This time the channel_share row is picked instead of a board.
        assertTrue(tap(chooser.findViewById(R.id.rvMy), chooser.getString(R.string.channel_share)));
        shadowOf(post).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(MyApp.getInstance()).clearNextStartedActivities();  // the chooser, so the wait below sees only what the post starts
        ((EditText) post.findViewById(R.id.editText)).setText("Photos from my holiday");
        post.findViewById(R.id.textViewEdit).performClick();
        Intent[] started = new Intent[1];
        Jobs.await(() -> (started[0] = shadowOf(MyApp.getInstance()).getNextStartedActivity()) != null);
        // A channel post starts ChannelAct rather than the failure screen or a board list.
        assertEquals(ChannelAct.class.getName(), started[0].getComponent().getClassName());
        View channel = Robolectric.buildActivity(ChannelAct.class, started[0]).setup().get().getWindow().getDecorView();
        // The lookup is repeated until the new text appears somewhere in ChannelAct's view tree.
        Jobs.await(() -> Jobs.findText(channel, "Photos from my holiday") != null);
        assertNotNull(Jobs.findText(channel, "Photos from my holiday"));
    }
}
