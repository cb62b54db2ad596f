/*
 * Share data: title, url and picture, all non-null strings.
 */
package com.quatafen.tt.modules

data class ShareInfo (
    var title: String,
    var url: String,
    var pic: String
)
