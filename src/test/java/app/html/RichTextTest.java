/*
 * Renders HTML snippets through RichText.RichTextBuilder into a RecyclerView, with a
 * RecordingHandler as the adapter, then checks the content elements produced, the view holder
 * bound for each, their text, and where clicks go. render builds the document and then lays the
 * list out at a fixed, very tall size so that every row is bound and holder can fetch it by
 * adapter position, which equals the element's index. Link clicks land in the handler's links list
 * and row taps in the shared clicked list. Audio playback is checked with a media entry registered
 * on Robolectric's MediaPlayer shadow.
 */
package app.html;

import com.quatafen.tt.GlideTeardown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.element.ContentElement;
import app.element.ImageElement;
import app.media.RichText;
import com.quatafen.tt.act.DocumentLoadCallback;
import evmelor.com.htmlrecycler.AudioPlayerNews;
import htmlparse.JsoupDocumentProvider;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import htmlrecycler.holders.AnchorViewHolder;
import htmlrecycler.holders.AudioViewHolder;
import htmlrecycler.holders.BlockquoteViewHolder;
import htmlrecycler.holders.IframeViewHolder;
import htmlrecycler.holders.ListRecyclerViewHolder;
import htmlrecycler.holders.MediaViewHolder;
import htmlrecycler.holders.ParagraphTextViewHolder;
import htmlrecycler.holders.RecyclerViewHolder;
import htmlrecycler.holders.SectionHeadingViewHolder;
import htmlrecycler.holders.TitleDescriptionViewHolder;
import htmlrecycler.holders.TitleHeadingViewHolder;

@RunWith(RobolectricTestRunner.class)
public class RichTextTest {

    /** A handler as the screens subclass it: links go to onLinkClicked, row taps to onClick. */
    static class RecordingHandler extends RichTextHandler {
        /**
         * URLs collected in the order their links are clicked.
         */
        final List<String> links = new ArrayList<>();
        final List<ContentElement> clicked = new ArrayList<>();

        RecordingHandler(Context context, List<ContentElement> clicked) {
            // The row-click callback is a Kotlin function type, so the Java lambda has to return
            // Unit.INSTANCE.
            super(context, (element, position, view) -> {
                clicked.add(element);
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onLinkClicked(String url) {
            // Records the URL, so a click opens nothing and the test can read back what was
            // clicked.
            links.add(url);
        }
    }

    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh activity,
     * handler, click list and RecyclerView.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<ContentElement> clicked = new ArrayList<>();
    private final RecordingHandler handler = new RecordingHandler(activity, clicked);
    private final RecyclerView recyclerView = new RecyclerView(activity);

    @After
    public void tearDown() throws Exception {
        GlideTeardown.afterLoads();
    }

    private void render(String html) {
        // build() feeds the parsed document's elements to the handler and attaches the handler to
        // the RecyclerView; DocumentLoadCallback is the same callback the screens pass.
        new RichText.RichTextBuilder(activity)
                .setDocumentProvider(new JsoupDocumentProvider(html))
                .setAdapter(handler)
                .setRecyclerView(recyclerView)
                .setLoadCallback(new DocumentLoadCallback())
                .build();
        // With no layout pass, findViewHolderForAdapterPosition returns null; 20000 px of height
        // lets every row of these short documents be laid out at once.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 20000);
    }

    private RecyclerView.ViewHolder holder(int position) {
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void bodyBecomesElementsAndHoldersInOrderWithTheirText() {
        // One of each supported tag, in a known order, so element i should map to holder i.
        render("<p>First paragraph</p><h1>Title</h1><h3>Section</h3>"
                + "<img src=\"http://pics.test/a.png\"><blockquote>Quoted text</blockquote>"
                + "<ol><li>one</li><li>two</li></ol><ul><li>apple</li></ul>"
                + "<dl><dt>Term</dt><dd>Meaning</dd></dl>"
                + "<a href=\"http://site.test/page\">Read more</a>"
                + "<audio src=\"http://media.test/talk.mp3\"></audio>"
                + "<iframe src=\"http://video.test/embed/1\"></iframe>");

        List<String> elements = new ArrayList<>();
        List<Class<?>> holders = new ArrayList<>();
        for (int i = 0; i < handler.getItemCount(); i++) {
            elements.add(handler.getElements().get(i).getClass().getSimpleName());
            holders.add(holder(i).getClass());
        }
        assertEquals(List.of("ParagraphElement", "Heading1Element", "Heading3Element", "ImageElement",
                "BlockQuoteElement", "OrderListElement", "UnOrderListElement", "DescriptionListElement",
                "AnchorLinkElement", "AudioElement", "IFrameElement"), elements);
        // Ordered and unordered lists share ListRecyclerViewHolder, the description list uses the
        // plain RecyclerViewHolder, and the image uses MediaViewHolder.
        assertEquals(List.of(ParagraphTextViewHolder.class, TitleHeadingViewHolder.class,
                SectionHeadingViewHolder.class, MediaViewHolder.class, BlockquoteViewHolder.class,
                ListRecyclerViewHolder.class, ListRecyclerViewHolder.class, RecyclerViewHolder.class,
                AnchorViewHolder.class, AudioViewHolder.class, IframeViewHolder.class), holders);

        // Trimmed, since the rendered paragraph text may carry surrounding whitespace that the
        // other holders do not.
        assertEquals("First paragraph", text(((ParagraphTextViewHolder) holder(0)).getParagraphText()).trim());
        assertEquals("Title", text(((TitleHeadingViewHolder) holder(1)).getHeading()));
        assertEquals("Section", text(((SectionHeadingViewHolder) holder(2)).getHeading()));
        // The image URL is read from the element rather than the holder.
        assertEquals("http://pics.test/a.png", ((ImageElement) handler.getElements().get(3)).getImageUrl());
        assertEquals("Quoted text", text(((BlockquoteViewHolder) holder(4)).getBlockquote()));
        RecyclerView ordered = ((ListRecyclerViewHolder) holder(5)).getRecyclerView();
        assertEquals(2, ordered.getChildCount());
        // Ordered items are numbered "1- ", "2- ", while unordered items get "* ".
        assertEquals("1- one", text(ordered.getChildAt(0)));
        assertEquals("2- two", text(ordered.getChildAt(1)));
        assertEquals("* apple", text(((ListRecyclerViewHolder) holder(6)).getRecyclerView().getChildAt(0)));
        RecyclerView definitions = ((RecyclerViewHolder) holder(7)).getRecyclerView();
        TitleDescriptionViewHolder row =
                (TitleDescriptionViewHolder) definitions.getChildViewHolder(definitions.getChildAt(0));
        assertEquals("Term", text(row.getTitle()));
        assertEquals("Meaning", text(row.getDescription()));
        assertEquals("Read more", text(((AnchorViewHolder) holder(8)).getAnchorLink()));
        assertEquals("http://media.test/talk.mp3", ((AudioViewHolder) holder(9)).getAudioView().getMUrl());
        // The iframe row loads its src into a WebView, whose Robolectric shadow records the last
        // URL it loaded.
        assertEquals("http://video.test/embed/1",
                shadowOf(((IframeViewHolder) holder(10)).getIframe()).getLastLoadedUrl());
    }

    @Test
    public void textBesideMediaAndSharedDescriptionsAreKept() {
        // An image and an audio tag inside a paragraph split it: text before, image, text after,
        // then the audio, even when the audio sits inside a span; two dt share one dd.
        render("<p>Look here <img src=\"http://pics.test/a.png\"> and listen "
                + "<span><audio src=\"http://media.test/talk.mp3\"></audio></span></p>"
                + "<dl><dt>Cat</dt><dt>Kitten</dt><dd>Small pet</dd></dl>");

        List<String> elements = new ArrayList<>();
        for (ContentElement element : handler.getElements()) elements.add(element.getClass().getSimpleName());
        assertEquals(List.of("ParagraphElement", "ImageElement", "ParagraphElement", "AudioElement",
                "DescriptionListElement"), elements);
        assertEquals("Look here", text(((ParagraphTextViewHolder) holder(0)).getParagraphText()).trim());
        assertEquals("and listen", text(((ParagraphTextViewHolder) holder(2)).getParagraphText()).trim());
        RecyclerView definitions = ((RecyclerViewHolder) holder(4)).getRecyclerView();
        // One row per term, and each term repeats the shared description.
        assertEquals(2, definitions.getChildCount());
        for (int i = 0; i < 2; i++) {
            TitleDescriptionViewHolder row =
                    (TitleDescriptionViewHolder) definitions.getChildViewHolder(definitions.getChildAt(i));
            assertEquals("Small pet", text(row.getDescription()));
        }
    }

    @Test
    public void linksImagesAndAudioReachTheHandlerAndThePlayer() throws Exception {
        String audio = "http://media.test/talk.mp3";
        // Without registered media info, Robolectric's MediaPlayer shadow cannot open this URL;
        // the entry gives a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(audio)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // With simplified output switched on, the traditional characters in the paragraph are
        // expected to come out converted.
        handler.setSimplifiedChinese(true);
        render("<p>頭髮 <a href=\"http://site.test/inline\">here</a></p>"
                + "<img src=\"http://pics.test/cat.png\">"
                + "<a href=\"http://site.test/page\">Read more</a>"
                + "<audio src=\"" + audio + "\"></audio>");

        TextView paragraph = ((ParagraphTextViewHolder) holder(0)).getParagraphText();
        // Passes the actual text as the failure message.
        assertTrue(text(paragraph), text(paragraph).startsWith("头发 here"));
        ((Spanned) paragraph.getText()).getSpans(0, paragraph.length(), URLSpan.class)[0].onClick(paragraph);
        TextView anchor = ((AnchorViewHolder) holder(2)).getAnchorLink();
        ((Spanned) anchor.getText()).getSpans(0, anchor.length(), URLSpan.class)[0].onClick(anchor);
        assertEquals(List.of("http://site.test/inline", "http://site.test/page"), handler.links);

        holder(1).itemView.performClick();
        // A tap on the image row passes its ImageElement to the click callback, read from the end
        // of the list.
        assertEquals("http://pics.test/cat.png", ((ImageElement) clicked.get(clicked.size() - 1)).getImageUrl());

        AudioPlayerNews player = ((AudioViewHolder) holder(3)).getAudioView();
        player.findViewById(com.quatafen.tt.R.id.button).performClick();
        // Playback starts asynchronously, so this polls up to 50 times, 100 ms apart, idling the
        // main looper each time.
        for (int i = 0; i < 50 && !player.getMediaPlayerUtils().getPlayer().isPlaying(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(player.getMediaPlayerUtils().getPlayer().isPlaying());
    }
}
