package app.tree

import com.quatafen.tt.modules.ReplyItem
import java.io.Serializable

/**
 * The content of a reply-tree node: the reply and its layer (1 = a root reply).
 */
class TreeDir(val reply: ReplyItem?, val layers: Int) : Serializable
