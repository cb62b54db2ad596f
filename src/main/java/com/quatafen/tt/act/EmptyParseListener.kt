package com.quatafen.tt.act

import html.HtmlRenderer
import org.jsoup.nodes.Document

/**
 * Render listener with empty callbacks, for renders that need no start or completion handling.
 */
internal class EmptyParseListener : HtmlRenderer.RenderListener {
    override fun onStart() {
    }

    override fun onComplete(document: Document?) {
    }
}
