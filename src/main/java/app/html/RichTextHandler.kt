/*
 * Turns a list of ContentElement objects into RecyclerView rows. Each element's class picks an
 * ElementType whose ordinal is the view type; onCreateViewHolder turns that number back into a
 * type to inflate the matching holder, and onBindElement casts the holder back to fill it. All
 * text passes through convert, which changes Chinese script only once setSimplifiedChinese has
 * been called. HTML text gets its links rewritten to call onLinkClicked. The open create, bind,
 * image and link methods are where subclasses replace rows or behaviour.
 */
package app.html

import android.content.Context
import android.content.Intent
import android.icu.text.Transliterator
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.element.AnchorLinkElement
import app.element.AudioElement
import app.element.BRElement
import app.element.BlockQuoteElement
import app.element.ContentElement
import app.element.DescriptionListElement
import app.element.ElementType
import app.element.Heading1Element
import app.element.Heading2Element
import app.element.Heading3Element
import app.element.Heading4Element
import app.element.Heading5Element
import app.element.Heading6Element
import app.element.IFrameElement
import app.element.ImageElement
import app.element.NewsContentFooterElement
import app.element.NewsContentHeaderElement
import app.element.OrderListElement
import app.element.ParagraphElement
import app.element.UnOrderListElement
import app.element.UnknownElement
import app.element.VideoElement
import app.media.Dimens
import app.media.HtmlUtils
import com.bumptech.glide.Glide
import com.quatafen.tt.R
import model.DescriptionList
import htmlrecycler.holders.AnchorViewHolder
import htmlrecycler.holders.AudioViewHolder
import htmlrecycler.holders.BlockquoteViewHolder
import htmlrecycler.holders.CaptionHeadingViewHolder
import htmlrecycler.holders.HeadingViewHolder
import htmlrecycler.holders.IframeViewHolder
import htmlrecycler.holders.ListRecyclerViewHolder
import htmlrecycler.holders.MediaViewHolder
import htmlrecycler.holders.ParagraphTextViewHolder
import htmlrecycler.holders.PlainParagraphViewHolder
import htmlrecycler.holders.RecyclerViewHolder
import htmlrecycler.holders.SectionHeadingViewHolder
import htmlrecycler.holders.SubheadingViewHolder
import htmlrecycler.holders.SubtitleViewHolder
import htmlrecycler.holders.TitleDescriptionViewHolder
import htmlrecycler.holders.TitleHeadingViewHolder
import htmlrecycler.holders.UnknownTextViewHolder

/**
 * Shows content elements in a RecyclerView, one htmlrecycler holder per element type. A tap on any
 * row goes to onClick with its element; a tap on a link inside text goes to onLinkClicked.
 */
open class RichTextHandler(
    val context: Context,
    private val onClick: (ContentElement, Int, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Held as given, not copied; setElements replaces it wholesale and redraws every row.
     */
    private var elementList: List<ContentElement> = emptyList()

    val elements: List<ContentElement>
        get() = elementList

    // null keeps the text as written; true converts it to simplified, false to traditional Chinese.
    private var simplifiedChinese: Boolean? = null

    open fun setElements(elements: List<ContentElement>) {
        elementList = elements
        notifyDataSetChanged()
    }

    /**
     * Nothing is redrawn here, so only rows bound afterwards use the new script; once set, the
     * value cannot return to null through this class.
     */
    fun setSimplifiedChinese(simplified: Boolean) {
        simplifiedChinese = simplified
    }

    override fun getItemCount(): Int = elementList.size

    /**
     * The ordinal is the view type, so rows of the same element class share recycled holders;
     * onCreateViewHolder maps it back with values().
     */
    override fun getItemViewType(position: Int): Int = getElementType(elementList[position]).ordinal

    fun getElementType(element: ContentElement): ElementType {
        // Used as an expression with no else, this when compiles only because it covers every
        // ContentElement subclass; a new subclass needs a branch here.
        return when (element) {
            is Heading1Element -> ElementType.Heading1
            is Heading2Element -> ElementType.Heading2
            is Heading3Element -> ElementType.Heading3
            is Heading4Element -> ElementType.Heading4
            is Heading5Element -> ElementType.Heading5
            is Heading6Element -> ElementType.Heading6
            is ParagraphElement -> ElementType.Paragraph
            is BRElement -> ElementType.Br
            is AnchorLinkElement -> ElementType.AnchorLink
            is BlockQuoteElement -> ElementType.BlockQuote
            is OrderListElement -> ElementType.OrderedList
            is UnOrderListElement -> ElementType.UnorderedList
            is DescriptionListElement -> ElementType.DescriptionList
            is ImageElement -> ElementType.Image
            is VideoElement -> ElementType.Video
            is IFrameElement -> ElementType.IFrame
            is AudioElement -> ElementType.Audio
            is NewsContentHeaderElement -> ElementType.Header
            is NewsContentFooterElement -> ElementType.Footer
            is UnknownElement -> ElementType.Unknown
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val elementType = ElementType.values()[viewType]
        // Unknown goes straight to onCreateElementHolder, so a subclass overriding only that
        // method also controls these rows.
        if (elementType == ElementType.Unknown) {
            return onCreateElementHolder(parent)
        }
        return onCreateTypedHolder(parent, elementType)
    }

    /**
     * Video has no branch here and reaches the else, getting the unknown-text holder, which the
     * empty VideoElement bind branch leaves blank.
     */
    open fun onCreateTypedHolder(parent: ViewGroup, elementType: ElementType): RecyclerView.ViewHolder {
        return when (elementType) {
            ElementType.Heading1 -> TitleHeadingViewHolder(inflate(parent, R.layout.row_title_heading))
            ElementType.Heading2 -> HeadingViewHolder(inflate(parent, R.layout.row_heading))
            ElementType.Heading3 -> SectionHeadingViewHolder(inflate(parent, R.layout.row_section_heading))
            ElementType.Heading4 -> SubheadingViewHolder(inflate(parent, R.layout.row_subheading))
            ElementType.Heading5 -> SubtitleViewHolder(inflate(parent, R.layout.row_subtitle))
            ElementType.Heading6 -> CaptionHeadingViewHolder(inflate(parent, R.layout.row_caption_heading))
            ElementType.Paragraph -> ParagraphTextViewHolder(inflate(parent, R.layout.row_paragraph))
            ElementType.Br -> PlainParagraphViewHolder(inflate(parent, R.layout.row_br))
            ElementType.AnchorLink -> AnchorViewHolder(inflate(parent, R.layout.row_anchor))
            ElementType.BlockQuote -> BlockquoteViewHolder(inflate(parent, R.layout.row_blockquote))
            // onBindElement casts to exactly these holder classes, so a holder of another class
            // for these types makes that cast throw ClassCastException.
            ElementType.OrderedList, ElementType.UnorderedList -> ListRecyclerViewHolder(inflate(parent, R.layout.row_recycler))
            ElementType.DescriptionList -> RecyclerViewHolder(inflate(parent, R.layout.row_recycler))
            ElementType.Image -> MediaViewHolder(inflate(parent, R.layout.row_media))
            ElementType.IFrame -> IframeViewHolder(inflate(parent, R.layout.row_iframe))
            ElementType.Audio -> AudioViewHolder(inflate(parent, R.layout.row_audio))
            // The activity supplies its own header and footer holders; these rows stay empty.
            ElementType.Header, ElementType.Footer -> object : RecyclerView.ViewHolder(View(parent.context)) {}
            else -> onCreateElementHolder(parent)
        }
    }

    /**
     * Holder for elements of no known type: their raw HTML is shown as text.
     */
    open fun onCreateElementHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return UnknownTextViewHolder(inflate(parent, R.layout.row_unknown))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // All binding goes through the open onBindElement, so subclasses can override it and still
        // reach these branches with super.
        onBindElement(holder, position)
    }

    open fun onBindElement(holder: RecyclerView.ViewHolder, position: Int) {
        val element = elementList[position]
        // Set on every bind, so a recycled holder reports the element and position it now shows.
        holder.itemView.setOnClickListener { onClick(element, position, it) }
        when (element) {
            is Heading1Element -> bindText((holder as TitleHeadingViewHolder).heading, element.text)
            is Heading2Element -> bindText((holder as HeadingViewHolder).heading, element.text)
            is Heading3Element -> bindText((holder as SectionHeadingViewHolder).heading, element.text)
            is Heading4Element -> bindText((holder as SubheadingViewHolder).heading, element.text)
            is Heading5Element -> bindText((holder as SubtitleViewHolder).heading, element.text)
            is Heading6Element -> bindText((holder as CaptionHeadingViewHolder).heading, element.text)
            is ParagraphElement -> {
                // The tag keeps the paragraph's HTML for subclasses that render it themselves.
                val paragraphText = (holder as ParagraphTextViewHolder).paragraphText
                paragraphText?.tag = element.paragraph
                bindHtml(paragraphText, element.paragraph)
            }
            is BRElement -> {
            }
            is AnchorLinkElement -> {
                // A subclass may already have put the link's markup into anchorUrl.
                val anchorLink = element.anchorUrl
                // Example: anchorUrl "page" with displayText "More" becomes <a
                // href="page">More</a>; markup already holding "<a" is used as is.
                val html = if (anchorLink.anchorUrl.contains("<a")) anchorLink.anchorUrl
                else "<a href=\"" + anchorLink.anchorUrl + "\">" + anchorLink.displayText + "</a>"
                bindHtml((holder as AnchorViewHolder).anchorLink, html)
            }
            is BlockQuoteElement -> {
                val blockquote = (holder as BlockquoteViewHolder).blockquote
                // Block quotes use bindText, so markup in their text shows as written instead of
                // being parsed.
                blockquote.textSize = Dimens.textSize
                bindText(blockquote, element.text)
            }
            is OrderListElement -> bindList((holder as ListRecyclerViewHolder).recyclerView, "ol", element.list.second)
            is UnOrderListElement -> bindList((holder as ListRecyclerViewHolder).recyclerView, "ul", element.list.second)
            is DescriptionListElement -> {
                val recyclerView = (holder as RecyclerViewHolder).recyclerView
                // Each bind builds a new layout manager and adapter for the nested list, so a
                // recycled holder never keeps the previous element's items.
                recyclerView.layoutManager = LinearLayoutManager(holder.itemView.context)
                recyclerView.adapter = DescriptionListAdapter(element.descriptionList.map {
                    DescriptionList(convert(it.descriptionTitle), convert(it.descriptionData))
                })
            }
            is ImageElement -> onBindImage(holder, element, position)
            is VideoElement -> {
            }
            is IFrameElement -> (holder as IframeViewHolder).iframe?.loadUrl(element.url)
            is AudioElement -> (holder as AudioViewHolder).audioView?.setDataSource(element.audioSourceUrl)
            is NewsContentHeaderElement, is NewsContentFooterElement -> {
            }
            is UnknownElement -> bindHtml((holder as UnknownTextViewHolder).unknownText, element.html)
        }
    }

    open fun onBindImage(holder: RecyclerView.ViewHolder, element: ContentElement, position: Int) {
        // Returns without loading when the holder has no image view; into(image) replaces any load
        // the recycled view still had pending.
        val image = (holder as MediaViewHolder).image ?: return
        Glide.with(image).load((element as ImageElement).imageUrl).into(image)
    }

    /**
     * Called with the target of a link tapped inside a paragraph or link row; opens it in the
     * browser.
     */
    open fun onLinkClicked(url: String?) {
        // TextUtils.isEmpty covers both null and "", so neither starts an activity.
        if (TextUtils.isEmpty(url)) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; with no app to handle the URI, startActivity throws
        // ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun inflate(parent: ViewGroup, layout: Int): View {
        // attachToRoot is false because RecyclerView adds the row view itself; parent still
        // supplies the layout params.
        return LayoutInflater.from(parent.context).inflate(layout, parent, false)
    }

    private fun bindText(view: TextView, text: String) {
        view.text = convert(text)
    }

    /**
     * Shows HTML as styled text whose links report to onLinkClicked.
     */
    private fun bindHtml(view: TextView?, html: String) {
        if (view == null) {
            return
        }
        // convert runs on the raw HTML before parsing, so the whole markup string is
        // transliterated, tags included.
        val text = SpannableStringBuilder(HtmlUtils.fromHtml(convert(html)))
        // Each URLSpan is swapped for one with the same URL and range whose click calls
        // onLinkClicked instead of the default ACTION_VIEW; getSpans returns an array, so removing
        // spans inside the loop does not disturb it.
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : URLSpan(span.url) {
                override fun onClick(widget: View) {
                    onLinkClicked(url)
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Dimens.textSize is read at each bind, so a new size shows only on rows bound after it
        // changes.
        view.textSize = Dimens.textSize
        view.text = text
        // LinkMovementMethod makes the clickable spans answer taps; without it the links render
        // but do nothing.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun bindList(recyclerView: RecyclerView, type: String, items: List<String>) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = HtmlListAdapter(type, items.map { convert(it) })
    }

    private fun convert(text: String): String {
        val simplified = simplifiedChinese ?: return text
        // The script transliterators are public from Android 10; older systems keep the text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text
        }
        // Hant-Hans maps traditional to simplified and Hans-Hant the reverse; the transliterator
        // is looked up on every call.
        return Transliterator.getInstance(if (simplified) "Hant-Hans" else "Hans-Hant").transliterate(text)
    }

    private class DescriptionListAdapter(private val items: List<DescriptionList>) :
        RecyclerView.Adapter<TitleDescriptionViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleDescriptionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_description_item, parent, false)
            return TitleDescriptionViewHolder(view)
        }

        override fun onBindViewHolder(holder: TitleDescriptionViewHolder, position: Int) {
            // The strings arrive already converted; only the description takes Dimens.textSize,
            // while the title keeps its layout size.
            holder.title.text = items[position].descriptionTitle
            holder.description.text = items[position].descriptionData
            holder.description.textSize = Dimens.textSize
        }

        override fun getItemCount() = items.size
    }
}
