/*
 * Reads articles aloud through Robolectric's TextToSpeech shadow, runs the sleep timer on the
 * paused main looper, and switches an article's script through the share sheet's language dialog.
 * Each test posts a thread, opens it from the home list, and reports the engine as ready by
 * calling its recorded init listener with SUCCESS. Two tests swap speak for PatientSpeech, which
 * records text but never finishes an utterance. The test then ends each utterance itself through
 * the progress listener and idles the main looper so the next one is queued. The next-articles
 * checks read the detail screen's private fields by reflection.
 */
package com.quatafen.tt.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;

import com.quatafen.tt.R;
import com.quatafen.tt.act.MainActivity;
import com.quatafen.tt.act.NewsDetailActivity;
import com.quatafen.tt.modules.ThreadListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.SessionManager;
import app.util.TtsManager;

/** The article read out, its sleep timer, and its script switched between simplified and traditional. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ArticleSpeechTest.PlainGifResources.class, instrumentedPackages = "pl.droidsonroids.gif")
public class ArticleSpeechTest extends StandTest {
    /** The GIF library's native part is built for Android devices only: here its views show a resource as a still picture. */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
    public static class PlainGifResources {
        /**
         * Robolectric runs this body in place of the library's method, which works because the
         * library's package is listed in instrumentedPackages.
         */
        @Implementation
        protected static boolean setResource(ImageView view, boolean source, int id) { return false; }
    }

    @Before
    public void setUp() throws Exception {
        TtsManager.TtsManagerHolder.setInstance(new TtsManager());  // the speech engine of an earlier test's app is gone
        // Chinese is registered as an available language in the shadow engine before any screen
        // creates one.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
    }

    /** Posts a thread and opens it from the home list, as a reader does; the speech engine reports it is up. */
    private NewsDetailActivity openFromHome(String title, String body) throws Exception {
        // The post has both a subject and a body, so the home list shows the subject and the
        // read-out starts with it.
        stand.call(stand.register("ann").getNews_tmp_name(), "index", "dopost", "bbsid", "1", "subject", title, "content", body);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getWindow().getDecorView();
        Stand.until(() -> Stand.shows(home, title));
        Stand.click(home, title);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The wait lasts until the body is drawn and the detail screen has created a TextToSpeech,
        // so that engine() has an instance to return.
        Stand.until(() -> Stand.shows(detail.getWindow().getDecorView(), body) && ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return detail;
    }

    /**
     * The shadow is looked up on each call, so it always belongs to the most recently created
     * engine.
     */
    private static ShadowTextToSpeech engine() { return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()); }

    @Test
    public void theArticleIsReadOutSentenceBySentence() throws Exception {
        NewsDetailActivity detail = openFromHome("Morning at the harbour", "Boats left early. The fog lifted at nine!");
        detail.findViewById(R.id.layoutTTS).performClick();
        Stand.until(() -> engine().getSpokenTextList().size() == 2);
        // The subject and first sentence are joined with a comma into one utterance, and the body
        // is split after "." and "!". That gives two utterances here.
        assertEquals(Arrays.asList("Morning at the harbour,Boats left early.", "The fog lifted at nine!"), engine().getSpokenTextList());
    }

    /** A speech engine that finishes an utterance only when the test says so, as a real one takes its time. */
    @Implements(TextToSpeech.class)
    public static class PatientSpeech extends ShadowTextToSpeech {
        /**
         * The list is static, so it outlives a test; each test that uses this shadow clears it
         * first.
         */
        static final List<String> spoken = new ArrayList<>();

        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            spoken.add(text.toString());
            // It returns SUCCESS without calling the progress listener, so no utterance ends until
            // the test calls onDone.
            return TextToSpeech.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PatientSpeech.class)
    public void readingGoesOnWithTheNextArticleOfTheNewsList() throws Exception {
        PatientSpeech.spoken.clear();
        // Bob's post comes first, so the newer post from openFromHome sits before it in the news
        // list.
        stand.call(stand.register("bob").getNews_tmp_name(), "index", "dopost", "bbsid", "1", "subject", "Older story", "content", "Alpha line.");
        NewsDetailActivity detail = openFromHome("Newer story", "Beta line.");
        detail.findViewById(R.id.layoutTTS).performClick();
        // Reading asks for the news list and the texts of its articles while this one is read.
        Stand.until(() -> nextArticlesFetched(detail, 2));
        // The utterance id "UniqueID" is passed to the app's progress listener. Idling the main
        // looper then runs the work this posts, so the next article is spoken before the check.
        engine().getUtteranceProgressListener().onDone("UniqueID");
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds this article first; its next row is read after it.
        assertEquals(Arrays.asList("Newer story,Beta line.", "Older story,Alpha line."), PatientSpeech.spoken);
    }

    @Test
    @Config(shadows = PatientSpeech.class)
    public void readingStartedAgainOnAOneArticleHomeListEndsWithTheArticle() throws Exception {
        PatientSpeech.spoken.clear();
        NewsDetailActivity detail = openFromHome("Only story", "Just this.");
        detail.findViewById(R.id.layoutTTS).performClick();
        Stand.until(() -> nextArticlesFetched(detail, 1));
        detail.findViewById(R.id.ttsTopButtonClose).performClick();
        // Started again, the read-out takes the home list, whose one row is this article: it is skipped, nothing follows.
        detail.findViewById(R.id.layoutTTS).performClick();
        Stand.until(() -> nextArticlesFetched(detail, 1));
        engine().getUtteranceProgressListener().onDone("UniqueID");
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the two starts speaks the article once, and after onDone nothing else is added.
        assertEquals(Arrays.asList("Only story,Just this.", "Only story,Just this."), PatientSpeech.spoken);
    }

    /** The read-out's next-articles list holds count rows, and the texts of all of them have arrived. */
    @SuppressWarnings("unchecked")
    private static boolean nextArticlesFetched(NewsDetailActivity detail, int count) {
        List<ThreadListItem> next = (List<ThreadListItem>) field(detail, "relatedItems");
        Map<String, ?> texts = (Map<String, ?>) field(detail, "contentDetailCache");
        // This is true only when the list is non-null, has exactly count rows, and every row's cid
        // is a key in the text cache.
        return next != null && next.size() == count && next.stream().allMatch(t -> texts.containsKey(t.getCid()));
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at fields NewsDetailActivity itself declares.
            // setAccessible lets a private one be read. A missing name becomes an AssertionError.
            Field f = NewsDetailActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSleepTimerStopsTheReading() throws Exception {
        NewsDetailActivity detail = openFromHome("Evening walk", "The path runs along the river.");
        detail.findViewById(R.id.layoutTTS).performClick();
        // The top button opens the read-out menu, whose timing entry opens the sleep-timer dialog.
        detail.findViewById(R.id.ttsTopButton).performClick();
        detail.findViewById(R.id.ttsTopButtonTiming).performClick();
        Dialog timing = ShadowDialog.getLatestDialog();
        Stand.until(() -> Stand.shows(timing.getWindow().getDecorView(), "15 minutes"));
        assertTrue(Stand.click(timing.getWindow().getDecorView(), "15 minutes"));
        // idleFor moves the paused main looper's clock forward and runs every task that falls due.
        // Five minutes into a 15-minute timer leaves 10:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(Stand.texts(timing.getWindow().getDecorView()).toString(), Stand.shows(timing.getWindow().getDecorView(), "10:00"));
        assertFalse(engine().isStopped());
        // Another 11 minutes makes 16 in all, past the 15 chosen, so the engine must be stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertTrue(engine().isStopped());
    }

    @Test
    public void switchingToTraditionalConvertsTheArticle() throws Exception {
        NewsDetailActivity detail = openFromHome("Script notes", "简体中文的说明");
        detail.findViewById(R.id.imageViewShare).performClick();
        // The share sheet's layoutSystemLau entry opens the language dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutSystemLau).performClick();
        Dialog language = ShadowDialog.getLatestDialog();
        Stand.until(() -> Stand.shows(language.getWindow().getDecorView(), "Taiwan"));
        assertTrue(Stand.click(language.getWindow().getDecorView(), "Taiwan"));
        language.findViewById(R.id.viewConfirm).performClick();
        // The article body must be drawn again in traditional characters.
        Stand.until(() -> Stand.shows(detail.getWindow().getDecorView(), "簡體中文的說明"));
        assertTrue(Stand.texts(detail.getWindow().getDecorView()).toString(), Stand.shows(detail.getWindow().getDecorView(), "簡體中文的說明"));
        // The choice is stored in the session under this key as "TW".
        assertEquals("TW", SessionManager.getInstance().getStringOrEmpty("KEY_LAUNGUAGE_CONTENT"));
        assertEquals(detail.getString(R.string.lau_set_ok), ShadowToast.getTextOfLatestToast());
    }
}
