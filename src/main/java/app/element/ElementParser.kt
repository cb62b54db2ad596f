/*
 * Turns a jsoup element tree into a flat list of ContentElement items for display. parseElements
 * walks the given elements in order, classifies each through a throwaway ElementParser and
 * getElementType, and appends typed items to the caller's list, taking text and URLs from the
 * app.parse extractors. Div, section and media-bearing paragraphs recurse into their children with
 * the same list, so nesting flattens into document order. Paragraph, b and br handling read or
 * change the last list item, so each result depends on what came before. The media paragraph path
 * also rewrites the jsoup tree in place.
 */
package app.element

import android.text.TextUtils
import app.media.HtmlUtils
import app.parse.AbsSrcExtractor
import app.parse.ChildImageExtractor
import app.parse.DefinitionExtractor
import app.parse.LinkExtractor
import app.parse.SrcExtractor
import app.parse.TextExtractor
import app.parse.TextWithChildrenExtractor
import model.AnchorLink
import model.DescriptionList
import org.jsoup.nodes.Element
import org.jsoup.nodes.TextNode
import org.jsoup.select.Elements

class ElementParser(private val element: Element) {
    companion object {
        /**
         * The method appends to elementList instead of returning a list, so recursive calls and
         * later siblings share one accumulator. An empty elements adds nothing but still reaches
         * the log call.
         */
        @JvmStatic
        fun parseElements(elementList: MutableList<ContentElement>, elements: Elements) {
            for (element in elements) {
                val details = ElementParser(element)

                when (details.getElementType()) {
                    ElementType.Heading1 -> {
                        val text = TextExtractor(element).extractText()
                        elementList.add(Heading1Element(text))
                    }

                    ElementType.Heading2 -> {
                        val text = TextExtractor(element).extractText()
                        elementList.add(Heading2Element(text))
                    }

                    ElementType.Heading3 -> {
                        val text = TextExtractor(element).extractText()
                        elementList.add(Heading3Element(text))
                    }

                    ElementType.Heading4 -> {
                        val text = TextExtractor(element).extractText()
                        elementList.add(Heading4Element(text))
                    }

                    ElementType.Heading5 -> {
                        val text = TextExtractor(element).extractText()
                        elementList.add(Heading5Element(text))
                    }

                    ElementType.Heading6 -> {
                        val text = TextExtractor(element).extractText()
                        elementList.add(Heading6Element(text))
                    }

                    ElementType.UnorderedList -> {
                        val list = TextWithChildrenExtractor(element).extractTextWithChildren()
                        elementList.add(UnOrderListElement(list))
                    }

                    ElementType.OrderedList -> {
                        val list = TextWithChildrenExtractor(element).extractTextWithChildren()
                        elementList.add(OrderListElement(list))
                    }

                    ElementType.Video -> {
                        val videoSourceUrl = ChildImageExtractor(element).extractChildImage()
                        elementList.add(VideoElement(videoSourceUrl))
                    }

                    ElementType.Image -> {
                        // Image width and height keep their -1 defaults here.
                        val imageUrl = AbsSrcExtractor(element).extractAbsSrc()
                        elementList.add(ImageElement(imageUrl))
                    }

                    ElementType.AnchorLink -> {
                        // A link whose first child node is an img element becomes an ImageElement,
                        // and its target is dropped. The img must be the very first node. In <a
                        // href=x> <img></a> the leading space is a TextNode, so an
                        // AnchorLinkElement is made instead.
                        var appended = false
                        if (element.childNodeSize() > 0) {
                            val firstChild = element.childNode(0)
                            if (firstChild != null && firstChild is Element) {
                                if (ElementParser(firstChild).getElementType() == ElementType.Image) {
                                    val imageUrl = AbsSrcExtractor(firstChild).extractAbsSrc()
                                    elementList.add(ImageElement(imageUrl))
                                    appended = true
                                }
                            }
                        }

                        if (!appended) {
                            val (anchorUrl, anchorText) = LinkExtractor(element).extractLink()
                            val anchorLink = AnchorLink(anchorUrl, anchorText)
                            elementList.add(AnchorLinkElement(anchorLink))
                        }
                    }

                    ElementType.DescriptionList -> {
                        // Each pair becomes one DescriptionList in extractor order. An empty
                        // result still adds an empty DescriptionListElement.
                        val descriptionList =
                            DefinitionExtractor(element).extractDefinitions().map { (title, description) ->
                                DescriptionList(
                                    title,
                                    description
                                )
                            }

                        elementList.add(DescriptionListElement(descriptionList))
                    }

                    ElementType.Div -> {
                        // No item marks the div itself, so nested divs flatten into the same list.
                        val children = element.children()
                        parseElements(elementList, children)
                    }

                    ElementType.Paragraph -> {
                        val children = element.children()
                        // && binds tighter than ||, so the children check applies only to img; any
                        // audio or video descendant alone triggers recursion. Before it, unknown
                        // tags holding media are opened, and each run of bare text and other
                        // unknown tags beside the media is wrapped in a p of its own, so neither
                        // is lost.
                        if ((children.size > 0 && element.getElementsByTag("img").isNotEmpty()) || element.getElementsByTag("audio").isNotEmpty() || element.getElementsByTag(
                                "video"
                            ).isNotEmpty()
                        ) {
                            // children() is read afresh on each pass, so nested wrappers peel off
                            // one layer at a time. For <p><span><em><img></em></span></p>, the
                            // first pass unwraps span, the second em, and img is then a direct
                            // child.
                            while (true) element.children().firstOrNull { ElementParser(it).getElementType() == ElementType.Unknown && it.select("img, audio, video").isNotEmpty() }?.unwrap() ?: break
                            var run: Element? = null
                            // toList() snapshots the nodes, because before() and appendChild()
                            // move them out of childNodes during the loop.
                            for (node in element.childNodes().toList()) {
                                if (node is TextNode || node is Element && ElementParser(node).getElementType() == ElementType.Unknown) {
                                    // Blank text and empty unknown tags are skipped only before a
                                    // run starts, so no empty p is made. Once inside a run, they
                                    // join it.
                                    if (run == null && (node is TextNode && node.isBlank || node is Element && !node.hasText())) continue
                                    // The new p takes the place of the run's first node, and
                                    // appendChild moves each run node into it in order.
                                    if (run == null) run = Element("p").also { node.before(it) }
                                    run.appendChild(node)
                                } else {
                                    // Any recognised element, such as img or a, ends the run, so
                                    // the next text after it starts a fresh p.
                                    run = null
                                }
                            }
                            // The wrapped p elements hold no media, because unknown tags with
                            // media were unwrapped above. On recursion they therefore take the
                            // plain paragraph branch.
                            parseElements(elementList, element.children())
                        } else {
                            // A plain paragraph joins the previous ParagraphElement only when that
                            // one ends with a <b> tag. For example, <b>Note</b><p>x</p>
                            // gives one ParagraphElement holding both tags' outer HTML. Otherwise
                            // a new ParagraphElement starts.
                            var appended = false
                            if (elementList.size > 0) {
                                val lastItem = elementList[elementList.size - 1]
                                if (lastItem is ParagraphElement) {
                                    if (lastItem.paragraph != null && lastItem.paragraph!!.trimEnd().endsWith("</b>")) {
                                        lastItem.paragraph += element.toString()
                                        appended = true
                                    }
                                }
                            }
                            if (!appended) {
                                // toString() on a jsoup Element gives its outer HTML, so the p tag
                                // itself stays in the stored text.
                                val paragraph = element.toString()
                                elementList.add(ParagraphElement(paragraph))
                            }
                        }
                    }
                    ElementType.B -> {
                        // A bold element always attaches to a preceding ParagraphElement, and
                        // starts one if there is none. This leaves a <b> at the end of that
                        // paragraph, so the next p merges into it too.
                        var appended = false
                        if (elementList.size > 0) {
                            val lastItem = elementList[elementList.size - 1]
                            if (lastItem is ParagraphElement) {
                                // This merges even when the paragraph does not end in </b>. For
                                // <p>a</p><b>x</b><p>y</p>, ignoring jsoup whitespace, p makes
                                // "<p>a</p>", b extends it to "<p>a</p><b>x</b>", and the second p
                                // then matches the </b> check, giving one ParagraphElement.
                                lastItem.paragraph += element.toString()
                                appended = true
                            }
                        }
                        if (!appended) {
                            val paragraph = element.toString()
                            elementList.add(ParagraphElement(paragraph))
                        }
                    }

                    ElementType.Br -> {
                        // A br is dropped when the last item is a BRElement with empty text. Every
                        // BRElement made here is empty, so <br><br><br> gives one item. A br after
                        // any other item starts a new one.
                        var appended = false
                        if (elementList.size > 0) {
                            val lastItem = elementList[elementList.size - 1]
                            if (lastItem is BRElement) {
                                if (TextUtils.isEmpty(lastItem.paragraph)) {
                                    appended = true
                                }
                            }
                        }
                        if (!appended) {
                            elementList.add(BRElement(""))
                        }
                    }

                    ElementType.BlockQuote -> {
                        // text() keeps only the combined text, so links and emphasis inside the
                        // quote are lost.
                        val blockQuoteText = element.text()
                        elementList.add(BlockQuoteElement(blockQuoteText))
                    }

                    ElementType.IFrame -> {
                        // This branch is reached for both iframe and video tags, with the URL
                        // taken from ChildImageExtractor.
                        val iframeUrl = ChildImageExtractor(element).extractChildImage()
                        elementList.add(IFrameElement(iframeUrl))
                    }

                    ElementType.Audio -> {
                        val audioUrl = SrcExtractor(element).extractSrc()
                        elementList.add(AudioElement(audioUrl))
                    }

                    ElementType.Section -> {
                        val sectionChildren = element.children()
                        parseElements(elementList, sectionChildren)
                    }

                    ElementType.Unknown -> {
                        // Unrecognised tags are skipped.
                    }

                    else -> {
                        val elementAsString = element.toString()
                        elementList.add(UnknownElement(elementAsString))
                    }
                }
            }
            // This runs at the end of every call, recursive ones included, each time with the
            // whole shared list so far.
            HtmlUtils.log(elementList.map { element -> element.javaClass.simpleName })
        }

    }

    /**
     * Unmatched or null values from tagName() give Unknown, which parseElements skips.
     */
    fun getElementType(): ElementType {
        val tag = element.tagName()
        return if (tag != null) {
            // Matching is on the exact tag string. Both video and iframe give IFrame, while tags
            // such as span or table give Unknown.
            when (tag) {
                "a" -> ElementType.AnchorLink
                "h1" -> ElementType.Heading1
                "h2" -> ElementType.Heading2
                "h3" -> ElementType.Heading3
                "h4" -> ElementType.Heading4
                "h5" -> ElementType.Heading5
                "h6" -> ElementType.Heading6
                "p" -> ElementType.Paragraph
                "br" -> ElementType.Br
                "b" -> ElementType.B
                "dl" -> ElementType.DescriptionList
                "ul" -> ElementType.UnorderedList
                "ol" -> ElementType.OrderedList
                "div" -> ElementType.Div
                "blockquote" -> ElementType.BlockQuote
                "img" -> ElementType.Image
                "video" -> ElementType.IFrame
                "iframe" -> ElementType.IFrame
                "section" -> ElementType.Section
                "audio" -> ElementType.Audio
                else -> ElementType.Unknown
            }
        } else {
            ElementType.Unknown
        }
    }
}
