/*
 * Shows at most six gifts, each as an image with a count. bindGift loads gift.pic through
 * GlideUtils and writes the count into the count view. The count is the raw cnt string, or "^"
 * when AppUtils.parseIntOrZero turns cnt into 0. getItemCount caps the rows at six, so only the
 * first six entries of gifts are ever bound; with ten gifts, six rows appear. Row taps go to the
 * constructor's listener with the adapter position, and assigning gifts refreshes the list.
 */
package app.adapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.net.LiteNet
import app.util.AppUtils
import app.util.GlideUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.PostAct
import com.quatafen.tt.modules.Gift

class GiftDetailAdapter(private val activity: Activity, click: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val defaultOptions: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.mipmap.img_s)
            .placeholder(R.mipmap.img_s)
    private val defaultUrl: Uri
    protected val clickListener: ItemClickListener?
    var gifts: ArrayList<Gift>? = ArrayList()
        set(c) {
            field = c
            notifyDataSetChanged()
        }

    fun bindGift(holder: GiftDetailViewHolder?, gift: Gift?) {
        if (null == holder || null == gift) {
            return
        }

        holder.bind(gift)

        // image is set in the holder's init with a non-null cast, so the !! holds once the holder
        // exists.
        GlideUtils.loadImage(activity, gift.pic, holder.image!!)

        // For example, a cnt of "3" is shown as "3", while a cnt that gives 0 is shown as "^".
        // Both branches leave the view alone when the layout has no textViewCount.
        var count: Int = AppUtils.parseIntOrZero(gift.cnt)
        if (count == 0) {
            val countView = holder.countView
            if (countView != null) {
                countView.text = "^"
            }
        } else {
            val countView = holder.countView
            if (countView != null) {
                countView.text = gift.cnt
            }
        }
    }

    /** Get data count  */
    override fun getItemCount(): Int {
        return if (gifts == null) {
            0
        } else if (gifts!!.size > 6) {
            6
        } else gifts!!.size

    }

    /** Display data at the specified position */

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as GiftDetailViewHolder
        bindGift(holder, gifts!![i])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var inflater = LayoutInflater.from(parent.context)
        // Inflating with no root means the XML root's layout params are not applied, so
        // RecyclerView supplies default ones.
        var v = inflater.inflate(R.layout.item_gift_news_detail, null, false)
        return GiftDetailViewHolder(v)
    }

    /** ViewHolder */
    inner class GiftDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var image: ImageView? = null
        var countView: TextView? = null

        fun bind(gift: Gift) {}

        /**
         * Forwards taps anywhere on the row, since init registers the holder on itemView.
         */
        override fun onClick(view: View) {
            if (clickListener != null) {
                clickListener?.onItemClick(view, adapterPosition)
            }
        }

        init {
            image = itemView.findViewById(R.id.image) as ImageView
            countView = itemView.findViewById(R.id.textViewCount) as TextView?
            itemView.setOnClickListener(this)
        }
    }
    init {
        // The listener given to the constructor is kept for every holder's onClick.
        clickListener = click
        val goldSuffix = " " + activity.resources.getString(R.string.gold)
        // defaultUrl is parsed from LiteNet's baseUrl at construction.
        defaultUrl = Uri.parse(LiteNet.getInstance().baseUrl)
    }
}
