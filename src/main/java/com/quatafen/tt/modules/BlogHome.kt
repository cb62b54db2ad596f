/*
 * Holds a blog home page: string flags and ids, a thread list, user and share details, and tag
 * counts.
 */
package com.quatafen.tt.modules

/**
 * Only userInfo lacks a default, so every constructor call must pass it.
 */
data class BlogHome(
    var isFollow:String? = "",
    var isBlack:String? = "",
    var ParkId:String? = "",
    var ParkUidNum:String? = "",
    var ShareId:String? = "",
    var maxtime:String? = "",
    var news_tmp_name:String? = "",
    var status:String? = "",
    var threadlist:ArrayList<ThreadListItem>? = ArrayList(),
    var userInfo: UserInfo?,
    var user_country:String? = "",
    var shareInfo: ShareInfo? = null,
    var tag: ArrayList<Tag>? = ArrayList()
){
    data class Tag(
        var tag:String? = "",
        var cnt:String? = ""
    )
}
