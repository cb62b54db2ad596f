/*
 * Ordered list item pairing one string with a list of strings.
 */
package app.element

data class OrderListElement(val list: Pair<String, List<String>>) : ContentElement()
