/*
 * Empty RichText load callback: the load-start and document-loaded events are both ignored.
 */
package com.quatafen.tt.act

import app.media.RichText
import org.jsoup.nodes.Document

internal class EmptyParseListener : RichText.RichTextCallback {
    override fun onLoadStart() {
    }

    override fun onDocumentLoaded(document: Document?) {
    }
}
