/*
 * Shows a list of reply items, each row inflated from at_me_item with a name line and a content
 * text. onBindViewHolder calls bindPosition, then bindTextSize, then bindItem. The holder keeps
 * the item it was last bound to, and the click listener set once in its init reads that item to
 * open NewsDetailActivity with its cid. setItems swaps the whole list and redraws every row.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.SessionManager
import com.quatafen.tt.R
import com.quatafen.tt.act.NewsDetailActivity
import com.quatafen.tt.modules.ReplyItem

open class ReplyAdapter(val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var replyItems: ArrayList<ReplyItem>? = null
    private var separator: String? = null
    private var textSize: Float

    inner class ReplyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val textViewName: TextView = itemView.findViewById(R.id.textViewName)
        val textViewContent: TextView = itemView.findViewById(R.id.textViewContent)
        var item: ReplyItem? = null

        init {
            itemView.setOnClickListener { v ->
                if (item == null) {
                    // A holder that has never been bound has no item yet, so a tap on it is
                    // ignored.
                    return@setOnClickListener
                }
                NewsDetailActivity.start(activity, item?.cid, null)
            }
        }

        fun bindPosition(position: Int) {
        }
    }

    init {
        replyItems = ArrayList()
        separator = activity.resources?.getString(R.string.to)
        textSize = 18f
    }

    fun bindTextSize(holder: ReplyViewHolder?) {
        if (holder == null) {
            return
        }
        val k = SessionManager.getInstance().fontSize
        // Maps the stored font size to a text size in sp: 13 gives 15, 15 gives 18, 19 gives 21,
        // and any other value, such as 17, falls back to 18.
        textSize = when(k) {
            13 -> 15f
            15 -> 18f
            19 -> 21f
            else -> 18f
        }
        val h = holder
        h.textViewContent.textSize = textSize
    }

    fun getItem(i: Int): ReplyItem? {
        // Any index outside 0 until itemCount returns null instead of throwing, so with 3 items
        // getItem(3) is null.
        return if (replyItems == null || i < 0 ||i >= itemCount) {
            null
        }
        else {
            replyItems!![i]
        }
    }

    fun bindItem(holder: ReplyViewHolder?, item: ReplyItem?) {
        if (holder == null) {
            return
        }
        if (item == null) {
            return
        }
        val h: ReplyViewHolder = holder
        h.item = item
        // The parts are joined with no spaces, so username "a", separator "x", up_username "b" and
        // label "c" give "axbc"; a null separator shows as "null".
        h.textViewName.text = item.username + separator + item.up_username + item.label
        h.textViewContent.text = item.r_content
    }

    fun setItems(items: ArrayList<ReplyItem>?) {
        // Stores the passed list itself. Passing null empties the view, because getItemCount then
        // returns 0.
        replyItems = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (replyItems == null) 0 else replyItems!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Because getItemCount returns 0 for a null list, this line is reached only with a
        // non-null list and an in-range position.
        val item = replyItems!![position]
        (holder as ReplyViewHolder).bindPosition(position)
        bindTextSize(holder)
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.at_me_item, parent, false)
        return ReplyViewHolder(itemView)
    }
}
