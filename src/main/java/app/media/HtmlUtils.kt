/*
 * Converts HTML to a Spanned, using compact mode on Android N and later and the one-argument call
 * below that.
 */
package app.media

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlUtils {
    
    fun fromHtml(rawHtml: String): Spanned {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(rawHtml, Html.FROM_HTML_MODE_COMPACT)
        }
        return Html.fromHtml(rawHtml)
    }
    
    // No-op.
    fun log(data: Any) {
    }
    
}
