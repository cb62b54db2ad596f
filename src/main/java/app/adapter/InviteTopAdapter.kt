/*
 * Shows a ranking of invite entries with an avatar, the username and the income followed by a
 * localized gold suffix. The constructor builds the Glide request options and the suffix once, and
 * bindItem reuses them for each row. Avatars are loaded by uid through GlideUtils. Row taps go to
 * the listener passed in.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.PostAct
import com.quatafen.tt.modules.InviteTopResult

import java.util.ArrayList

import app.listener.ItemClickListener
import app.net.LiteNet
import app.util.GlideUtils

class InviteTopAdapter(context: Activity, click: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: ArrayList<InviteTopResult.Item>? = ArrayList()
    private var activity: Activity? = null
    /**
     * Built once in init as a space plus the R.string.gold text. For example, income "120" shows
     * as "120", then a space, then that text.
     */
    private var goldSuffix: String
    /**
     * Caches decoded resources on disk and shows img_s both while loading and on failure.
     */
    private val requestOptions: RequestOptions
    protected var clickListener: ItemClickListener
        private set

    inner class InviteTopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var imageFace: ImageView
        /**
         * Nullable so that a layout without these views still binds. bindItem writes to them
         * through safe calls.
         */
        val textViewUsername: TextView?
        val textViewGold: TextView?

        fun setItem(item: InviteTopResult.Item?) {}

        /**
         * Reports the holder's current adapter position.
         */
        override fun onClick(v: View) {
            if (clickListener != null) {
                clickListener.onItemClick(v, adapterPosition)
            }
        }

        init {
            imageFace = itemView.findViewById<View>(R.id.imageFace) as ImageView
            textViewUsername = itemView.findViewById<View>(R.id.textViewUsername) as TextView?
            textViewGold = itemView.findViewById<View>(R.id.textViewGold) as TextView?
            itemView.setOnClickListener(this)
        }
    }

    /**
     * A null holder or item skips the row, leaving whatever the recycled view showed before.
     */
    fun bindItem(holder: InviteTopViewHolder?, item: InviteTopResult.Item?) {
        if (holder == null) {
            return
        }
        if (item == null) {
            return
        }
        holder.setItem(item)
        // The avatar is looked up by uid, not by an image URL.
        GlideUtils.loadAvatar(activity, requestOptions, item.uid, holder.imageFace)
        val tn = holder.textViewUsername
        tn?.text = item.username
        val tg = holder.textViewGold
        tg?.text= item!!.income + goldSuffix
    }

    /**
     * Swaps the reference only. Callers must notify the adapter themselves for the rows to change.
     */
    fun setItems(items: ArrayList<InviteTopResult.Item>?) {
        this.items = items
    }

    override fun getItemCount(): Int {
        return if (items == null) {
            0
        } else items!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as InviteTopViewHolder
        // items!! holds here because a null list gives a count of 0.
        val item = items!![position]
        bindItem(h, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.invite_top_list_item, parent, false)
        return InviteTopViewHolder(view)
    }

    init {
        requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.mipmap.img_s)
                .placeholder(R.mipmap.img_s)
        activity = context
        goldSuffix = " " + context.resources.getString(R.string.gold)
        this.clickListener = click
        Uri.parse(LiteNet.getInstance().baseUrl)
    }
}
