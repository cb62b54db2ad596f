/*
 * Content element that holds an unordered list as one string paired with a list of strings.
 */
package app.element

data class UnOrderListElement(
    val list: Pair<String, List<String>>
) : ContentElement()
