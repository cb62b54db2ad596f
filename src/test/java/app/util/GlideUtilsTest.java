/*
 * Each test registers a user on a StubServer over plain OkHttp, uploads a one-colour PNG, then has
 * GlideUtils load or save it and polls until the result appears. Setup points the LiteNet
 * singleton at the server, and teardown puts back LiteNet.DEFAULT_BASE_URL, because that base URL
 * is shared state across tests. Pixel checks can read any single pixel because each picture is one
 * colour throughout.
 */
package app.util;

import com.quatafen.tt.GlideTeardown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatafen.tt.act.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.net.LiteNet;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.StubServer;

/** Avatars and saved pictures, loaded from the stand-in server through GlideUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideUtilsTest {
    private final OkHttpClient client = new OkHttpClient();
    private StubServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port, and apiBase() then includes that port.
        server = StubServer.start(0);
        LiteNet.getInstance().setBaseUrl(server.apiBase());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        // Waits out running Glide jobs and tears Glide down before the server stops, so no load is
        // still talking to it.
        GlideTeardown.afterLoads();
        server.stop();
        LiteNet.getInstance().setBaseUrl(LiteNet.DEFAULT_BASE_URL);
    }

    @Test
    public void loadAvatarShowsTheFaceTheUserUploaded() throws Exception {
        // The registration answer supplies news_tmp_name, which the upload sends in its query, and
        // ParkUidNum, which loadAvatar uses to find the user.
        JsonObject user = call(new Request.Builder().url(server.apiBase() + "index.php?app=user&act=doreg")
                .post(new FormBody.Builder().add("username", "faces").add("password", "secret1").build()).build());
        call(upload("home&act=changeface", user.get("news_tmp_name").getAsString(), png(Color.GREEN)));
        ImageView view = new ImageView(activity);
        // Fixed 32 by 32 layout params give Glide a target size without needing a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(32, 32));

        GlideUtils.loadAvatar(activity, new RequestOptions(), user.get("ParkUidNum").getAsString(), view);

        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        // The uploaded face was plain green, so pixel (0, 0) of the decoded bitmap must be green.
        assertEquals(Color.GREEN, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void savePicCopiesThePictureIntoTheSaveFolderAndSaysWhere() throws Exception {
        // Reports external storage as mounted so that savePic sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JsonObject user = call(new Request.Builder().url(server.apiBase() + "index.php?app=user&act=doreg")
                .post(new FormBody.Builder().add("username", "saver").add("password", "secret1").build()).build());
        byte[] png = png(Color.BLUE);
        String url = call(upload("index&act=doupload", user.get("news_tmp_name").getAsString(), png)).get("url").getAsString();
        // Expected file: the last path segment of the served URL with ".jpg" appended, inside
        // AppUtils.imageSavePath.
        File saved = new File(AppUtils.imageSavePath, url.substring(url.lastIndexOf('/') + 1) + ".jpg");

        GlideUtils.savePic(activity, url);

        waitFor(saved::exists);
        // Equal bytes show the saved file is a byte copy of the download and not a re-encoded
        // JPEG, despite its suffix.
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        assertEquals("Saved to " + AppUtils.imageSavePath, ShadowToast.getTextOfLatestToast());
    }

    private Request upload(String act, String token, byte[] png) {
        // The server reads the picture from the multipart field imagefile. act supplies the rest
        // of the query after app=, for example "index&act=doupload".
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imagefile", "picture.png", RequestBody.create(MediaType.parse("image/png"), png)).build();
        return new Request.Builder().url(server.apiBase() + "index.php?app=" + act + "&news_tmp_name=" + token).post(body).build();
    }

    private JsonObject call(Request request) throws Exception {
        // try-with-resources closes the response once the body has been read into a string.
        try (Response response = client.newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Fills all 64 pixels with one colour. PNG is lossless and ignores the quality value, so
        // the colour decodes back exactly.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds; Glide loads on its own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 500 rounds of 20 ms, about ten seconds. Idling the main looper delivers
        // the results Glide posts to it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
