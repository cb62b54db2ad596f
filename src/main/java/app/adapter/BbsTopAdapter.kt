/*
 * Shows a ranked list of forum boards in a RecyclerView, one row per entry with its score, site
 * name and money to two decimals. Callers supply data by assigning items, which redraws the list.
 * onCreateViewHolder inflates bbs_top_item, and onBindViewHolder sets the score before bindItem
 * fills the name and money. Each holder keeps the item it was last bound to, and its click handler
 * opens BBSTopAct for that board.
 */
package app.adapter

import app.listener.ItemClickListener

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import app.util.SessionManager
import com.quatafen.tt.R
import com.quatafen.tt.act.BBSTopAct
import com.quatafen.tt.modules.BBSTopResult
import java.util.ArrayList

/**
 * 论坛排行列表
 */
class BbsTopAdapter(context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var activity: Activity? = null

    protected val clickListener: ItemClickListener? = null

    /**
     * Assigning a new list redraws every row; adding to or removing from the current list in place
     * does not go through this setter, so nothing is redrawn then.
     */
    var items: ArrayList<BBSTopResult.Item>? = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        activity = context
        context?.getResources()?.getString(R.string.kindness_donate_pre)
    }

    /**
     * 读取当前的字体大小设置。
     */
    fun saveSettings(holder: BbsTopHolder?) {
        if (holder == null) return
        SessionManager.getInstance().fontSize
    }

    fun bindItem(holder: BbsTopHolder?, item: BBSTopResult.Item?) {
        if (holder == null || item == null) return
        holder.item = item
        holder.nameView.text = item.sitename
        val gold = AppUtils.parseFloatOrZero(item.mmoney)
        // mmoney is parsed by AppUtils.parseFloatOrZero and always shown with two decimals, e.g.
        // 3.0 shows as 3.00; the format uses the device's default locale, so the decimal separator
        // may be a comma.
        holder.goldView.text = "%.2f".format(gold)
    }

    /**
     * A null list counts as zero rows, so RecyclerView never asks onBindViewHolder for a row and
     * its items!! is not reached with null.
     */
    override fun getItemCount(): Int = if (items == null) 0 else items!!.size

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val holder = vh as BbsTopHolder
        val item = items!![position]
        holder.setPosition(position)
        saveSettings(holder)

        holder.orderView.text = item?.score
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.bbs_top_item, parent, false)
        return BbsTopHolder(v)
    }

    /**
     * View holder
     */
    inner class BbsTopHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val nameView: TextView
        val orderView: TextView
        val goldView: TextView
        var item: BBSTopResult.Item? = null

        init {
            orderView = itemView.findViewById(R.id.textViewVol1)
            nameView = itemView.findViewById(R.id.textViewVol2)
            goldView = itemView.findViewById(R.id.textViewVol3)

            // item is read when the row is tapped, not when it is bound, so the board id and site
            // name are those of the row this recycled holder shows now.
            itemView.setOnClickListener {
                BBSTopAct.navigate(item?.bbsid, item?.sitename)
            }
        }

        override fun onClick(v: View) {
            clickListener?.onItemClick(v, adapterPosition)
        }

        fun setPosition(position: Int) {}
    }
}
