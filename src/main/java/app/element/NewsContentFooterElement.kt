/*
 * Footer content item wrapping a single mutable string value.
 */
package app.element

data class NewsContentFooterElement(var str: String) : ContentElement()
