/*
 * Posts through the advanced editor under Robolectric, then reads the result back from the server.
 * Each activity is built from the intent that the one before it started: a bare activity, then
 * PostAct, then PostHighAct, so the clicks must come in this order. The test fills the title and
 * the first block, answers the picture request with a cached file, and waits for the upload before
 * it sends. It then checks the title, the text and an uploads path through the API.
 */
package com.quatafen.tt.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quatafen.tt.R;
import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.act.PostAct;
import com.quatafen.tt.act.PostHighAct;
import com.quatafen.tt.view.PostHigh.EditItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** The rich post: from the editor's "advanced" button, a title, a text block and a picture block. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PostHighTest extends JobTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    @Test
    public void richPostUploadsItsPictureAndSendsTheBlocks() throws Exception {
        Jobs.register("writer");
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity board = Robolectric.buildActivity(Activity.class).setup().get();
        PostAct.Launcher.openEditPost("1", "World", board);
        // getNextStartedActivity removes the intent it returns, so each started intent is used
        // once.
        PostAct post = Robolectric.buildActivity(PostAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        post.findViewById(R.id.btnHigh).performClick();
        PostHighAct high = Robolectric.buildActivity(PostHighAct.class, shadowOf(post).getNextStartedActivity()).setup().get();

        ((EditText) high.findViewById(R.id.editTextSubject)).setText("A walk by the river");
        RecyclerView blocks = high.findViewById(R.id.rv);
        ((EditText) blocks.getChildAt(0).findViewById(R.id.id_item_text_component)).setText("We started at dawn. ");
        high.findViewById(R.id.imageViewPhoto).performClick();
        // The intent is kept so that the picture result can be matched to this request.
        Intent pick = shadowOf(high).getNextStartedActivityForResult().intent;
        File png = new File(high.getCacheDir(), "river.png");
        Files.write(png.toPath(), Base64.getDecoder().decode(PNG));
        shadowOf(high).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload counts as done once any progressMap value is the string "100".
        Jobs.await(() -> ((EditItemAdapter) blocks.getAdapter()).progressMap.containsValue("100"));
        high.findViewById(R.id.textViewEdit).performClick();
        // The server is read only after the editor is finishing.
        Jobs.await(high::isFinishing);

        // The first threadlist entry of board "1" is taken as this post.
        JsonObject item = Jobs.api(server, "index/bbslist", "bbsid", "1", "maxtime", "0").getAsJsonArray("threadlist").get(0).getAsJsonObject();
        assertEquals("A walk by the river", item.get("title").getAsString());
        String html = Jobs.api(server, "index/view", "cid", item.get("cid").getAsString()).toString();
        // An /uploads/ path in the view shows that the picture went with the text. The JSON text
        // doubles as the failure message.
        assertTrue(html, html.contains("We started at dawn") && html.contains("/uploads/"));
    }
}
