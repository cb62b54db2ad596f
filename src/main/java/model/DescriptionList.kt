/*
 * Holds one title string and one data string as an immutable data class.
 */
package model

data class DescriptionList(
    val descriptionTitle: String,
    val descriptionData: String
)
