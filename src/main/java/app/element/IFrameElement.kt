/*
 * Embedded frame item that ElementParser builds for iframe and video tags.
 */
package app.element

data class IFrameElement(val url: String) : ContentElement()
