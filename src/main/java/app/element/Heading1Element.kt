/*
 * Level-one heading holding text that TextExtractor takes from an h1.
 */
package app.element

data class Heading1Element(val text: String) : ContentElement()
