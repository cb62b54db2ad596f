/*
 * Extends the news list into a favourites list that can switch into a multi-select mode. A long
 * press toggles the mode and redraws every row so its checkbox shows or hides. checkedMap records
 * the checked item ids, and countListener and modeListener are told whenever the selection or the
 * mode changes. Outside select mode, tapping a row opens the item's detail screen; inside it, the
 * tap only toggles the checkbox.
 */
package app.adapter

import app.listener.ItemClickListener

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import callback.OnCountChangedListener
import callback.OnModeChangeListener
import com.quatafen.tt.R
import com.quatafen.tt.act.NewsDetailActivity
import com.quatafen.tt.modules.ThreadListItem
import java.util.ArrayList
import java.util.HashMap

/**
 * 我的收藏列表的 adapter
 * NewsAdapter extended
 */
open class CollectAdapter(context: Activity, list: ArrayList<ThreadListItem>?)
    : NewsAdapter(context, list) {

    var isSelectMode = false
    /**
     * Keys are item ids. Unchecking removes the key, so the map only ever holds true and its size
     * equals the number of checked rows.
     */
    val checkedMap = HashMap<Long, Boolean>()

    var countListener: OnCountChangedListener? = null
    var modeListener: OnModeChangeListener? = null

    val checkedCount: Int
        get() = if (checkedMap == null) 0 else checkedMap.count()

    fun clearSelection() {
        checkedMap.clear()
        notifyDataSetChanged()
        countListener?.onCountChanged(0)
    }

    fun selectAll() {
        // items and every item id must be non-null, or the !! throws. The count reported
        // afterwards is itemCount, not checkedMap.size.
        for (item in items!!) {
            checkedMap[item.id!!] = true
        }
        notifyDataSetChanged()
        countListener?.onCountChanged(itemCount)
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val holder = vh as CollectHolder
        holder.item = items!![position]

        if (isSelectMode) {
            holder.checkBox.visibility = View.VISIBLE
            // holder.item is set first because assigning isChecked fires the checkbox listener,
            // which writes to checkedMap under that item's id. An id with no entry reads as null
            // and so shows unchecked.
            holder.item?.let { holder.checkBox.isChecked = checkedMap[it.id] == true }
        } else {
            holder.checkBox.visibility = View.GONE
        }

        bindItem(holder, holder.item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_view_collect, parent, false)
        return CollectHolder(v, listener, followMode)
    }

    /**
     * This runs after NewsAdapter's constructor, so every CollectHolder is built with followMode
     * false.
     */
    init {
        followMode = false
    }

    /**
     * 收藏列表的 holder
     */
    open inner class CollectHolder(itemView: View, listener: ItemClickListener?, followMode: Boolean)
        : NewsAdapter.NewsViewHolder(itemView, listener, followMode) {

        override var item: ThreadListItem? = null
        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        private val relativeCollect: RelativeLayout = itemView.findViewById(R.id.CollectRelative)

        init {
            AppUtils.removeButtonDrawable(checkBox)
            setListeners()
        }

        open fun setListeners() {
            relativeCollect.setOnClickListener {
                val item = getItem(adapterPosition)
                item?.let {
                    // In select mode a tap only flips the checkbox, and its change listener then
                    // updates checkedMap and the count.
                    if (isSelectMode) {
                        checkBox.isChecked = !checkBox.isChecked
                    } else {
                        NewsDetailActivity.start(this@CollectAdapter.context, it.cid, item)
                    }
                }
            }

            // The map is only changed while the holder has an item. Checking stores true and
            // unchecking removes the id, so the reported size counts checked rows.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (item != null) {
                    if (isChecked) checkedMap[item!!.id] = true
                    else checkedMap.remove(item!!.id)
                    countListener?.onCountChanged(checkedMap.size)
                }
            }

            // Entering select mode checks the pressed row, and leaving it clears all checks.
            // Assigning checkBox.isChecked fires the change listener for the same id again. All
            // rows are then redrawn, and returning true consumes the press so no click follows.
            itemView.setOnLongClickListener {
                isSelectMode = !isSelectMode
                if (isSelectMode) checkedMap[item?.id!!] = true
                else checkedMap.clear()

                checkBox.isChecked = isSelectMode
                modeListener?.onModeChanged(isSelectMode)
                notifyDataSetChanged()
                countListener?.onCountChanged(checkedMap.size)
                true
            }
        }
    }
}
