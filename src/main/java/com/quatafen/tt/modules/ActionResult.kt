/*
 * Holds a status string, p and nextp values, and a nullable list of ReplyItem entries.
 */
package com.quatafen.tt.modules

data class ActionResult(
    var status: String? = "",
    var p: String? = "",
    var nextp: String? = "",
    var list: ArrayList<ReplyItem>?
)
