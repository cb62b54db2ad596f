/*
 * Assembles and shows one parsed article: the builder stores its parts through chained setters,
 * and build runs the whole load on the calling thread. build tells the callback it started and
 * takes the document from the provider. It then puts header, body elements and footer into one
 * list in that order, hands it to the adapter and attaches the adapter to the recycler view. Last,
 * it tells the callback the document loaded.
 */
package app.media

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.element.ContentElement
import app.element.ElementParser
import app.element.NewsContentFooterElement
import app.element.NewsContentHeaderElement
import app.html.RichTextHandler
import htmlparse.DocumentProvider
import org.jsoup.nodes.Document

/**
 * Entry point of the rich-text pipeline: the builder parses the document's body into content
 * elements and shows them in the RecyclerView through the handler.
 */
class RichText {

    interface RichTextCallback {
        fun onLoadStart()

        fun onDocumentLoaded(document: Document?)
    }

    class RichTextBuilder(private val context: Context) {
        private var documentProvider: DocumentProvider? = null
        private var adapter: RichTextHandler? = null
        private var recyclerView: RecyclerView? = null
        private var headerElement: NewsContentHeaderElement? = null
        private var footerElement: NewsContentFooterElement? = null
        private var callback: RichTextCallback? = null

        fun setDocumentProvider(documentProvider: DocumentProvider): RichTextBuilder {
            this.documentProvider = documentProvider
            return this
        }

        fun setAdapter(adapter: RichTextHandler?): RichTextBuilder {
            this.adapter = adapter
            return this
        }

        fun setRecyclerView(recyclerView: RecyclerView?): RichTextBuilder {
            this.recyclerView = recyclerView
            return this
        }

        /**
         * The header element goes before the body's elements and the footer element after them;
         * either may be null.
         */
        fun setHeaderFooter(headerElement: NewsContentHeaderElement?, footerElement: NewsContentFooterElement?): RichTextBuilder {
            this.headerElement = headerElement
            this.footerElement = footerElement
            return this
        }

        fun setLoadCallback(callback: RichTextCallback?): RichTextBuilder {
            this.callback = callback
            return this
        }

        fun build() {
            callback?.onLoadStart()
            // Throws NullPointerException when no provider was set, as adapter!! below does
            // without an adapter; onDocumentLoaded is then never called.
            val document = documentProvider!!.get()
            val elements = mutableListOf<ContentElement>()
            headerElement?.let { elements.add(it) }
            ElementParser.parseElements(elements, document.body().children())
            footerElement?.let { elements.add(it) }
            adapter!!.setElements(elements)
            recyclerView?.let {
                // An existing layout manager is kept; a vertical LinearLayoutManager is set only
                // when there is none.
                if (it.layoutManager == null) {
                    it.layoutManager = LinearLayoutManager(context)
                }
                it.adapter = adapter
            }
            // Reached only after the adapter holds the elements, so the rows are already set when
            // the callback runs.
            callback?.onDocumentLoaded(document)
        }
    }
}
