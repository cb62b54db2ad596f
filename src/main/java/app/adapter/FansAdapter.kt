/*
 * Binds FollowDB rows into bbs_fans_item views and acts on them in place. setData, fillUidMap and
 * setSelectable set the state each bind reads: the list and key user, the followed uids the fans
 * tab checks, and whether select checks show. A tap on a row's button calls the app API with the
 * row's uid. It then edits followedUids or removes the row and redraws every row, reading no
 * reply. A tap elsewhere goes to the ItemClickListener with the row's position.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import callback.FollowCallback
import com.quatafen.tt.R
import com.quatafen.tt.act.FansAct
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.modules.FollowDB
import com.quatafen.tt.modules.KeyUser

/**
 * Rows of the fans, follow and black lists. The mode, fixed at construction, picks the row
 * button: follow or unfollow on the fans tab, unfollow on the follow tab, remove on the black tab.
 * In select mode one row of the follow tab can be picked as the key user.
 */
class FansAdapter(context: Activity, mode: Int, click: ItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val activity: Activity = context
    private val mode: Int = mode
    private val clickListener: ItemClickListener = click
    /**
     * The caller's list itself, not a copy, so removals from the follow and black tabs change it
     * too; while null the adapter has no rows.
     */
    private var items: ArrayList<FollowDB>? = null
    private var keyUser: KeyUser? = null
    private var followCallback: FollowCallback? = null
    /** The uids the user follows, so fans already followed show as such. */
    private val followedUids = HashSet<String>()

    var isSelectMode: Boolean = false
        private set

    fun setData(list: ArrayList<FollowDB>?, keyUser: KeyUser?) {
        items = list
        this.keyUser = keyUser
    }

    fun setKeyUser(keyUser: KeyUser?) {
        this.keyUser = keyUser
    }

    fun setFollowCallback(callback: FollowCallback?) {
        followCallback = callback
    }

    /** Leaving select mode drops the pick. */
    fun setSelectable(selectable: Boolean) {
        isSelectMode = selectable
        // Only leaving touches the rows, and nothing is redrawn here, so the caller must refresh
        // the list to show the change.
        if (!selectable) {
            items?.forEach { it.isSelect = false }
        }
    }

    fun getSelectedItem(): FollowDB? = items?.firstOrNull { it.isSelect }

    fun getItem(position: Int): FollowDB? = items?.getOrNull(position)

    /** Takes the uids of the follow list, which the fans tab marks as followed. */
    fun fillUidMap(followList: ArrayList<FollowDB>?) {
        followedUids.clear()
        // Null uids are skipped; every row redraws since the fans-tab button text reads this set.
        followList?.forEach { if (it.uid != null) followedUids.add(it.uid) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.bbs_fans_item, parent, false)
        return FansHolder(v)
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val holder = vh as FansHolder
        // The assertion holds because rows bind only below getItemCount, which is 0 while items is
        // null.
        val item = items!![position]
        holder.item = item
        holder.nameView.text = item.username
        // A key user with a null uid matches no row, not even one whose uid is also null.
        val isKeyUser = keyUser?.uid != null && keyUser?.uid == item.uid
        holder.checkSelect.visibility = if (isSelectMode || isKeyUser) View.VISIBLE else View.GONE
        // Outside select mode only the key user's row shows the check, ticked; in select mode each
        // row shows its own isSelect flag.
        holder.checkSelect.isChecked = if (isSelectMode) item.isSelect else isKeyUser
        when (mode) {
            FansAct.tabFans() -> holder.checkBox.setText(if (followedUids.contains(item.uid)) R.string.followed else R.string.follow)
            FansAct.tabFollow() -> holder.checkBox.setText(R.string.unfollow)
            else -> holder.checkBox.setText(R.string.remove)
        }
    }

    inner class FansHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val nameView: TextView = itemView.findViewById(R.id.textViewName)
        val checkSelect: CheckBox = itemView.findViewById(R.id.checkBoxSelect)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
        var item: FollowDB? = null

        init {
            // Picking a key user keeps one row selected.
            checkSelect.setOnClickListener {
                if (isSelectMode) {
                    // Identity comparison flags only the tapped row even if another row is equal
                    // to it; the redraw clears the old tick.
                    items?.forEach { it.isSelect = it === item }
                    notifyDataSetChanged()
                }
            }
            checkBox.setOnClickListener {
                val row = item ?: return@setOnClickListener
                val api = MyApp.getInstance().api
                when (mode) {
                    // Example: tapping a fan in followedUids sends del and drops the uid, so the
                    // redraw shows follow again.
                    FansAct.tabFans() -> if (followedUids.contains(row.uid)) {
                        api.followUser(row.uid, "del", null)
                        followedUids.remove(row.uid)
                        followCallback?.onFollowAdded(row)
                    } else {
                        api.followUser(row.uid, "add", null)
                        if (row.uid != null) followedUids.add(row.uid)
                        followCallback?.onFollowUpdated(row)
                    }
                    FansAct.tabFollow() -> {
                        api.followUser(row.uid, "del", null)
                        items?.remove(row)
                        followCallback?.onFollowRemoved(row)
                    }
                    else -> {
                        api.blockUser(row.uid, "del", null)
                        items?.remove(row)
                    }
                }
                // Redraws every row, since a removal shifts positions and a toggle changes button
                // text.
                notifyDataSetChanged()
            }
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            clickListener.onItemClick(v, adapterPosition)
        }
    }
}
