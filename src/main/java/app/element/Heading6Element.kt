/*
 * Level-six heading holding text that TextExtractor takes from an h6.
 */
package app.element

data class Heading6Element(val text: String) : ContentElement()
