/*
 * Returns an element's src attribute as written, without resolving it against the base URI.
 */
package app.parse

import org.jsoup.nodes.Element

class SrcExtractor(private val element: Element) : ElementExtractor<String>(element) {

    fun extractSrc(): String {
        return element.attr("src")
    }

}
