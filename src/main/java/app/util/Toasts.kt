/*
 * Static helpers show short or long toasts from a string resource or plain text. Each helper
 * returns silently on a null context, a resource id of 0 or null or empty text. show simply
 * forwards to showShortRes.
 */
package app.util

import android.content.Context
import android.widget.Toast

class Toasts {
    companion object {
        fun showLongRes(context: Context?, stringRes: Int) {
            // Android never assigns 0 as a resource id, so 0 is treated as no message.
            if (context == null || stringRes == 0) {
                return
            }
            Toast.makeText(context, stringRes, Toast.LENGTH_LONG).show()
        }

        fun showShortRes(context: Context?, stringRes: Int) {
            if (context == null || stringRes == 0) {
                return
            }
            Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show()
        }

        /** A short toast of a string resource. */
        fun show(context: Context?, stringRes: Int) {
            showShortRes(context, stringRes)
        }

        fun showShortText(context: Context?, text: String?) {
            // Both null and "" are skipped, so callers can pass optional text without checking it.
            if (context == null || text == "" || text == null) {
                return
            }
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }

        fun showLongText(context: Context?, text: String?) {
            if (context == null || text == "" || text == null) {
                return
            }
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }
}
