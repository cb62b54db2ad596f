/*
 * Lists timing option labels for a NewsDetailActivity and marks one as selected with a check
 * image. The selected row at position 0 never shows a countdown; any other selected row shows its
 * countdown view only when the activity's lastViewedTime is positive, and that view is kept in
 * timeView so setTimeText can update it. Tapping a row tells the listener, moves the selection,
 * writes a duration taken from the activity's timing values into the row, rebinds all rows and
 * passes lastViewedTime to the activity's countdown callback. Text size follows the font size in
 * SessionManager and is applied on every bind.
 */
package app.adapter

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.detail.DetailCallback
import app.util.SessionManager
import app.util.DateFormats
import callback.OnTimingSelectListener
import com.quatafen.tt.R
import com.quatafen.tt.act.NewsDetailActivity

/**
 * The selected argument becomes the initial selectedPosition, and timingListener receives
 * adjustTiming on each tap.
 */
open class TimingAdapter(context: NewsDetailActivity, dialog: Dialog, selected: Int, timingListener: OnTimingSelectListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val activity: NewsDetailActivity?
    private var items: ArrayList<String>? = null
    var selectedPosition = 0 // 현재 선택된 Item 의 position
    val listener: OnTimingSelectListener?
    private var textSize = 18f
    fun setItems(items: ArrayList<String>?) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Countdown view of the selected row when it may show a countdown, otherwise null; setTimeText
     * writes only while it is set.
     */
    private var timeView: TextView? = null
    /**
     * The value goes to the same DateFormats.formatDuration that the click handler feeds
     * milliseconds.
     */
    fun setTimeText(time: Long) {
        if (timeView == null) return
        if (timeView != null) {
            timeView!!.text = DateFormats.formatDuration(time)
        }
    }

    fun applyTextSize(holder: TimingViewHolder?) {
        if (holder == null) return
        // Font sizes map 13 to 15, 15 to 18 and 19 to 21; any other value, such as 17, gives 18.
        when (SessionManager.getInstance().getFontSize()) {
            13 -> textSize = 15.0f
            15 -> textSize = 18.0f
            19 -> textSize = 21.0f
            else -> textSize = 18.0f
        }
        holder.contentView.textSize = textSize
    }

    fun bindItemText(holder: TimingViewHolder?, text: String?) {
        if (holder == null) return
        if (text == null) return
        holder.text = text
        holder.contentView.text = text
    }

    override fun getItemCount(): Int {
        return if (items == null) {
            0
        } else items!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val items = LayoutInflater.from(parent.context).inflate(R.layout.tts_timing_item, parent, false)
        return TimingViewHolder(items)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as TimingViewHolder
        val text: String = items!!.get(position)
        h.itemPosition = position
        // With selectedPosition 2, row 2 shows the check and may show a countdown, while rows 0, 1
        // and 3 hide both.
        if (selectedPosition == position) {
            h.checkImage.visibility = View.VISIBLE
            if (position == 0) {
                if (h.timeCountView != null) h.timeCountView.visibility = View.GONE
                // Cleared so later setTimeText calls do not write into a row that hides its
                // countdown.
                timeView = null
            } else {
                val lastViewedTime: Long? = if (activity != null) activity!!.lastViewedTime else null
                // A positive lastViewedTime attaches this row's countdown view as the target for
                // setTimeText.
                if (lastViewedTime!! > 0) {
                    if (h.timeCountView != null) h.timeCountView.visibility = View.VISIBLE
                    timeView = h.timeCountView
                } else {
                    if (h.timeCountView != null) h.timeCountView.visibility = View.GONE
                    timeView = null
                }
            }
        } else {
            // Unselected rows leave timeView as it is; only the selected row's bind reassigns it.
            h.checkImage.visibility = View.GONE
            if (h.timeCountView != null) h.timeCountView.visibility = View.GONE
        }
        // Size is set before the text so the row is measured at the current font setting.
        applyTextSize(h)
        bindItemText(h, text)
    }

    inner class TimingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var checkImage: ImageView
        lateinit var contentView: TextView
        val timeCountView: TextView
        /**
         * Set on each bind and used by the click handler as the tapped row's index.
         */
        var itemPosition = 0
        var text: String? = null

        init {
            checkImage = itemView.findViewById(R.id.imageCheck)
            contentView = itemView.findViewById(R.id.textViewContent)
            timeCountView = itemView.findViewById(R.id.textViewTimeCount)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A null text means the row was never bound, so the tap is ignored.
                    if (text == null) return
                    if (listener != null) {
                        listener!!.adjustTiming(itemPosition)
                    }
                    selectedPosition = itemPosition
                    val list: ArrayList<Int>? = if (activity != null) activity!!.getTimingValues() else null
                    // The activity's timing value is in minutes: a value of 5 at the current image
                    // index becomes 5 * 60 * 1000 = 300000 ms before formatting.
                    timeCountView.text = DateFormats.formatDuration(list!!.get(activity!!.getImageIndex()) * 60 * 1000L)
                    // Rebinding every row moves the check mark and reassigns timeView to the newly
                    // selected row.
                    notifyDataSetChanged()
                    if (activity != null) {
                        val listener: DetailCallback? = activity!!.countdownListener
                        if (listener != null) {
                            // Runs after the rebind, passing the activity's lastViewedTime to its
                            // countdown callback.
                            listener.selectTiming(activity!!.lastViewedTime!!)
                        }
                    }
                }
            })
        }
    }

    init {
        activity = context
        listener = timingListener
        this.selectedPosition = selected
    }
}
