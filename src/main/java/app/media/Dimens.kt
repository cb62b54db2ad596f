package app.media

import app.util.SessionManager

/**
 * Text size of rich-text rows in sp, set from the font settings screen (16, 18 or 21); it starts
 * from the stored font setting (13, 15 or 19), so the choice holds after the app starts again.
 */
object Dimens {
    @JvmStatic
    var textSize: Float = when (SessionManager.getInstance().getFontSize()) { 13 -> 16.0f; 19 -> 21.0f; else -> 18.0f }
}
