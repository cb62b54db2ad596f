/*
 * Shows a daily ranking in a RecyclerView, one row per entry with its ranking, user name, money to
 * two decimals and an info text. Assigning items replaces the list and redraws it.
 * onCreateViewHolder inflates day_top_item, and onBindViewHolder sets the ranking before bindItem
 * fills the other three views. Each holder registers itself as its row's click listener and passes
 * taps on to clickListener with the row's adapter position.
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
import com.quatafen.tt.modules.DayTopResult
import java.util.ArrayList

/**
 * 日排行列表
 */
class DayTopAdapter(context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var activity: Activity? = null

    protected val clickListener: ItemClickListener? = null

    var items: ArrayList<DayTopResult.Item>? = ArrayList()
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
    fun saveSettings(holder: DayTopHolder?) {
        if (holder == null) return
        SessionManager.getInstance().fontSize
    }

    fun bindItem(holder: DayTopHolder?, item: DayTopResult.Item?) {
        if (holder == null || item == null) return

        holder.setItem(item)
        holder.nameView.text = item.username
        holder.goldView.text = AppUtils.formatTwoDecimals(item.money)
        holder.infoView.text = item.info
    }

    /**
     * A null list counts as zero rows, so onBindViewHolder is not called and its items!! is not
     * reached with null.
     */
    override fun getItemCount(): Int = if (items == null) 0 else items!!.size

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val holder = vh as DayTopHolder
        val item = items!![position]
        holder.setPosition(position)
        saveSettings(holder)

        // The ranking is set here rather than in bindItem, so calling bindItem alone leaves the
        // order column showing whatever this recycled holder showed last.
        holder.orderView.text = item?.ranking
        bindItem(holder, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.day_top_item, parent, false)
        return DayTopHolder(v)
    }

    /**
     * View holder
     */
    inner class DayTopHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * The ids map in layout order: textViewVol1 holds the ranking, Vol2 the name, Vol3 the
         * money and Vol4 the info.
         */
        val nameView: TextView = itemView.findViewById(R.id.textViewVol2)
        val orderView: TextView = itemView.findViewById(R.id.textViewVol1)
        val goldView: TextView = itemView.findViewById(R.id.textViewVol3)
        val infoView: TextView = itemView.findViewById(R.id.textViewVol4)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * adapterPosition can be RecyclerView.NO_POSITION while the row is being removed. The ?.
         * call does nothing when clickListener is null.
         */
        override fun onClick(v: View) {
            clickListener?.onItemClick(v, adapterPosition)
        }

        fun setItem(item: DayTopResult.Item?) {}
        fun setPosition(position: Int) {}
    }
}
