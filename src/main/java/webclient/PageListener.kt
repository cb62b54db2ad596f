package webclient

/**
 * Told by BrowserWebViewClient when a page has finished loading.
 */
interface PageListener {
    fun onPageLoaded()
}
