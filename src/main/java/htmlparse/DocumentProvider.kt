/*
 * Supplies a parsed jsoup Document on demand through a single get method.
 */
package htmlparse

import org.jsoup.nodes.Document

// 定义接口
interface DocumentProvider {
    fun get(): Document
}
