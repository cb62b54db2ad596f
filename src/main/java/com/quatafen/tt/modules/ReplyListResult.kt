/*
 * Gson-mapped reply list response with status, paging token, share info and reply items.
 */
package com.quatafen.tt.modules

import com.google.gson.annotations.SerializedName

/**
 * upreply is filled from either the upreply or the upReply JSON key.
 */
data class ReplyListResult(
    var shareInfo: ShareInfo? = null,
    var status: String? = "",
    var showType: String? = "",
    var nextStart: String? = "",
    var show_style: String? = "",
    var replylist: ArrayList<ReplyItem>?,
    @SerializedName(value = "upreply", alternate = ["upReply"])
    var upreply: UpReply? = null
)
