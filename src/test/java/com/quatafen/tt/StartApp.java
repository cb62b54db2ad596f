/*
 * Starts the StubServer, builds the launcher activity from the package's launch intent, and each
 * time a screen starts another activity, builds that one next. Each screen's decor view is
 * measured and laid out at display size before its texts are printed and it is drawn into a
 * numbered PNG. The walk ends when a screen starts nothing within its wait.
 */
package com.quatafen.tt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatafen.tt.act.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.net.LiteNet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import server.StubServer;

/**
 * The start (not a test; the normal test run leaves it out): the stand-in server on a free port,
 * then the app's launcher activity as Android opens it, each screen it reaches printed as its
 * visible texts and written to target/screens/N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Uses the basedir property when it is set, otherwise the current directory.
     */
    private final File screens = new File(System.getProperty("basedir", "."), "target/screens");
    /**
     * Counts screens shown so far; it gives each file its order prefix, starting at 1.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        LiteNet.getInstance().setBaseUrl(server.apiBase());
        System.out.println("Stand-in server: " + server.apiBase());
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            // The launch intent's component class is loaded by reflection and built with that
            // intent, so the screen receives it as it would on a real launch.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Each screen stays until it opens the next one (Splash after its 3 s wait).
            while (activity != null) {
                Intent next = null;
                // Allows up to 500 rounds of 10 ms, about five seconds, which is longer than the
                // splash wait. getNextStartedActivity returns null until the screen starts another
                // activity.
                for (int i = 0; i < 500 && next == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    next = shadowOf(activity).getNextStartedActivity();
                    Thread.sleep(10);
                }
                // The screen is shown only after its wait, so content loaded during the wait
                // appears in the picture.
                show(activity);
                activity = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent()
                        .getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            // Runs even when the walk throws, so Glide and the server never outlive it.
            GlideTeardown.afterLoads();
            server.stop();
        }
    }

    /** Prints the screen's visible texts and writes its picture. */
    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // Exact measure specs at display size make the decor view fill the 360 by 640 dp screen,
        // 720 by 1280 pixels at xhdpi, before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        System.out.println("== " + name);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        // The pre-increment makes the first file 1-Name.png.
        File file = new File(screens, ++shot + "-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + file);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
