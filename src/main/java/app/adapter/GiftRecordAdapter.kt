/*
 * Lists gift log entries, each either received or sent. An entry counts as received when ismy
 * equals "1". For each entry, onBindViewHolder picks the icon and which of two sub-layouts is
 * visible. A received entry shows the sender's username and the gift name; any other ismy value,
 * including null, shows tousername and the gift name. Every row also shows dateline, converted
 * with AppUtils.parseIntOrZero and formatted by DateFormats.formatDateTimeDash. Records come from
 * the constructor or from the records property, whose setter refreshes the list.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.util.AppUtils
import app.util.DateFormats
import com.quatafen.tt.R
import com.quatafen.tt.modules.GiftLogResult.GiftItem

class GiftRecordAdapter(context: Activity, records: ArrayList<GiftItem>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The field is fixed at null, and it is the listener that onCreateViewHolder hands to every
     * holder.
     */
    private val clickListener: ItemClickListener? = null

    /**
     * The initial value from the constructor does not pass through the setter, so building the
     * adapter triggers no notifyDataSetChanged.
     */
    var records: ArrayList<GiftItem>? = records
        set(c) {
            field = c
            notifyDataSetChanged()
        }

    init {
        HashMap<String?, Any?>()
    }

    override fun getItemCount(): Int {
        // A null list gives 0 rows, so onBindViewHolder's records!! is reached only when the list
        // exists.
        return if (records == null) {
            0
        } else records!!.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as GiftRecordViewHolder
        holder.record  = records!![i]
        // A null element returns early, so a recycled holder keeps the texts and layouts from its
        // previous entry.
        if (holder.record == null) return
        val item = holder.record
        // Comparing the literal first means a null item or a null ismy falls to the sent branch.
        if ("1" == item?.ismy) {
            holder.icon.setImageResource(R.mipmap.icon_list_o)
            // Visibility changes only when the received layout is not already visible, and the two
            // layouts are swapped together.
            if (holder.toMeLayout.visibility != View.VISIBLE) {
                holder.toMeLayout.visibility = View.VISIBLE
                holder.toOtherLayout.visibility = View.GONE
            }
            val toMeFromView = holder.toMeFromView
            toMeFromView.text = item?.username
            val toMeGiftView = holder.toMeGiftView
            toMeGiftView.text = item?.gift_name
        } else {
            holder.icon.setImageResource(R.mipmap.icon_list_w)
            // Mirrors the received branch: both layouts switch only when the sent layout is not
            // yet visible.
            if (holder.toOtherLayout.visibility != View.VISIBLE) {
                holder.toMeLayout.visibility = View.GONE
                holder.toOtherLayout.visibility = View.VISIBLE
            }

            val toOtherToView = holder.toOtherToView
            toOtherToView.text = item?.tousername
            val toOtherGiftView = holder.toOtherGiftView
            toOtherGiftView.text = item?.gift_name
        }
        val dateView = holder.dateView
        // Runs for both branches. The dateline text becomes an int through AppUtils.parseIntOrZero
        // before it reaches the date formatter.
        dateView.text = DateFormats.formatDateTimeDash(AppUtils.parseIntOrZero(item?.dateline))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.gift_record_item, parent, false)
        // Each holder gets the adapter's clickListener field.
        return GiftRecordViewHolder(v, clickListener)

    }

    /**
     * The constructor's clickListener shadows the adapter's field inside the holder. onClick
     * reports adapterPosition to it only when it is non-null.
     */
    inner class GiftRecordViewHolder(itemView: View, private val clickListener: ItemClickListener?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var icon: ImageView = itemView.findViewById(R.id.imageViewIcon) as ImageView
        var record: GiftItem? = null
        var toMeLayout: View = itemView.findViewById(R.id.layoutToMe) as View
        var toMeFromView: TextView = itemView.findViewById(R.id.textViewToMeFrom) as TextView
        var toMeGiftView: TextView = itemView.findViewById(R.id.textViewToMeGift) as TextView
        var toOtherLayout: View = itemView.findViewById(R.id.layoutToOther) as View
        var toOtherToView: TextView = itemView.findViewById(R.id.textViewToOtherTo) as TextView
        var toOtherGiftView: TextView = itemView.findViewById(R.id.textViewToOtherGift) as TextView
        var dateView: TextView = itemView.findViewById(R.id.textViewDate) as TextView
        override fun onClick(view: View) {
            if (clickListener != null) {
                clickListener.onItemClick(view, adapterPosition)
            }
        }
    }
}
