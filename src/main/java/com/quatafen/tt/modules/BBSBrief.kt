package com.quatafen.tt.modules

/**
 * Groups info, share info, follow flag and status with an optional list of ExtItem entries
 * carrying logo, title and content.
 */
data class BBSBrief(
    val info: Info?,
    val shareInfo: ShareInfo?,
    var ext: ArrayList<ExtItem>? = null,
    var isFollow: String?,
    val status: String?
) {
    data class ExtItem(
        val logo: String?,
        val title: String?,
        val content: String?
    )
}
