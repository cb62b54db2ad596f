/*
 * Models a response with account, dollar, status and message strings, an optional gift and lists
 * of log and top entries; every field is nullable and defaulted, so all constructor arguments can
 * be omitted.
 */
package com.quatafen.tt.modules

data class KindnessResult (
    var account:String? = "",
    var dollar:String? = "",
    var gift:Gift? = null,
    var loglist:ArrayList<Loglist>? = null,
    var status:String? = "",
    var message:String? = "",
    var text:String? = "",
    var toplist:ArrayList<Toplist>? = null
        ){
    data class Gift (
        var cid:String? = null
    )
    data class Loglist (
        var dateline:String? = "",
        var gift_id:String? = "",
        var gift_name:String? = "",
        var gift_price:String? = null,
        var username:String? = ""
    )
    data class Toplist(
        var gold:String? = "",
        var uid:String? = "",
        var username:String? = ""
    )
}
