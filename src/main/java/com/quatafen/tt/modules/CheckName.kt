/*
 * Wraps a single nullable status string that defaults to empty.
 */
package com.quatafen.tt.modules

data class CheckName(
    var status:String? = ""
)
