/*
 * Content element that wraps a raw HTML string as it was given.
 */
package app.element

data class UnknownElement(val html: String) : ContentElement()
