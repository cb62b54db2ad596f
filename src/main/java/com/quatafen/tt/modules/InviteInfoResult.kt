/*
 * Holds a list of per-user income entries plus total, rank and status, each nullable with empty
 * defaults.
 */
package com.quatafen.tt.modules

import java.util.ArrayList

data class InviteInfoResult(
    var list: ArrayList<Item>? = ArrayList(),
    var total: String? = "",
    var rank: String? = "",
    var status: String? = "",
) {
    data class Item(
        var income: String? = "",
        var uid: String? = "",
        var username: String? = "",
    )
}
