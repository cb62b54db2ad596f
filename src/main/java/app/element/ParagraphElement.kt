/*
 * Paragraph HTML, kept as a var so ElementParser can append following b and p tags.
 */
package app.element

data class ParagraphElement(var paragraph: String) : ContentElement()
