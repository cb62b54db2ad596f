/*
 * Content element for a video source URL, with a thumbnail URL that callers may leave out.
 */
package app.element

data class VideoElement(
    val videoSourceUrl: String,
    val videoThumbnailUrl: String = ""
) : ContentElement()
