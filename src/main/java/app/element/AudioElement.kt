/*
 * Content item carrying the source URL of one audio clip.
 */
package app.element

data class AudioElement(val audioSourceUrl: String) : ContentElement()
