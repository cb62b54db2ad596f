/*
 * Passes a reply item with its context, title, content, list position and fast-reply flag to one
 * handler.
 */
package callback

import android.content.Context
import com.quatafen.tt.modules.ReplyItem

interface ReplyActionListener {
    fun onReplyAction(item: ReplyItem, context: Context, title: String, content: String, position: Int, isFastReply: Boolean)
}
