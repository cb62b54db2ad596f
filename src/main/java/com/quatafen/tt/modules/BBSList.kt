/*
 * Has the same fields as BBSHome, but with linkInfo instead of dialog; linkInfo and threadlist
 * have no defaults.
 */
package com.quatafen.tt.modules

data class BBSList (
    var ParkId: String? = "",
    var ShareId: String? = "",
    var linkInfo: LinkInfo?,
    var news_tmp_name: String? = "",
    var status: String? = "",
    var threadlist: ArrayList<ThreadListItem>?,
    var user_country: String? = ""
) {
    /**
     * Style codes are plain strings shared through the companion object.
     */
    companion object {
        val STYLE_NEWS: String = "1"
        val STYLE_GYG: String = "2"
    }
}
