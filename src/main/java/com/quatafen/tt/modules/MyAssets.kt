/*
 * Holds a user's point total, income entries, ranking and status, with every field defaulting to
 * empty.
 */
package com.quatafen.tt.modules

data class MyAssets (
        var gold_total: String = "", //我的总积分
        var income_list: List<String> = emptyList(),//liebiao
        var income_ytd: String = "",
        var ranking: String = "", //排名
        var status: String = "",
        var usd: String = ""
){

}
