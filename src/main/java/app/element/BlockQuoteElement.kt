/*
 * Block quote flattened to plain text by the ElementParser BlockQuote branch.
 */
package app.element

data class BlockQuoteElement(val text: String) : ContentElement()
