/*
 * Level-five heading holding text that TextExtractor takes from an h5.
 */
package app.element

data class Heading5Element(val text: String) : ContentElement()
