/*
 * Shows replies as a plain list: a ReplyAdapter2 with an empty thread id, no dislike area and no
 * observer, whose vote, floor and reply controls are hidden on each bind.
 */
package app.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.quatafen.tt.modules.ReplyItem
import app.listener.ItemClickListener
import java.util.Observer

class SimpleReplyAdapter(context: Activity, bbsId: Int, clickListener: ItemClickListener) :
    ReplyAdapter2(context, "", false, null as Observer?) {

    override fun bindVoteAndFloor(holder: ReplyAdapter2.ReplyViewHolder?, item: ReplyItem?) {
        if (holder == null || item == null) return
        holder.caiImage?.let { it.visibility = View.GONE }
        holder.caiCountView.visibility = View.GONE
        holder.zanImage.visibility = View.GONE
        holder.zanCountView.visibility = View.GONE
        holder.floorView.visibility = View.GONE
        holder.replyLayout.visibility = View.GONE
    }

    /**
     * Sets up_floor to "1" when a parent username exists, so bindContent, which runs after this
     * hook, shows the quoted parent reply.
     */
    override fun bindUpFloor(holder: ReplyAdapter2.ReplyViewHolder?, item: ReplyItem?) {
        if (holder == null || item == null) return
        if (!TextUtils.isEmpty(item.up_username)) {
            item.up_floor = "1"
        }
    }
}
