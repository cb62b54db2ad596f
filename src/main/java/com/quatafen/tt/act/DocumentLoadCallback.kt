/*
 * RichText callback that ignores both the load start and the loaded document.
 */
package com.quatafen.tt.act

import app.media.RichText
import org.jsoup.nodes.Document

class DocumentLoadCallback internal constructor() : RichText.RichTextCallback {
    override fun onLoadStart() {
    }

    override fun onDocumentLoaded(document: Document?) {
    }
}
