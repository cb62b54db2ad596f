/*
 * Carries a single nullable status, an empty string when not supplied.
 */
package com.quatafen.tt.modules

data class CreateBBSDiyResult(
    var status: String? = ""
)
