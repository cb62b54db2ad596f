/*
 * Checks that the contact screen's feedback and report forms send what the user entered to the
 * stub server. setUp starts ContactAct through its Launcher with the ids 7 and 9 and builds it
 * from the captured intent. open clicks a labelled entry and builds the screen that click started.
 * Each test fills the form, submits it, waits until the server store holds one entry and checks
 * that entry's fields.
 */
package com.quatafen.tt.write;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quatafen.tt.R;
import com.quatafen.tt.act.ContactAct;
import com.quatafen.tt.act.FeedbackAct;
import com.quatafen.tt.act.ReportAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Feedback and a report, from the article's contact screen, stored on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContactTest extends JobTest {
    private ContactAct contact;

    @Before
    public void setUp() throws Exception {
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        // The two ids passed here come back in the stored entries: 7 as cid for feedback and 9 as
        // rid for a report.
        ContactAct.Launcher.start(article, "7", "9", ContactAct.class);
        contact = Robolectric.buildActivity(ContactAct.class, shadowOf(article).getNextStartedActivity()).setup().get();
    }

    private <T extends Activity> T open(int label, Class<T> cls) {
        // The click goes to the TextView whose text contains the label, not to a parent. The next
        // started activity is then built as the requested class.
        Jobs.findText(contact.getWindow().getDecorView(), contact.getString(label)).performClick();
        return Robolectric.buildActivity(cls, shadowOf(contact).getNextStartedActivity()).setup().get();
    }

    @Test
    public void feedbackWithEmailIsStored() throws Exception {
        FeedbackAct feedback = open(R.string.feedback, FeedbackAct.class);
        ((EditText) feedback.findViewById(R.id.editText)).setText("Pictures load slowly");
        ((EditText) feedback.findViewById(R.id.editTextEmail)).setText("me@example.org");
        feedback.findViewById(R.id.share).performClick();
        // The toast is checked straight after the click, before any looper run, so the test
        // expects it on submit rather than on the server's answer.
        assertEquals(feedback.getString(R.string.feedback_ok), ShadowToast.getTextOfLatestToast());
        Jobs.await(() -> server.store().feedback().size() == 1);
        Map<String, String> stored = server.store().feedback().get(0);
        // The stored content is the message, a space, then the email.
        assertEquals("Pictures load slowly me@example.org", stored.get("content"));
        assertEquals("7", stored.get("cid"));
    }

    @Test
    public void reportWithTickedReasonsIsStored() throws Exception {
        ReportAct report = open(R.string.report, ReportAct.class);
        CheckBox first = report.findViewById(R.id.button), third = report.findViewById(R.id.button3);
        first.setChecked(true);
        third.setChecked(true);
        report.findViewById(R.id.head_right_textview).performClick();
        assertEquals(report.getString(R.string.report_ok), ShadowToast.getTextOfLatestToast());
        Jobs.await(() -> server.store().feedback().size() == 1);
        Map<String, String> stored = server.store().feedback().get(0);
        // Each ticked reason is added with a leading space, in box order. Ticking the first and
        // third boxes gives a space, item 1, a space, item 3.
        assertEquals(" " + report.getString(R.string.report_item1) + " " + report.getString(R.string.report_item3), stored.get("content"));
        assertEquals("9", stored.get("rid"));
    }
}
