package app.parse

import org.jsoup.nodes.Element

class DefinitionExtractor(private val element: Element) : ElementExtractor<List<Pair<String, String>>>(element) {

    /**
     * Pairs dt and dd by position, so there must be at least as many dd as dt.
     */
    fun extractDefinitions(): List<Pair<String, String>> {
        val list = mutableListOf<Pair<String, String>>()

        val dtElements = element.select("dt")
        val ddElements = element.select("dd")

        dtElements.forEachIndexed { index, dt ->
            val term = dt.text()
            val description = ddElements[index].text()
            list.add(term to description)
        }

        return list
    }

}
