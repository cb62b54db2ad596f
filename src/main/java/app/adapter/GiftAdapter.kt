/*
 * Shows a list of Gift entries as rows with an image, a name and a price. onBindViewHolder passes
 * each entry to bindGift, which loads gift.pic through GlideUtils and writes sname and the price
 * followed by a gold suffix. The suffix is read from resources once, in the init block at the end
 * of the class. Row taps are forwarded with the adapter position to the listener given to the
 * constructor, and assigning gifts refreshes the whole list.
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
import app.util.GlideUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.PostAct
import com.quatafen.tt.modules.Gift

class GiftAdapter(private val activity: Activity, click: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val defaultOptions: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.mipmap.img_s).placeholder(R.mipmap.img_s)
    private val defaultUrl: Uri
    protected val clickListener: ItemClickListener?
    var gifts: ArrayList<Gift>? = ArrayList()
        set(c) {
            field = c
            notifyDataSetChanged()
        }


    /**
     * Does nothing when the holder or the gift is null. For example, price 50 is shown as "50", a
     * space and the R.string.gold text.
     */
    fun bindGift(holder: GiftViewHolder?, gift: Gift?) {
        if (null == holder || null == gift) {
            return
        }

        holder.bind(gift)

        GlideUtils.loadImage(activity, gift.pic, holder.image)

        val titleView = holder.titleView
        // The title and price views are nullable casts of findViewById, so a layout without those
        // ids skips these fields instead of failing.
        if (titleView != null) {
            titleView.text = gift.sname
        }

        val priceView = holder.priceView
        if (priceView != null) {
            priceView.text = gift.price.toString() + goldSuffix
        }
    }

    /** Get data count  */
    override fun getItemCount(): Int {
        return if (gifts == null) {
            0
        } else gifts!!.size
    }

    /** Display data at the specified position */

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as GiftViewHolder
        // The gifts!! here relies on getItemCount returning 0 when gifts is null, so no bind
        // reaches this line then.
        bindGift(holder, gifts!![i])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with the parent and false takes layout params from the RecyclerView but leaves
        // attaching the view to it.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_gift, parent, false)
        return GiftViewHolder(v)

    }

    /** ViewHolder */
    inner class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var image: ImageView
        var titleView: TextView? = null
        var priceView: TextView? = null

        fun bind(gift: Gift) {}
        override fun onClick(view: View) {
            if (clickListener != null) {
                clickListener.onItemClick(view, adapterPosition)
            }
        }

        init {
            // The non-null cast means a layout without R.id.image throws when the holder is
            // created.
            image = itemView.findViewById(R.id.image) as ImageView
            val buttonView = itemView.findViewById(R.id.button) as TextView?
            titleView = itemView.findViewById(R.id.textViewTitle) as TextView?
            priceView = itemView.findViewById(R.id.textViewMoney) as TextView?
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Assigned in the init block below, which runs after the property initializers above it, in
     * the order they appear in the class.
     */
    private val goldSuffix: String

    init {
        // defaultUrl is parsed from LiteNet's baseUrl when the adapter is built.
        defaultUrl = Uri.parse(LiteNet.getInstance().baseUrl)
        goldSuffix = " " + activity.resources.getString(R.string.gold)
        clickListener = click
    }
}
