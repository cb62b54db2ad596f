/*
 * Posts a thread from the main screen's post button under Robolectric. After Jobs.register,
 * MainActivity is built, the test waits until its pager has more than two pages, and moves the
 * pager to page 2. The post button must then start PostAct, which is built from the captured
 * intent, given text and sent. The test requires exactly one stored thread, the create_post_ok
 * toast, and the text showing up in the main screen's own views.
 */
package com.quatafen.tt.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.quatafen.tt.R;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.PostAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A logged-in user posts a thread from the main screen's post button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PostThreadTest extends JobTest {
    @Test
    public void postButtonSendsThreadThatShowsInTheBoardList() throws Exception {
        Jobs.register("poster");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp);
        Jobs.await(() -> pager.getAdapter().getCount() > 2);
        // ViewPager clamps setCurrentItem to its page count, so index 2 needs the wait above to
        // reach a third page.
        pager.setCurrentItem(2);
        main.findViewById(R.id.imageViewMainPost).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostAct.class.getName(), intent.getComponent().getClassName());

        PostAct post = Robolectric.buildActivity(PostAct.class, intent).setup().get();
        ((EditText) post.findViewById(R.id.editText)).setText("My first thread on this board");
        post.findViewById(R.id.textViewEdit).performClick();
        Jobs.await(() -> server.store().threadCount() == 1);
        // The toast is waited for on its own before its text is compared with create_post_ok.
        Jobs.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(post.getString(R.string.create_post_ok), ShadowToast.getTextOfLatestToast());
        // The new thread must reach the main screen's view tree, not only the server.
        Jobs.await(() -> Jobs.findText(main.getWindow().getDecorView(), "My first thread") != null);
        assertNotNull(Jobs.findText(main.getWindow().getDecorView(), "My first thread"));
    }
}
