/*
 * Carries status and msg; ParkUidNum and news_tmp_name default to empty strings.
 */
package com.quatafen.tt.modules

data class CommonParkUidResult(
    var status: String,
    var msg: String,
    var ParkUidNum: String? = "",
    var news_tmp_name: String? = ""
)
