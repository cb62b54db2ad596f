/*
 * Returns an element's text and its href attribute as written, as a text-to-href pair; jsoup gives
 * an empty string when href is absent.
 */
package app.parse

import org.jsoup.nodes.Element

class LinkExtractor(private val element: Element) : ElementExtractor<Pair<String, String>>(element) {

    fun extractLink(): Pair<String, String> {
        val anchor = element
        val text = anchor.text()  // 链接文本
        val href = anchor.attr("href")  // 链接的 href 属性
        return text to href  // 返回 Pair<String, String>
    }

}
