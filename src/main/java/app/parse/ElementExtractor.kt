/*
 * Base class for the jsoup element extractors, which checks the element with require at
 * construction.
 */
package app.parse

import org.jsoup.nodes.Element

/**
 * 父类：负责封装 Element 对象并处理公共逻辑
 */
abstract class ElementExtractor<T>(private val element: Element) {

    init {
        require(element != null) { "Element can not be null" }
    }

}
