/*
 * Returns an element's src attribute, replacing it with jsoup's resolved abs:src whenever that is
 * non-empty.
 */
package app.parse

import org.jsoup.nodes.Element

class AbsSrcExtractor(private val element: Element) : ElementExtractor<String>(element) {

    fun extractAbsSrc(): String {
        var src: String = element.attr("src")
        val abs = element.attr("abs:src")
        if (abs.length > 0) {
            src = abs
        }
        return src
    }

}
