/*
 * Holds a status string and a list of title/content entries, all defaulting to empty.
 */
package com.quatafen.tt.modules

/**
 * Here Info resolves to the nested class below, not the top-level Info.
 */
data class GoldistrResult constructor(var info: ArrayList<Info>? = arrayListOf(),
                            var status: String? = ""
) {
    data class Info(var content: String? = "",
        var title: String? = ""
    )
}
