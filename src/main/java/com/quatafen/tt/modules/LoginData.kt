/*
 * Carries login reply fields as nullable strings, each defaulting to empty, so an instance can be
 * built with no arguments.
 */
package com.quatafen.tt.modules

import com.google.gson.annotations.SerializedName

data class LoginData (
    var ParkId: String? = "",
    var ParkUidNum: String? = "",
    var ShareId: String? = "",
    var news_tmp_name: String? = "",
    var status: String? = "",
    var user_country: String? = "",
    /** read from "msg" or, failing that, "message" **/
    @SerializedName("msg", alternate = arrayOf("message"))
    var msg: String? = "")
