/*
 * Groups one user's blocked, fan and followed lists of FollowDB entries with identifiers and a
 * KeyUser.
 */
package com.quatafen.tt.modules

import java.io.Serializable

/**
 * Every property has a default, so an instance can be built with no arguments.
 */
data class MyFrends(
    var ParkId:String = "",
    var ParkUidNum:String = "",
    var ShareId:String = "",
    var black:ArrayList<FollowDB> = ArrayList(),
    var fans:ArrayList<FollowDB> = ArrayList(),
    var follow:ArrayList<FollowDB> = ArrayList(),
    var keyUser: KeyUser = KeyUser(),
  var news_tmp_name:String = "",
    var status:String = "",
    var uid:String = "",
    var user_country:String = "",
    var inblack:String = "",
    ):Serializable {
    internal val serialVersionUID = -1L
}
