/*
 * Lists the boards on the like tab or the dislike tab of BBSFansAct, with a button on each row to
 * drop the board. The constructor's mode picks the tab, and bindFollow styles the row's checkbox
 * button to match it. Pressing the button marks the hosting activity's result as OK and sends
 * likeBbs for the row's board. It then removes the row from items at the position stored by
 * onBindViewHolder and redraws the list. Tapping elsewhere on the row goes to the
 * ItemClickListener passed to the constructor, with the row's adapter position.
 */
package app.adapter

import app.listener.ItemClickListener

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import app.util.LoadingUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.BBSFansAct
import com.quatafen.tt.act.FansAct
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.modules.BBSItemFollow
import app.observe.BaseObserver
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable
import java.util.Observer

class FollowAdapter(context: Activity, mode: Int, click: ItemClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Compared against BBSFansAct.likeTab and dislikeTab; the init block replaces this default
     * with the constructor's mode, and only this class can change it.
     */
    var mode: Int = BBSFansAct.likeTab
        private set

    private var activity: Activity? = null
    protected var clickListener: ItemClickListener? = null
        private set
    var items: ArrayList<BBSItemFollow>? = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private val greyColor = Color.parseColor("#979899")
    private val colorMain = Color.parseColor("#ee5e0f")

    /**
     * Returns null for a null list or a position outside the list, e.g. position 3 of a 3-item
     * list or -1.
     */
    fun getItem(position: Int): BBSItemFollow? =
        if (items != null && position >= 0 && position < itemCount)
            items!![position] else null

    fun setOnItemClickListener(listener: ItemClickListener) {
        clickListener = listener
    }

    /**
     * On update it refreshes through LoadingUtils and reloads the sender, so the Observable passed
     * in must be a BaseObserver or the cast throws.
     */
    private class RefreshObserver : Observer {
        override fun update(o: Observable?, arg: Any?) {
            LoadingUtils.refresh()
            (o as BaseObserver<*>).reload()
        }
    }

    // item体
    inner class FollowHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val nameView: TextView
        val checkBox: CheckBox
        private val checkSelect: CheckBox
        /**
         * Set on every bind and used as the index to remove when the button is pressed.
         */
        var itemPosition: Int = 0
        var item: BBSItemFollow? = null

        init {
            RefreshObserver()
            nameView = itemView.findViewById(R.id.textViewName)
            checkSelect = itemView.findViewById(R.id.checkBoxSelect)
            checkBox = itemView.findViewById(R.id.checkBox)

            AppUtils.removeButtonDrawable(checkSelect)
            AppUtils.removeButtonDrawable(checkBox)

            this.checkBox.setOnClickListener {
                // The list changed, so the board intro that opened it reloads on return.
                activity?.setResult(Activity.RESULT_OK)
                // Both tabs send the same likeBbs call with "0" and no callback, so the row is
                // removed right away without waiting for the request's outcome.
                if (mode == BBSFansAct.likeTab) {
                    MyApp.getInstance().api.likeBbs(item?.bbsid, "0", null)
                    if (items != null) {
                        // notifyDataSetChanged rebinds every visible row, which refreshes each
                        // holder's itemPosition after the indexes shift.
                        items?.removeAt(itemPosition)
                        notifyDataSetChanged()
                    }
                } else if (mode == BBSFansAct.dislikeTab) {
                    MyApp.getInstance().api.likeBbs(item?.bbsid, "0", null)
                    if (items != null) {
                        items?.removeAt(itemPosition)
                        notifyDataSetChanged()
                    }
                }
            }
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            clickListener?.onItemClick(v, adapterPosition)
        }
    }

    override fun getItemCount(): Int = if (items == null) 0 else items!!.size

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val holder = vh as FollowHolder
        val item = items!![position]
        // The position is stored before bindFollow so the button's removal targets this row's
        // index in items.
        holder.itemPosition = position
        bindFollow(holder, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.bbs_fans_item, parent, false)
        return FollowHolder(v)
    }

    init {
        HashMap<Int, BBSItemFollow>()
        val opt = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.mipmap.img_s)
            .placeholder(R.mipmap.img_s)

        activity = context
        clickListener = click
        this.mode = mode

        activity?.getResources()?.getString(R.string.black_ttl)
    }

    /**
     * Any mode other than the two tabs leaves the checkbox as the layout or an earlier binding
     * left it.
     */
    fun bindFollow(h: FollowHolder?, item: BBSItemFollow) {
        h?.item = item
        h?.nameView?.setText(item.sitaname)

        if (mode == BBSFansAct.likeTab) {
            h?.checkBox?.visibility = View.VISIBLE
            h?.checkBox?.isChecked = true
            h?.checkBox?.setText(R.string.unfollow)
            h?.checkBox?.setTextSize(activity?.resources?.getDimensionPixelSize(R.dimen.w_btn_s)?.toFloat()!!)
            // This sp size is applied last, so it is the size that shows.
            h?.checkBox?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            h?.checkBox?.setTextColor(greyColor)
            h?.checkBox?.setBackgroundResource(R.drawable.shape_corner_follow_grey)
        } else if (mode == BBSFansAct.dislikeTab) {
            h?.checkBox?.isChecked = true
            h?.checkBox?.setText(R.string.remove)
            h?.checkBox?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            h?.checkBox?.setTextColor(greyColor)
            h?.checkBox?.setBackgroundResource(R.drawable.shape_corner_follow_grey)
        }
    }
}
