/*
 * Mutable page of gift log records plus nextp, p and status strings; every property has a default,
 * so it can be built with no arguments.
 */
package com.quatafen.tt.modules

data class GiftLogResult constructor(var list: ArrayList<GiftItem>? = arrayListOf(),
                              var nextp: String? = "",
                              var p: String? = "",
                              var status:String? = ""
) {
    /**
     * One log entry; every field defaults to an empty string, and ismy stays a string rather than
     * a boolean.
     */
    data class GiftItem(var dateline: String? = "",
                           var gift_id: String? = "",
                           var gift_name: String? = "",
                          var ismy:String?="",
                           var tousername: String? = "",
                          var uid:String?="",
                           var username: String? = ""
    )
}
