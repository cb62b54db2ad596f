/*
 * Splits an element's text into its own direct text and a list with each child element's full
 * text, in document order.
 */
package app.parse

import org.jsoup.nodes.Element

class TextWithChildrenExtractor(private val element: Element) : ElementExtractor<Pair<String, List<String>>>(element) {

    fun extractTextWithChildren(): Pair<String, List<String>> {
        val text = element.ownText()  // 直接文本（不包括子元素）
        val childrenTexts = element.children().map { it.text() }

        return text to childrenTexts  // 返回 Pair<String, List<String>>
    }

}
