/*
 * Displays BBSItem names with a "+ " prefix and reports taps through OnMoreBbsClickListener. Each
 * holder keeps the item it was last bound to, so a tap passes the BBSItem itself along with the
 * row's layout position. Assigning items rebinds the whole list, and a null list shows no rows.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.OnMoreBbsClickListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.modules.BBSItem

class BbsMoreAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Replacing the list calls notifyDataSetChanged; null counts as zero rows.
	 */
	var items: ArrayList<BBSItem>? = ArrayList()
		set(items) {
			field = items
			notifyDataSetChanged()
		}
	
	override fun getItemCount(): Int {
		return if (items == null) {
			0
		} else items!!.size
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		var u: View? = null
		u = LayoutInflater.from(parent.context).inflate(R.layout.choose_bbs_more_item, null, false)
		return BbsMoreViewHolder(u!!)
	}
	
	/**
	 * Read at tap time, so it can be set after rows exist.
	 */
	protected var moreClickListener: OnMoreBbsClickListener? = null
	fun setOnMoreClickListener(r: OnMoreBbsClickListener) {
		moreClickListener = r
	}
	
	fun bindItem(holder: BbsMoreViewHolder?, item: BBSItem?) {
		if (holder == null) return
		// On a null item the holder keeps the bbsItem and text from its previous binding.
		if (item == null) return
		holder.bbsItem = item
		// For a name "News" the row shows "+ News".
		holder.nameView.text = "+ " + item.bbsname
	}
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val h = holder as BbsMoreViewHolder
		val item: BBSItem? = items!![position]
		bindItem(h, item)
	}
	
	inner class BbsMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
		lateinit var nameView: TextView
		/**
		 * Null until the holder is first bound; a tap before that passes null to the listener.
		 */
		var bbsItem: BBSItem? = null
		override fun onClick(v: View) {
			if (moreClickListener != null) moreClickListener!!.onMoreClick(v, bbsItem, layoutPosition)
		}
		
		init {
			nameView = itemView.findViewById(R.id.textViewName)
			itemView.setOnClickListener(this)
		}
	}
	
	init {
		val options: RequestOptions? = RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.error(R.mipmap.img_s)
				.placeholder(R.mipmap.img_s)
	}
}
