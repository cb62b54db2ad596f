/*
 * Wraps a status with a nested Lucky record; no field has a default.
 */
package com.quatafen.tt.modules

data class GetLuckyResult(
    var status: String,
    var lucky: Lucky) {
    data class Lucky(
        var pic: String,
        var status: String,
        var l_id: String,
        var msg: String
    )
}
