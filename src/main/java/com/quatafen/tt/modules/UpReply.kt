/*
 * Holds one reply record as nullable String fields, each defaulting to an empty string so an
 * instance can be built with no arguments. Numeric-looking values such as up_size stay strings and
 * are converted only when asked for.
 */
package com.quatafen.tt.modules

import app.util.AppUtils

data class UpReply(var content: String? = "",
                   var dateline: String? = "",
                   var dbname: String? = "",
                   var del_status: String? = "",
                   var floor: String? = "",
                   var likes: String? = "",
                   var dislike: String? = "",
                   var r_content: String? = "",
                   var replies: String? = "",
                   var rid: String? = "",
                   var subject: String? = "",
                   var tid: String? = "",
                   var title: String? = "",
                   var uid: String? = "",
                   var up_content: String? = "",
                   var up_username: String? = "",
                   var up_size: String? = "",
                   var uprid: String? = "",
                   var rootrid: String? = "",
                   var uptid: String? = "",
                   var username: String? = "",
                   var views: String? = "",
                   var bbsid: String? = "") {

    /**
     * Hands up_size to AppUtils.parseIntOrZero, so callers get an Int without parsing the nullable
     * string field themselves.
     */
    fun getUpSizeInt(): Int {
        return AppUtils.parseIntOrZero(up_size)
    }
}
