/*
 * Holds the status, action and url from parsing a URL, each defaulting to empty.
 */
package com.quatafen.tt.modules

data class ParseUrlResult (
    var status: String = "",
    var action: String = "",
    var url: String = ""
){

}
