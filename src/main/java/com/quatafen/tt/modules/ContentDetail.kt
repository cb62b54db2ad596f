/*
 * Holds the detail of a forum post as mutable data classes, with every field nullable and
 * defaulted to an empty string, empty list, null or a fresh View, so either class can be
 * constructed with no arguments. The outer class carries page-level flags, links and share data,
 * while the nested View carries the post body, replies and similar threads.
 */
package com.quatafen.tt.modules

import app.util.AppUtils
import java.io.Serializable

/* === ContentDetail (内容详情 - 论坛帖子详情) === */
data class ContentDetail(
    var ParkId: String? = "",
    var ParkUidNum: String? = "",
    var ShareId: String? = "",
    var bbsid: String? = "",
    var show_style: String? = "",
    var showType: String? = "",
    var nextStart: String? = "",
    var linkInfo: LinkInfo? = null,
    var news_tmp_name: String? = "",
    var simBBS: ArrayList<UserInfo.DiyBBS>? = null,
    var shareInfo: ShareInfo? = null,
    var showdel: String? = "",
    var showAd: String? = "",
    var status: String? = "",
    var user_country: String? = "",
    var redirect: String? = "",
    var view: View? = View()
) {
    /**
     * Because View is Serializable, Java serialization of it also writes the replyAry and
     * similarly elements, so ReplyItem and ThreadListItem must be serializable at runtime as well.
     */
    data class View(
        var authorid: String? = "",
        var bbsid: String? = "",
        var content: String? = "",
        var dateline: String? = "",
        var dbname: String? = "",
        var favo: String? = "",
        var isFollow: String? = "",
        var likes: String? = "",
        var replies: String? = "",
        var replyAry: ArrayList<ReplyItem>? = arrayListOf(),
        var similarly: ArrayList<ThreadListItem>? = arrayListOf(),
        var sitename: String? = "",
        var src: String? = "",
        var srcFace: String? = "",
        var tid: String? = "",
        var title: String? = "",
        var type: String? = "",
        var isOwner: String? = "",
        var selfUrl: String? = "",
        var isManager: String? = "",
        var bzUrl: String? = "",
        var showViews: String? = "",
        var user_sex: String? = "",
        var types: List<String>? = listOf()
    ) : Serializable {
        /**
         * The reply count is kept as a possibly null string, so this hands it to
         * AppUtils.parseIntOrZero to get an Int for callers.
         */
        fun getRepliesInt(): Int = AppUtils.parseIntOrZero(replies)
    }
}
