/*
 * Level-three heading holding text that TextExtractor takes from an h3.
 */
package app.element

data class Heading3Element(val text: String) : ContentElement()
