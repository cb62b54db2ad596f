/*
 * Holds one user's profile as mutable nullable fields, with counts and flags kept as strings that
 * default to empty and relationship lists holding FollowDB entries.
 */
package com.quatafen.tt.modules

/**
 * The three lists, keyUser and diybbs have no defaults, so every constructor call must pass them,
 * even as null.
 */
data class UserInfo(
        var views: String? = "",
        var black: ArrayList<FollowDB>?,
        var blacks: String? = "",
        var buyimsg: String? = "",
        var email: String? = "",
        var fans: String? = "",
        var fanlist: ArrayList<FollowDB>?,
        var follow: ArrayList<FollowDB>?,
        var follows: String? = "",
        var grade: String? = "",
        var keyUser: KeyUser?,
        var sex: String? = "",
        var status: String? = "",
        var uid: String? = "",
        var username: String? = "",
        var isVip: String? = "",
        var newfans: String? = "",
        var likes: String? = "",
        var replies: String? = "",
        var diybbs: DiyBBS?
) {
    /**
     * All fields default to empty strings, so KeyUser() and DiyBBS() can be built with no
     * arguments.
     */
    data class KeyUser (
            var uid: String? = "",
            var username: String? = ""
    )
    data class DiyBBS (
            var bbsid: String? = "",
            var bbsname: String? = ""
    )
}
