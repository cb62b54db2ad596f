package model

/**
 * 表示 HTML 中一个锚点链接
 * @param displayText 显示给用户的文字
 * @param anchorUrl   链接地址
 */
data class AnchorLink(
    val displayText: String,
    var anchorUrl: String
)
