/*
 * Binds a list of chat message entries into RecyclerView rows, each showing an avatar, a user
 * name, the message text and a slash-formatted date. The list is swapped wholesale by setMessages,
 * which does not notify the adapter, so the caller has to trigger a refresh for rows to change.
 * Taps on a row or on its content text both reach the ItemClickListener with the row's adapter
 * position, and getMessage maps that position back to a message.
 */
package app.adapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.PostAct
import com.quatafen.tt.modules.ChatListResult
import app.util.AppUtils
import app.util.DateFormats
import app.util.GlideUtils

class MsgListAdapter(private val context: Activity, private val clickListener: ItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var messages: ArrayList<ChatListResult.Msglist?>? = ArrayList<ChatListResult.Msglist?>()
    private val requestOptions: RequestOptions

    /**
     * Builds the Glide options shared by every avatar load: resource-level disk caching, with
     * img_s shown while loading and on error.
     */
    init {
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.mipmap.img_s)
            .placeholder(R.mipmap.img_s)
        requestOptions = options
        val goldString = " " + context.resources.getString(R.string.gold)
        val feedImage =
            Uri.parse(PostAct.addTag)
    }

    fun getMessage(position: Int): ChatListResult.Msglist? {
        // itemCount is 0 when messages is null, so the range check also covers a missing list;
        // with 3 messages, position 3 or -1 returns null.
        return if (messages != null && position >= 0 && position < itemCount)
            messages!![position]
        else
            null
    }

    protected fun getClickListener(): ItemClickListener? {
        return clickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates MsgViewHolder; entries must be
        // non-null, since the !! throws before bindItem's own null guard is reached.
        bindItem(holder as MsgViewHolder?, messages!![position]!!)
    }

    fun bindItem(holder: MsgViewHolder?, msg: ChatListResult.Msglist?) {
        if (holder == null || msg == null) return
        holder.bind(msg)
        // The avatar is requested by the message's to_uid through GlideUtils, using the shared
        // options.
        GlideUtils.loadAvatar(context, requestOptions, msg.to_uid, holder.imageFace);
        holder.userName?.setText(msg.tousername)
        holder.content?.setText(msg.content)
        holder.dateTime?.setText(DateFormats.formatDateSlash(AppUtils.parseIntOrZero(msg.dateline)))
    }

    fun setMessages(messages: ArrayList<ChatListResult.Msglist?>?) {
        this.messages = messages
    }

    override fun getItemCount(): Int {
        return if (messages == null) 0 else messages!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.msg_list_item, parent, false)
        return MsgViewHolder(v)
    }

    /**
     * The text views are nullable, so a row layout without one of them just skips that field
     * during binding.
     */
    inner class MsgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val imageFace: ImageView
        private val buttonMore: TextView?
        val userName: TextView?
        val content: TextView?
        val dateTime: TextView?

        init {
            imageFace = itemView.findViewById(R.id.imageFace)
            buttonMore = itemView.findViewById<TextView?>(R.id.button)
            userName = itemView.findViewById<TextView?>(R.id.textElementName)
            content = itemView.findViewById<TextView?>(R.id.textRichElementId)
            dateTime = itemView.findViewById<TextView>(R.id.textViewTime)
            itemView.setOnClickListener(this)
            // The content text gets its own listener so taps on it still reach the
            // ItemClickListener; it passes itemView, so the callback sees the same view as for a
            // row tap.
            content?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (getClickListener() != null) getClickListener()!!
                        .onItemClick(itemView, adapterPosition)
                }
            })
        }

        /**
         * adapterPosition can be NO_POSITION (-1) while a row is being removed; getMessage then
         * returns null for it.
         */
        override fun onClick(v: View) {
            if (getClickListener() != null) getClickListener()!!
                .onItemClick(v, adapterPosition)
        }

        fun bind(msg: ChatListResult.Msglist) {
        }

    }
}
