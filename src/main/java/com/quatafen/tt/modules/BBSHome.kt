/*
 * Holds a board home payload in mutable nullable fields; every field except dialog has a default,
 * so dialog must be passed.
 */
package com.quatafen.tt.modules

data class BBSHome (
        var ParkId: String? = "",
        var ShareId: String? = "",
        var news_tmp_name: String? = "",
        var status: String? = "",
        var threadlist: ArrayList<ThreadListItem>? = ArrayList(),
        var user_country: String? = "",
        var dialog: DialogData?
    )
