/*
 * Content item holding the title and description pairs of one dl.
 */
package app.element

import model.DescriptionList

data class DescriptionListElement(val descriptionList: List<DescriptionList>) : ContentElement()
