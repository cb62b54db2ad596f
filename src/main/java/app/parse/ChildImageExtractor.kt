/*
 * Returns the resolved abs:src of the element's first child element when it has children,
 * otherwise of the element itself.
 */
package app.parse

import org.jsoup.nodes.Element

class ChildImageExtractor(private val element: Element) : ElementExtractor<String>(element) {

    fun extractChildImage(): String {
        return if (element.children().size > 0) {
            element.child(0).attr("abs:src")
        } else {
            element.attr("abs:src")
        }
    }

}
