/*
 * Sealed base of every content item that ElementParser appends.
 */
package app.element

sealed class ContentElement
