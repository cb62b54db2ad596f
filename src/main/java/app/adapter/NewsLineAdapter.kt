/*
 * Shows a list of strings as selectable rows, with a check mark on the selected one and text sized
 * by the font setting. The selected index comes from the constructor and moves when a row is
 * tapped. A tap redraws every row so only one check shows, then calls the activity's
 * countdownListener.selectTiming with the activity's lastViewedTime. onBindViewHolder stores the
 * row position in the holder before the tap handler reads it.
 */
package app.adapter

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R
import com.quatafen.tt.act.NewsDetailActivity

import java.util.ArrayList

import app.util.SessionManager

class NewsLineAdapter(context: NewsDetailActivity, dialog: Dialog, selectedPosition: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts as null, so the list is empty until setItems is called.
     */
    private var items: ArrayList<String>? = null
    private var activity: NewsDetailActivity? = null
    /**
     * Index of the row that shows imageCheck. A value outside the list shows no check at all.
     */
    private var selectedPosition = 0
    /**
     * Shared by every row and recomputed on each bind. For example, font size 13 gives 15f, 19
     * gives 21f, and anything else gives 18f.
     */
    private var textSize = 18f

    // Maps the font size setting to the text size of the row.
    fun applyTextSize(holder: NewsLineViewHolder?) {
        if (holder == null) {
            return
        }
        val s = SessionManager.getInstance()
        when (s.getFontSize()) {
            13 -> textSize = 15f
            15 -> textSize = 18f
            19 -> textSize = 21f
            else -> textSize = 18f
        }
        holder.textViewContent.setTextSize(
                textSize)
    }

    fun bindText(holder: NewsLineViewHolder?, s: String?) {
        if (holder == null) {
            return
        }
        if (s == null) {
            return
        }
        holder.setName(s)

        holder.textViewContent.setText(s)
    }

    fun setItems(items: ArrayList<String>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (items == null) {
            0
        } else items!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as NewsLineViewHolder
        val s = items!![position]
        // The tap handler reads this position, so it must be set on every bind.
        h.setItemPosition(position)

        // Setting GONE on the other rows clears a check left over on a recycled view.
        if (selectedPosition == position) {
            h.imageCheck.setVisibility(View.VISIBLE)
        } else {
            h.imageCheck.setVisibility(View.GONE)
        }

        applyTextSize(h)
        bindText(h, s)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.set_lau_item, parent, false)

        return NewsLineViewHolder(view)
    }

    fun getActivity(): NewsDetailActivity? {
        return activity
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    inner class NewsLineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var imageCheck: ImageView
        lateinit var textViewContent : TextView
        /**
         * Set from onBindViewHolder. A tap selects this index.
         */
        private var itemPosition: Int = 0
        private var name: String? = null

        fun getName(): String? {
            return name
        }

        fun getItemPosition(): Int {
            return itemPosition
        }

        fun setName(name: String?) {
            this.name = name
        }

        fun setItemPosition(position: Int) {
            this.itemPosition = position
        }

        init {
            imageCheck = itemView.findViewById(R.id.imageCheck)
            textViewContent = itemView.findViewById(R.id.textViewContent)

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Ignores taps on rows that never bound any text, since name is set only in
                    // bindText.
                    if (name == null) {
                        return
                    }
                    setSelectedPosition(itemPosition)
                    // A full redraw moves the check from the old row to the new one.
                    notifyDataSetChanged()
                    val theactivity = getActivity()
                    if (theactivity != null) {
                        val dialogListener = theactivity.countdownListener
                        if (dialogListener != null) {
                            // The tapped text is not passed. selectTiming receives the activity's
                            // lastViewedTime instead.
                            dialogListener.selectTiming(getActivity()!!.lastViewedTime!!)
                        }
                    }
                }
            })
        }
    }

    init {
        this.activity = context
        this.selectedPosition = selectedPosition
    }
}
