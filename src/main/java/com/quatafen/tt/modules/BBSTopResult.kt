/*
 * Holds a status plus last and today lists of Item rows, all defaulting to empty.
 */
package com.quatafen.tt.modules

import com.google.gson.annotations.SerializedName

/**
 * Gson fills today from the JSON key "this", which is a Kotlin keyword.
 */
data class BBSTopResult (
        var last: ArrayList<Item>? = ArrayList(),
        var status: String? = "",
        @SerializedName("this")
        var today: ArrayList<Item>? = ArrayList()
) {
    data class Item (
            var bbsid: String? = "",
            var mmoney: String? = "",
            var score: String? = "",
            var sitename: String? = ""
    )
}
