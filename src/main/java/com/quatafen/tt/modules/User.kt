/*
 * Holds face, uid and username strings, defaulting to empty, plus an iskey flag.
 */
package com.quatafen.tt.modules

data class User(var face: String? = "",
                var uid: String? = "",
                var username: String? = "",
                var iskey: Boolean = false)
