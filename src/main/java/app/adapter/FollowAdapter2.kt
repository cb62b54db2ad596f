/*
 * Shows a list of FollowDB entries in a RecyclerView, wrapping each row in a SlideView that can
 * slide open to reveal a delete control. The adapter is the slide listener for every row it
 * creates, and it keeps at most one row open by shrinking the previously opened row whenever
 * another row changes state. Tapping delete sends a followUser request with "del" for that entry's
 * uid, closes the row, removes the entry from follows and redraws the whole list. Taps on a row go
 * to the ItemClickListener set through setOnItemClickListener, and assigning follows triggers a
 * full refresh.
 */
package app.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.modules.FollowDB
import com.quatafen.tt.view.SlideView
import java.util.Observable
import java.util.Observer

class FollowAdapter2(private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SlideView.SlideListener {
    private val defaultOptions: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.mipmap.img_s)
            .placeholder(R.mipmap.img_s)
    private val commentText: String = activity.resources.getString(R.string.comments)
    /**
     * Holds the row that last reported state 2, so a later slide on a different row can close it
     * first.
     */
    private var openSlide: SlideView? = null
    protected var listener: ItemClickListener? = null
        private set
    /**
     * Assigning a new list, or null, calls notifyDataSetChanged; with null, getItemCount reports 0
     * and nothing is bound.
     */
    var follows: ArrayList<FollowDB>? = ArrayList()
        set(c) {
            field = c
            notifyDataSetChanged()
        }
    /**
     * Passed as the callback of the delete request; its update body is empty, so removing the row
     * does not wait for the request's result.
     */
    val observer: Observer = object :Observer {
        override fun update(o: Observable?, arg: Any?) {
        }
    }
    /**
     * Returns null when follows is null or the position is out of range, for example position 3 or
     * -1 with three entries.
     */
    fun getItem(position: Int): FollowDB? {
        return if (follows != null && position >= 0 && position < itemCount) follows!![position] else null
    }

    fun setOnItemClickListener(r: ItemClickListener) {
        listener = r
    }

    /**
     * Any state change from a row other than the recorded one shrinks the recorded row before the
     * new state is handled.
     */
    override fun onSlideStateChanged(slideView: View?, state: Int) {
        if (openSlide != null && openSlide !== slideView) {
            openSlide!!.shrink()
        }
        // state 2 marks this view as the currently opened one
        if (state == 2) {
            // The cast holds because onCreateViewHolder registers this listener only on SlideView
            // instances.
            openSlide = slideView as SlideView
        }
    }

    override fun getItemCount(): Int {
        return if (follows == null) {
            0
        } else follows!!.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as GridViewHolder
        val info: FollowDB = follows!![i]
        holder.follow = info
        holder.bindPosition(i)
        val nameView = holder.nameView
        nameView.text = info.username
        // The holder is stored in the tag so the click handler reads the follow bound to this
        // holder when the click happens.
        holder.deleteView.tag = holder
        holder.deleteView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val holder = view.tag as GridViewHolder
                val follow = holder.follow
                if (follow != null) {
                    // The request uses the holder's current follow, while the removal below uses
                    // the entry captured when this bind ran.
                    MyApp.getInstance().api.followUser(follow.uid, "del", observer)
                    (holder.itemView as SlideView).shrink()
                    // remove deletes the first equal entry, and the full refresh rebinds every row
                    // because the later positions shift down by one.
                    follows!!.remove(info)
                    notifyDataSetChanged()
                }
            }
        })
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = activity.layoutInflater
        // With a null parent, layout params from the item_main root are not applied before the
        // view goes into the SlideView.
        val inflate = inflater.inflate(R.layout.item_main, null);
        val slideView = SlideView(activity)
        slideView.setContentView(inflate);
        slideView.setOnSlideListener(this);
        return GridViewHolder(slideView)
    }

    inner class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var nameView: TextView = itemView.findViewById(R.id.name) as TextView
        var deleteView: TextView = itemView.findViewById(R.id.delete) as TextView

        var follow: FollowDB? = null
        fun bindPosition(position: Int) {

        }

        override fun onClick(view: View) {
            if (listener != null) {
                listener!!.onItemClick(view, adapterPosition)
            }
        }

        init {

            // The whole row is the click target, and onClick reports adapterPosition, which
            // RecyclerView gives as NO_POSITION while a removal is still pending.
            itemView.setOnClickListener(this)
        }
    }

    companion object
}
