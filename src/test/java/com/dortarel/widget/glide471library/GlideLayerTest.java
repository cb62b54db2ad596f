/*
 * A GlideRequests built by hand loads an uploaded PNG through OkHttpGlideModule while a registered
 * listener records byte progress. GlideUtils.loadNewsDetail works through a queue of news
 * pictures, storing each on disk and reporting it to a listener, and showImage then displays a
 * stored picture. GlideUtils keeps that queue, its maps, its counter and its listener in static
 * fields. For that reason teardown clears them after Glide has finished, before the next test
 * starts.
 */
package com.dortarel.widget.glide471library;

import com.quatafen.tt.GlideTeardown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import server.StubServer;

/** Pictures served by the stand-in server, loaded through the app's Glide layer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideLayerTest {
    private StubServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() throws Exception {
        // The order is: wait out Glide, then reset GlideUtils' static caches and listener, then
        // stop the server.
        GlideTeardown.afterLoads();
        GlideUtils.clearCaches();
        GlideUtils.listener = null;
        server.stop();
    }

    @Test
    public void glideRequestsLoadAServedPictureThroughTheProgressReportingModule() throws Exception {
        byte[] png = png(Color.RED);
        String url = upload(png);
        // Slot 0 holds the last bytesRead and slot 1 the expected length; -1 means no callback has
        // arrived yet.
        long[] progress = {-1, -1};
        OkHttpGlideModule.registerListener(url, new OkHttpGlideModule.ProgressListener() {
            @Override public float getGranularity() { return 1f; }
            @Override public void onProgress(long bytesRead, long expectLength) {
                progress[0] = bytesRead;
                progress[1] = expectLength;
            }
        });
        Lifecycle lifecycle = new Lifecycle() {
            // Calls onStart at once, so the request manager counts as started and runs requests
            // without waiting for a lifecycle event.
            @Override public void addListener(LifecycleListener listener) { listener.onStart(); }
            @Override public void removeListener(LifecycleListener listener) { }
        };
        // Collections::emptySet serves as a request manager tree with no descendants.
        GlideRequests requests = new GlideRequests(Glide.get(app), lifecycle, Collections::emptySet, app);
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(32, 32));

        GlideRequestBuilder<?> builder = requests.load(url);
        builder.into(view);

        // Waits until the view shows a bitmap and the listener has seen every byte of the PNG.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable && progress[0] == png.length);
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
        // The reported total equals the uploaded size.
        assertEquals(png.length, progress[1]);
    }

    @Test
    public void newsDetailDownloadRetriesOnceThenMovesOnAndShowsTheStoredFile() throws Exception {
        byte[] png = png(Color.BLUE);
        String good = upload(png);
        // Nothing was uploaded at this path, so loading it cannot yield a picture.
        String missing = server.baseUrl() + "/uploads/missing.png";
        List<String> ready = new ArrayList<>();
        GlideUtils.listener = ready::add;
        // good waits in pendingUrls to be taken up after the missing URL is given up.
        GlideUtils.pendingUrls.offer(good);

        GlideUtils.loadNewsDetail(app, missing, false, false, 0);
        waitFor(() -> !ready.isEmpty());

        // The missing URL never reaches the listener; the queued good URL does, exactly once.
        assertEquals(Collections.singletonList(good), ready);
        // Once the failed URL is dropped, retriedUrls is empty again, and loadCount ends at 1.
        assertTrue(GlideUtils.retriedUrls.isEmpty());
        assertEquals(1, GlideUtils.loadCount);
        assertEquals(Integer.valueOf(1), GlideUtils.types.get(good));
        // localPaths maps the URL to a file whose bytes match the upload exactly.
        assertArrayEquals(png, Files.readAllBytes(new File(GlideUtils.localPaths.get(good)).toPath()));

        ResizableImageView image = new ResizableImageView(app, null);
        // Fixed layout params let Glide size the image target at once.
        image.setLayoutParams(new ViewGroup.LayoutParams(32, 32));
        GifImage6Park gif = new GifImage6Park(app, null);
        GlideUtils.showImage(app, good, null, 3, 100, image, gif, new VideoView(app), false, 0);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        assertFalse(image.keepAspectRatio);
        assertEquals(View.GONE, gif.getVisibility());
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // An 8 by 8 one-colour bitmap; lossless PNG keeps the colour exact through decoding.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Registers a user on the stand-in server and uploads the picture; returns its URL. */
    private String upload(byte[] png) throws Exception {
        // The token from doreg goes into the upload's query as news_tmp_name.
        OkHttpClient client = new OkHttpClient();
        String api = server.baseUrl() + "/index.php?app=";
        String token = field(client, new Request.Builder().url(api + "user&act=doreg")
                .post(new FormBody.Builder().add("username", "pictures").add("password", "secret1").build()).build(),
                "news_tmp_name");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imagefile", "picture.png", RequestBody.create(MediaType.parse("image/png"), png)).build();
        // Returns the upload answer's "url" field, the address the picture is served from.
        return field(client, new Request.Builder().url(api + "index&act=doupload&news_tmp_name=" + token).post(body).build(), "url");
    }

    private static String field(OkHttpClient client, Request request, String name) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            // Throws when the field is absent, because Gson's get then returns null.
            return new JsonParser().parse(response.body().string()).getAsJsonObject().get(name).getAsString();
        }
    }

    /** Runs the main looper until the condition holds; Glide decodes on its own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 500 rounds of 20 ms, about ten seconds; idling delivers the results Glide posts
        // to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
