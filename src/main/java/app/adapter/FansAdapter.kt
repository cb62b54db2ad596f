package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.util.AppUtils
import callback.FollowCallback
import com.quatafen.tt.R
import com.quatafen.tt.act.FansAct
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.modules.FollowDB
import com.quatafen.tt.modules.KeyUser

/**
 * Fans, follow or black list of users, in the rows of FollowAdapter. The mode (FansAct.tabFans,
 * tabFollow or tabBlack) decides the row button: a fan is followed or unfollowed, a follow is
 * unfollowed, a blocked user is taken off the black list. In select mode one row can be picked,
 * to be made the key user; the key user's row is marked.
 */
class FansAdapter(context: Activity, private val mode: Int, click: ItemClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val clickListener: ItemClickListener? = click
    private var followCallback: FollowCallback? = null
    private var items: ArrayList<FollowDB>? = ArrayList()
    private var key: KeyUser? = null

    /** The users followed, by uid: a fan among them shows as followed. */
    private val uidMap = HashMap<String?, FollowDB>()

    var isSelectMode = false
        private set
    private var selected: FollowDB? = null

    /** Keeps the list itself; the caller redraws. */
    fun setData(list: ArrayList<FollowDB>?, keyUser: KeyUser?) {
        items = list
        key = keyUser
    }

    fun setKeyUser(keyUser: KeyUser?) {
        key = keyUser
    }

    fun setFollowCallback(callback: FollowCallback?) {
        followCallback = callback
    }

    /** Entering or leaving select mode clears the pick; the caller redraws. */
    fun setSelectable(selectable: Boolean) {
        isSelectMode = selectable
        selected = null
    }

    fun getSelectedItem(): FollowDB? = selected

    fun getItem(position: Int): FollowDB? =
        if (items != null && position >= 0 && position < itemCount) items!![position] else null

    fun fillUidMap(follows: ArrayList<FollowDB>?) {
        uidMap.clear()
        follows?.forEach { uidMap[it.uid] = it }
        notifyDataSetChanged()
    }

    inner class FansHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val nameView: TextView = itemView.findViewById(R.id.textViewName)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
        val checkSelect: CheckBox = itemView.findViewById(R.id.checkBoxSelect)
        var item: FollowDB? = null

        init {
            AppUtils.removeButtonDrawable(checkSelect)
            AppUtils.removeButtonDrawable(checkBox)

            checkSelect.setOnClickListener {
                selected = if (checkSelect.isChecked) item else null
                notifyDataSetChanged()
            }

            // The server is told first; the lists held by the screen follow through the callback.
            checkBox.setOnClickListener {
                val user = item ?: return@setOnClickListener
                when (mode) {
                    FansAct.tabFans() -> if (uidMap.containsKey(user.uid)) {
                        MyApp.getInstance().api.followUser(user.uid, "del", null)
                        uidMap.remove(user.uid)
                        followCallback?.onFollowAdded(user)
                    } else {
                        MyApp.getInstance().api.followUser(user.uid, "add", null)
                        uidMap[user.uid] = user
                        followCallback?.onFollowUpdated(user)
                    }
                    FansAct.tabFollow() -> {
                        MyApp.getInstance().api.followUser(user.uid, "del", null)
                        items?.remove(user)
                        followCallback?.onFollowRemoved(user)
                    }
                    else -> {
                        MyApp.getInstance().api.blockUser(user.uid, "del", null)
                        items?.remove(user)
                    }
                }
                notifyDataSetChanged()
            }
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            clickListener?.onItemClick(v, adapterPosition)
        }
    }

    override fun getItemCount(): Int = if (items == null) 0 else items!!.size

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val holder = vh as FansHolder
        val item = items!![position]
        holder.item = item
        holder.nameView.text = item.username

        // In select mode every row offers the box; otherwise only the key user's row shows it, checked.
        val isKey = key != null && !key!!.uid.isNullOrEmpty() && key!!.uid == item.uid
        holder.checkSelect.visibility = if (isSelectMode || isKey) View.VISIBLE else View.GONE
        holder.checkSelect.isChecked = if (isSelectMode) selected === item else isKey
        holder.checkSelect.isEnabled = isSelectMode

        when (mode) {
            FansAct.tabFans() -> {
                val followed = uidMap.containsKey(item.uid)
                holder.checkBox.isChecked = followed
                holder.checkBox.setText(if (followed) R.string.followed else R.string.follow_gyg)
            }
            FansAct.tabFollow() -> {
                holder.checkBox.isChecked = true
                holder.checkBox.setText(R.string.unfollow)
            }
            else -> {
                holder.checkBox.isChecked = true
                holder.checkBox.setText(R.string.remove)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.bbs_fans_item, null, false)
        return FansHolder(v)
    }
}
