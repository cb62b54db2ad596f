/*
 * Pairs a uid with a username; both must be passed, though either may be null.
 */
package com.quatafen.tt.modules

data class Manager(
    val uid: String?,
    val username:String?
)
