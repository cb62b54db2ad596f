/*
 * Shows strings as plain text rows whose size follows the font setting. setItems replaces the list
 * and redraws, and each bind applies the size first and then the text.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R

import java.util.ArrayList

import app.util.SessionManager

class StringListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A null list gives zero rows.
     */
    private var items: ArrayList<String>? = ArrayList()
    /**
     * Recomputed on each bind: setting 13 gives 15f, 15 and unknown values give 18f, and 19 gives
     * 21f.
     */
    private var textSize = 18f

    // Maps the font size setting to the text size of the row.
    fun applyTextSize(holder: TextViewHolder?) {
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
        holder.textViewContent.setTextSize(textSize)
    }

    /**
     * A null holder or string leaves the row unchanged.
     */
    fun bindText(holder: TextViewHolder?, s: String?) {
        if (holder == null) {
            return
        }
        if (s == null) {
            return
        }
        holder.setLabel(s)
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
        val h = holder as TextViewHolder
        // items!! holds here because the count is 0 for a null list.
        val s = items!![position]
        h.setPosition(position)
        applyTextSize(h)
        bindText(h, s)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.income_detail_item, parent, false)
        return TextViewHolder(view)
    }

    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var textViewContent: TextView

        /**
         * setLabel and setPosition accept their values without storing them.
         */
        fun setLabel(label: String?) {}

        fun setPosition(position: Int) {}

        init {
            textViewContent = itemView.findViewById(R.id.textViewContent)
        }
    }
}
