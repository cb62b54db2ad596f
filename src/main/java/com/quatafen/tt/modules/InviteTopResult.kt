/*
 * Carries two lists of income entries, month_top and last_month_top, plus status; every property
 * defaults to empty.
 */
package com.quatafen.tt.modules

import java.util.ArrayList

data class InviteTopResult(
    var month_top: ArrayList<Item>? = ArrayList(),
    var last_month_top: ArrayList<Item>? = ArrayList(),
    var status: String? = "",
) {
    /**
     * Has the same fields as InviteInfoResult.Item but is a separate type, so the two don't
     * convert automatically.
     */
    data class Item(
        var income: String? = "",
        var uid: String? = "",
        var username: String? = "",
    )
}
