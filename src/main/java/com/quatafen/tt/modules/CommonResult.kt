/*
 * Same fields as CommonParkUidResult; the two nullable fields default to empty strings.
 */
package com.quatafen.tt.modules

data class CommonResult(
    var status: String,
    var msg: String,
    var ParkUidNum: String? = "",
    var news_tmp_name: String? = ""
)
