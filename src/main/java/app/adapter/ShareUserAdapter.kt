/*
 * Lists users with an avatar, name and checkbox, and tracks the checked ones in selectedUsers,
 * keyed by uid. Every checkbox change passes through one listener set in the holder's init,
 * whether it comes from a row tap, a tap on the box or a rebind. That listener updates the map and
 * reports the new count to listener. selectAll and deselectAll change the map directly and redraw,
 * and joinSelectedUids turns the current selection into one string.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.util.AppUtils
import app.util.GlideUtils
import callback.SelectionListener
import com.quatafen.tt.R
import com.quatafen.tt.modules.User

@Suppress("unused", "MemberVisibilityCanBePrivate")
class ShareUserAdapter(private val activity: Activity,
                       var users: ArrayList<User?>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only true is ever stored and deselected uids are removed, so the map's size is the selected
     * count.
     */
    val selectedUsers: HashMap<String?, Boolean> = HashMap()

    var listener: SelectionListener? = null
    var shareListener: ItemClickListener? = null

    /**
     * Joins the keys with "_" in HashMap order. Selected "7" and "9" give "7_9" or "9_7", and an
     * empty selection gives "".
     */
    fun joinSelectedUids(): String {
        var selectedUids = ""
        for (key in selectedUsers.keys) {
            selectedUids = if (selectedUids == "") {
                "$key"
            } else {
                "${selectedUids}_$key"
            }
        }
        return selectedUids
    }

    fun selectAll() {
        if (users != null && users!!.size > 0) {
            for (user in users!!) {
                if (user != null) {
                    selectedUsers[user.uid] = true
                }
            }
            if (listener != null) {
                // Reports the list size, which counts null entries, not the map size.
                listener!!.onCountChanged(users!!.size)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Removes only the uids of users in the current list, yet reports 0 even when the list is null
     * or empty.
     */
    fun deselectAll() {
        if (users != null && users!!.size > 0) {
            for (user in users!!) {
                if (user != null) {
                    selectedUsers.remove(user.uid)
                }
            }
            notifyDataSetChanged()
        }
        if (listener != null) {
            listener!!.onCountChanged(0)
        }
    }

    override fun getItemCount(): Int {
        return if (users == null) 0 else users!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ShareUserViewHolder
        // user must be set before isChecked, so that a checked-change fired on a recycled row
        // updates this user's uid and not the previous one's.
        viewHolder.user = users!![position]
        if (viewHolder.user != null) {
            viewHolder.checkBox.isChecked = selectedUsers[viewHolder.user!!.uid] == true
            viewHolder.textViewName.text = viewHolder.user!!.username
            GlideUtils.loadAvatar(activity, AppUtils.defaultAvatarOptions, viewHolder.user?.uid, viewHolder.imageFace)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.share_user_item, parent, false)
        // shareListener is captured here, so setting it later reaches only holders created
        // afterwards.
        return ShareUserViewHolder(itemView, shareListener)
    }

    inner class ShareUserViewHolder
        (itemView: View, private val listener: ItemClickListener?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var user: User? = null
        val textViewName: TextView = itemView.findViewById(R.id.textViewName)
        val imageFace: ImageView = itemView.findViewById(R.id.imageFace)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
        override fun onClick(v: View) {
            listener?.onItemClick(v, adapterPosition)
        }

        init {
            AppUtils.removeButtonDrawable(checkBox)
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    if (user != null) {
                        selectedUsers[user!!.uid] = true
                        this@ShareUserAdapter.listener?.onCountChanged(selectedUsers.size)
                    }
                } else {
                    if (user != null) {
                        selectedUsers.remove(user!!.uid)
                        this@ShareUserAdapter.listener?.onCountChanged(selectedUsers.size)
                        // Unchecking any row also calls onClearSelection after the count update.
                        this@ShareUserAdapter.listener?.onClearSelection()
                    }
                }
            }
            // A row tap just flips the checkbox, so it takes the same path as a tap on the box.
            itemView.setOnClickListener { checkBox.isChecked = !checkBox.isChecked }
        }
    }
}
