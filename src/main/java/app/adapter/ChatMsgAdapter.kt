/*
 * Shows chat messages in a RecyclerView and lets the user delete or recall each one.
 * onBindViewHolder stores the row position and message in the holder. bindMessage then fills in
 * the text, the time and the dot icon, and decides whether the action button offers recall or
 * delete. The holder's delete button opens a confirm dialog that calls deleteMessage through the
 * app API and then removes the stored position from the shared list. A recall request also passes
 * an observer that toasts the server status, and row taps go to the ItemClickListener given to the
 * constructor.
 */
package app.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.act.PostAct
import com.quatafen.tt.modules.ChatListResult
import com.quatafen.tt.modules.CommonResult

import java.util.ArrayList
import java.util.Observer

import app.listener.ItemClickListener
import app.util.AppUtils
import app.util.DateFormats
import app.util.Toasts
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import app.net.LiteNet
import app.observe.BaseObserver

class ChatMsgAdapter(context: Activity, click: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows come from this list, and a null list yields zero rows. The delete dialog removes
     * entries from it in place.
     */
    private var messages: ArrayList<ChatListResult.Msglist>? = ArrayList()
    private var activity: Activity? = null
    protected var clickListener: ItemClickListener
        private set

    inner class ChatMsgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Set in onBindViewHolder. The delete dialog removes the list entry at this index, so it
         * must match the bound row.
         */
        private var itemPosition = 0
        private var message: ChatListResult.Msglist? = null
        /**
         * Set by bindMessage. It is true only for the user's own message with a recent dateline,
         * which turns the button into recall.
         */
        private var callbackAllowed = false
        lateinit var imageViewDot: ImageView
        val textViewContent: TextView?
        val textViewTime: TextView?
        val textViewDelete: TextView
        fun getItemPosition(): Int {
            return itemPosition
        }

        fun setItemPosition(position: Int) {
            this.itemPosition = position
        }

        fun getMessage(): ChatListResult.Msglist? {
            return message
        }

        fun setMessage(message: ChatListResult.Msglist?) {
            this.message = message
        }

        fun isCallbackAllowed(): Boolean {
            return callbackAllowed
        }

        fun setCallbackAllowed(callbackAllowed: Boolean) {
            this.callbackAllowed = callbackAllowed
        }

        /**
         * Passes the holder's current adapter position to the listener, not the stored
         * itemPosition.
         */
        override fun onClick(v: View) {
            if (clickListener != null) {
                clickListener.onItemClick(v, adapterPosition)
            }
        }

        init {
            imageViewDot = itemView.findViewById<View>(R.id.imageViewDot) as ImageView
            textViewContent = itemView.findViewById<View>(R.id.textViewContent) as TextView?
            textViewTime = itemView.findViewById<View>(R.id.textViewTime) as TextView?
            textViewDelete = itemView.findViewById<View>(R.id.textViewDelete) as TextView
            // Reports the result of a recall request.
            val observer = Observer { observable, arg ->
                val observe = observable as BaseObserver<*>
                // Only state 1 is handled, and other states give no feedback.
                when (observe.getState()) {
                    1 -> {
                        // Feedback is shown only when the request carried recall "1", which the
                        // delete dialog sends only for a recall.
                        val msg = observe.params!!["recall"] as String?
                        val r = observe.result as CommonResult?
                        var r_ok = false
                        if ("1".equals(msg)) {
                            if (r != null) {
                                // Status "2200" shows recall_ok and "5001" shows recall_timeout.
                                // Either one marks the result as known.
                                if ("2200".equals(r.status)) {
                                    Toasts.showShortRes(activity, R.string.recall_ok)
                                    r_ok = true
                                } else if ("5001".equals(r.status)) {
                                    Toasts.showShortRes(activity, R.string.recall_timeout)
                                    r_ok = true
                                }
                            }
                            // A null result or any other status shows the raw status text, for
                            // example " status:null" when no result arrived.
                            if (!r_ok) {
                                Toasts.showShortText(activity, " status:" + if (r != null) r.status else null)
                            }
                        }
                    }
                }
            }
            textViewDelete.setOnClickListener {
                // The dialog asks about recall or deletion, matching the label that bindMessage
                // set on this button.
                val i = if (isCallbackAllowed()) R.string.is_callback else R.string.delete_collect
                AlertDialog.Builder(activity)
                        .setMessage(i)
                        .setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // The API call is skipped when the message or its mid is missing,
                                // but the row is still removed below.
                                if (getMessage() != null) {
                                    if (!TextUtils.isEmpty(getMessage()!!.mid)) {
                                        // Own messages that may still be recalled send recall "1"
                                        // with the observer. Older own messages and other users'
                                        // messages send an empty flag with no observer, so no
                                        // toast follows.
                                        if (AppUtils.parseIntOrZero(getMessage()!!.isself) > 0) {
                                            if (isCallbackAllowed()) {
                                                MyApp.getInstance().api.deleteMessage(getMessage()!!.mid, "1", observer)
                                            } else {
                                                MyApp.getInstance().api.deleteMessage(getMessage()!!.mid, "", null)
                                            }
                                        } else {
                                            MyApp.getInstance().api.deleteMessage(getMessage()!!.mid, "", null)
                                        }
                                    }
                                }
                                if (messages != null) {
                                    // Removes the entry by the position saved at bind time, then
                                    // redraws the whole list.
                                    messages!!.removeAt(getItemPosition())
                                }
                                notifyDataSetChanged()
                            }
                        })
                        .setNegativeButton(R.string.cancel) { _, _ -> }
                        .create()
                        .show()
            }
            // Taps on the row itself go to onClick, while the delete button keeps its own
            // listener.
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Does nothing when either argument is null. The TextViews may be absent from the layout, so
     * each one is checked separately.
     */
    fun bindMessage(holder: ChatMsgViewHolder?, msg: ChatListResult.Msglist?) {
        if (holder == null || msg == null) {
            return
        }
        holder.setMessage(msg)
        if (holder.textViewContent != null) {
            holder.textViewContent.text = msg.content
        }
        if (holder.textViewContent != null) {
            // LinkMovementMethod makes links in the content clickable.
            holder.textViewContent.movementMethod = LinkMovementMethod.getInstance()
        }
        // The dateline is parsed as an int, giving 0 when it cannot be parsed. The same value
        // drives both the shown time and the recent check.
        val dl = AppUtils.parseIntOrZero(msg.dateline)
        if (holder.textViewTime != null) {
            holder.textViewTime.text = DateFormats.formatDateTimeSlash(dl)
        }


        // An isself value above 0 marks the user's own message. For example, isself "1" with a
        // recent dateline gets icon_sx_w, the callback label and recall allowed, while isself "0"
        // gets icon_sx_t and plain delete.
        if (AppUtils.parseIntOrZero(msg.isself) > 0) {
            holder.imageViewDot.setImageResource(R.mipmap.icon_sx_w)
            if (DateFormats.isRecent(dl)) {
                holder.setCallbackAllowed(true)
                holder.textViewDelete.setText(R.string.callback)
            } else {
                holder.setCallbackAllowed(false)
                holder.textViewDelete.setText(R.string.delete)
            }
        } else {
            holder.imageViewDot.setImageResource(R.mipmap.icon_sx_t)
            holder.setCallbackAllowed(false)
            holder.textViewDelete.setText(R.string.delete)
        }
    }

    /**
     * Replaces the list reference without calling notify, so the rows refresh only on a later
     * notify.
     */
    fun setMessages(messages: ArrayList<ChatListResult.Msglist>?) {
        this.messages = messages
    }

    override fun getItemCount(): Int {
        return if (messages == null) {
            0
        } else messages!!.size
    }

    /**
     * The holder keeps the position and message so that the delete dialog acts on this row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as ChatMsgViewHolder
        val message = messages!![position]
        h.setItemPosition(position)
        h.setMessage(message)
        bindMessage(h, message)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.msg_detail_list_item, parent, false)
        return ChatMsgViewHolder(view)
    }

    fun getActivity(): Activity? {
        return activity
    }

    fun getMessages(): ArrayList<ChatListResult.Msglist>? {
        return messages
    }

    init {
        val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.mipmap.img_s)
                .placeholder(R.mipmap.img_s)
        // The activity is the context for the dialogs and toasts, and the listener receives row
        // taps.
        activity = context
        val goldSuffix = StringBuilder()
                .append(" ")
                .append(context.resources.getString(R.string.gold))
        this.clickListener = click
        Uri.parse(LiteNet.getInstance().baseUrl)
    }
}
