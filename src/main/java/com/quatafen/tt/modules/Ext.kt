/*
 * Holds four mutable strings, each defaulting to empty when omitted.
 */
package com.quatafen.tt.modules

data class Ext(
    var action: String = "",
    var cid: String = "",
    var uprid: String = "",
    var bbsid: String = ""
    )
