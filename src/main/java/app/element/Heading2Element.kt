/*
 * Level-two heading holding text that TextExtractor takes from an h2.
 */
package app.element

data class Heading2Element(val text: String) : ContentElement()
