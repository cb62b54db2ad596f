/*
 * Level-four heading holding text that TextExtractor takes from an h4.
 */
package app.element

data class Heading4Element(val text: String) : ContentElement()
