/*
 * Groups status strings with like and dislike lists of BBSItemFollow, each instance getting its
 * own fresh empty ArrayList.
 */
package com.quatafen.tt.modules

data class GetBBSLikeResult(
    var ParkId: String = "",
    var ParkUidNum: String = "",
    var ShareId: String = "",
    var dislike: ArrayList<BBSItemFollow> = ArrayList(),
    var like: ArrayList<BBSItemFollow> = ArrayList(),
    var news_tmp_name: String = "",
    var status: String = "",
    var user_country: String = ""
    )
