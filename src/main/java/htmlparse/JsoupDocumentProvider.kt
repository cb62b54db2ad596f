/*
 * Parses the stored HTML string with Jsoup.parse on every get call, producing a new Document each
 * time.
 */
package htmlparse

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

// 接口的默认实现（使用Jsoup进行解析）
class JsoupDocumentProvider(private val html: String) : DocumentProvider {
    override fun get(): Document {
        return Jsoup.parse(html)
    }
}
