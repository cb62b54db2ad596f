/*
 * Groups bbsid, bbsname and bbsstyle as nullable strings, each defaulting to empty.
 */
package com.quatafen.tt.modules

data class LinkInfo (
    var bbsid: String? = "",
    var bbsname: String? = "",
    var bbsstyle: String? = ""
)
