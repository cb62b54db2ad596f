/*
 * Content item holding one AnchorLink model taken from an a tag.
 */
package app.element

import model.AnchorLink

data class AnchorLinkElement(val anchorUrl: AnchorLink) : ContentElement()
