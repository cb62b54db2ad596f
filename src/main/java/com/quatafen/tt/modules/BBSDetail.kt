package com.quatafen.tt.modules

/**
 * Holds identifiers, status, country and a thread list. Every field except linkInfo has a default,
 * so linkInfo must always be passed.
 */
data class BBSDetail(
    var ParkId: String? = "",
    var ShareId: String? = "",
    var news_tmp_name: String? = "",
    var status: String? = "",
    var threadlist: ArrayList<ThreadListItem>? = ArrayList(),
    var linkInfo: LinkInfo?,
    var user_country: String? = ""
)
