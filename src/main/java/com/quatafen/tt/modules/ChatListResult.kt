/*
 * Holds a Msglist entry list plus nextp, uid, p and status strings, each nullable.
 */
package com.quatafen.tt.modules

import java.io.Serializable

data class ChatListResult(
    var msglist:ArrayList<Msglist>? = ArrayList(),
    var nextp:String? = "",
    var uid:String? = "",
    var p:String? = "",
    var status:String? = ""
):Serializable{
    /**
     * Msglist must stay Serializable too, or serializing a ChatListResult whose msglist holds
     * entries fails.
     */
    data class Msglist(
        var content:String? = "",
        var dateline:String? = "",
        var mid:String? = "",
        var toface:String? = "",
        var to_uid:String? = "",
        var from_uid:String? = "",
        var isself:String? = "",
        var tousername:String? = ""
    ):Serializable
}
