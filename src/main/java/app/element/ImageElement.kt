/*
 * Image item whose width and height are mutable and default to -1.
 */
package app.element

data class ImageElement(val imageUrl: String, var width: Int = -1, var height: Int = -1) :
    ContentElement()
