/*
 * Search response carrying user info, a thread list and a string total, plus a helper that turns
 * the total into an integer.
 */
package com.quatafen.tt.modules

import app.util.AppUtils

data class SearchResult(var ParkId:String?="",
                        var ParkUidNum:String?="",
                        var ShareId:String?="",
                        var news_tmp_name:String?="",
                        var status:String?="",
                        var userinfo:UserInfo?,
                        var threadlist: ArrayList<ThreadListItem>? = ArrayList(),
                        var total:String?  = "",
                        var user_country:String? = ""
                        ) {

    /**
     * Hands the raw total string to AppUtils.parseIntOrZero so that callers receive an Int.
     */
    fun getTotalInt (): Int {
        return AppUtils.parseIntOrZero(total)
    }
}
