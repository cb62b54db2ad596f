/*
 * Response with a status and a User list that defaults to empty.
 */
package com.quatafen.tt.modules

data class ShareUserResult (
    var status:String? = "",
    var user:ArrayList<User>? = ArrayList<User>()
)
