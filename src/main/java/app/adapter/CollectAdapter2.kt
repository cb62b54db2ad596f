/*
 * Adapts CollectAdapter for a collection list that shows a check box on each row while select mode
 * is on, ticked from checkedMap by the item's id, and hides it otherwise. The rest of each row is
 * filled by the inherited bindItem. Rows inflate item_view_collect. They are built with the
 * followMode flag, which is cleared when the adapter is constructed.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import com.quatafen.tt.R
import com.quatafen.tt.modules.ThreadListItem

class CollectAdapter2(context: Activity, list: ArrayList<ThreadListItem>?) :
    CollectAdapter(context, list) {

    init {
        // Runs after the CollectAdapter constructor, so followMode is false by the time
        // onCreateViewHolder reads it.
        followMode = false
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val collectHolder = viewHolder as CollectViewHolder
        collectHolder.item = items!![position]

        // show or hide check box
        if (isSelectMode) {
            collectHolder.checkBox.visibility = View.VISIBLE
            if (collectHolder.item != null) {
                // Only a true entry in checkedMap ticks the box; a missing id or a false entry
                // leaves it unticked.
                collectHolder.checkBox.setChecked(checkedMap!![collectHolder.item!!.id] == true)
            }
        } else {
            collectHolder.checkBox.visibility = View.GONE
        }
        bindItem(collectHolder, collectHolder.item, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_collect, parent, false)
        return CollectViewHolder(
            view,
            listener,
            followMode
        )
    }

    inner class CollectViewHolder(
        itemView: View,
        listener: ItemClickListener?,
        isSelectable: Boolean
    ) : CollectAdapter.CollectHolder(itemView, listener, isSelectable) {

        /**
         * The empty body does not call the base version.
         */
        override fun setListeners() {
        }
    }
}
