/*
 * Lists invite entries, with one row per item showing the username and its income. setItems swaps
 * in a new list and redraws at once. onBindViewHolder casts the holder, runs loadSettings and then
 * bindItem for the item at that position. Row taps are forwarded to clickListener only while it is
 * non-null.
 */
package app.adapter

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R
import com.quatafen.tt.modules.InviteInfoResult

import java.util.ArrayList

import app.listener.ItemClickListener
import app.util.SessionManager

class InviteInfoAdapter(context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A null list yields zero rows.
     */
    private var items: ArrayList<InviteInfoResult.Item>? = ArrayList()
    private var clickListener: ItemClickListener? = null
    private var activity: Activity? = null

    // Reads the font size setting; no size is applied to these rows.
    fun loadSettings(holder: InviteInfoViewHolder?) {
        if (holder == null) {
            return
        }
        val s = SessionManager.getInstance()
        when (s.getFontSize()) {
            13 -> {
            }
            15 -> {
            }
            19 -> {
            }
            else -> {
            }
        }
    }

    protected fun getClickListener(): ItemClickListener? {
        return clickListener
    }

    /**
     * Returns early on a null holder or item. The username and income are written as given, with
     * no suffix added.
     */
    fun bindItem(holder: InviteInfoViewHolder?, item: InviteInfoResult.Item?) {
        if (holder == null) {
            return
        }
        if (item == null) {
            return
        }
        holder.setItem(item)
        holder.textViewName.text = item.username
        holder.textViewGold.text = item.income
    }

    /**
     * Also calls notifyDataSetChanged, so callers need no separate refresh.
     */
    fun setItems(items: ArrayList<InviteInfoResult.Item>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (items == null) {
            0
        } else items!!.size
    }

    /**
     * The cast relies on every holder coming from onCreateViewHolder below.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as InviteInfoViewHolder
        // items!! holds here because getItemCount returns 0 for a null list, so no bind happens
        // then.
        val item = items!![position]
        h.setPosition(position)
        loadSettings(h)
        bindItem(h, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.invite_info_top_item, parent, false)
        return InviteInfoViewHolder(view)
    }

    /**
     * setPosition and setItem accept their values without storing them.
     */
    inner class InviteInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var textViewName: TextView
        lateinit var textViewGold: TextView

        fun setPosition(position: Int) {}

        fun setItem(item: InviteInfoResult.Item?) {}

        /**
         * Forwards the current adapter position, and does nothing while no listener is set.
         */
        override fun onClick(v: View) {
            if (clickListener != null) {
                clickListener!!.onItemClick(v, adapterPosition)
            }
        }

        init {
            // textViewVol1 holds the name and textViewVol2 holds the income.
            textViewName = itemView.findViewById<View>(R.id.textViewVol1) as TextView
            textViewGold = itemView.findViewById<View>(R.id.textViewVol2) as TextView
            itemView.setOnClickListener(this)
        }
    }

    init {
        activity = context
        val res: Resources?
        res = context?.resources
        if (res != null) {
            // the loaded text is not kept
            res.getString(R.string.kindness_donate_pre)
        }
    }
}
