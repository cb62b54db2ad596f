/*
 * Holds a list of ranked Item rows plus a status; both default to empty.
 */
package com.quatafen.tt.modules

data class DayTopResult(
    var list: ArrayList<Item>? = arrayListOf(),
    var status: String? = ""
) {
    /**
     * One ranking row, where every field is a nullable string.
     */
    data class Item(
        var info: String? = "",
        var money: String? = "",
        var ranking: String? = "",
        var uid: String? = "",
        var username: String? = ""
    )

}
