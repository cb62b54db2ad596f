package app.media

/**
 * Text size of rich-text rows in sp, set from the font settings screen (16, 18 or 21); 18 matches
 * the stored default font setting.
 */
object Dimens {
    @JvmStatic
    var textSize: Float = 18.0f
}
