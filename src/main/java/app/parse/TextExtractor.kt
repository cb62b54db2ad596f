/*
 * Returns the combined, whitespace-normalised text of an element and all its descendants.
 */
package app.parse

import org.jsoup.nodes.Element

class TextExtractor(private val element: Element) : ElementExtractor<String>(element) {

    fun extractText(): String {
        return element.text()
    }

}
