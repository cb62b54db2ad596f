/*
 * Line-break item that ElementParser creates with empty text, collapsing consecutive breaks.
 */
package app.element

data class BRElement(val paragraph: String) : ContentElement()
