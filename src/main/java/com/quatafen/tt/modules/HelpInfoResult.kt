/*
 * Same shape as GoldistrResult: a status plus title/content entries.
 */
package com.quatafen.tt.modules

/**
 * The qualified HelpInfoResult.Info picks the nested class, not the top-level Info.
 */
data class HelpInfoResult constructor(var info: ArrayList<HelpInfoResult.Info>? = arrayListOf(),
                            var status: String? = ""
) {
    data class Info(var content: String? = "",
        var title: String? = ""
    )
}
