package com.quatafen.tt.modules

/**
 * Holds a required status and message plus two optional strings that default to empty.
 */
data class AppOnlineResult(
    var status: String,
    var msg: String,
    var ParkUidNum: String?="",
    var news_tmp_name: String? = ""
)
