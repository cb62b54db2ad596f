package app.parse

import org.jsoup.nodes.Element

class DefinitionExtractor(private val element: Element) : ElementExtractor<List<Pair<String, String>>>(element) {

    /**
     * Pairs each dt with the first dd after it, so terms that share one description each get it.
     */
    fun extractDefinitions(): List<Pair<String, String>> {
        val list = mutableListOf<Pair<String, String>>()

        val dtElements = element.select("dt")
        val ddElements = element.select("dd")

        dtElements.forEach { dt ->
            val term = dt.text()
            val description = ddElements.firstOrNull { it.elementSiblingIndex() > dt.elementSiblingIndex() && it.parent() == dt.parent() }?.text() ?: ""
            list.add(term to description)
        }

        return list
    }

}
