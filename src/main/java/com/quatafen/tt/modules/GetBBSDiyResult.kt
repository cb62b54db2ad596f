/*
 * Three strings default to empty; the title array has no default and must be passed.
 */
package com.quatafen.tt.modules

data class GetBBSDiyResult(
    var status: String = "",
    var account: String = "",
    var info: String = "",
    var title:Array<String>)
