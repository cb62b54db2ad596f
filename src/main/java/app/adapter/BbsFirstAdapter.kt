/*
 * Displays BBSItem names as plain rows with no selection state or delete icon. A new list assigned
 * to items is redrawn through notifyDataSetChanged, and getItemCount treats a null list as empty.
 * Each holder forwards taps to itemClickListener with its layout position and long presses to
 * longClickListener with a null view. Listeners are read when the event fires, so they may be set
 * before or after the rows are created.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import callback.IntCallback
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.modules.BBSItem

class BbsFirstAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Assigning a new list rebinds every row; null is accepted and counts as zero rows.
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
	
	/**
	 * Called with a null view, so it cannot tell which row was pressed; when it is unset the long
	 * press returns false and is not consumed.
	 */
	var longClickListener: View.OnClickListener? = null
	
	var deleteListener: IntCallback? = null
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		var u: View? = null
		u = LayoutInflater.from(parent.context).inflate(R.layout.choose_bbs_first_item, null, false)
		return BbsFirstViewHolder(u!!)
	}
	
	protected var itemClickListener: ItemClickListener? = null
	fun setOnItemClickListener(r: ItemClickListener) {
		itemClickListener = r
	}
	
	fun bindItem(holder: BbsFirstViewHolder?, item: BBSItem?) {
		if (holder == null) return
		if (item == null) return
		holder.setBbsItem(item)
		// Only the name is bound, so nothing from a recycled holder's previous row needs
		// resetting.
		holder.nameView.text = item.bbsname
	}
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val h = holder as BbsFirstViewHolder
		// getItemCount returns 0 for a null list, so this is reached only with a non-null list.
		val item: BBSItem? = items!![position]
		bindItem(h, item)
	}
	
	inner class BbsFirstViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
		lateinit var nameView: TextView
		
		fun setBbsItem(item: BBSItem?) {}
		override fun onClick(v: View) {
			// layoutPosition gives the row's current index in the layout when it is tapped.
			if (itemClickListener != null) itemClickListener!!.onItemClick(v, layoutPosition)
		}
		
		init {
			nameView = itemView.findViewById(R.id.textViewName)
			itemView.setOnClickListener(this)
			itemView.setOnLongClickListener(object : View.OnLongClickListener {
				override fun onLongClick(v: View?): Boolean {
					return if (longClickListener != null) {
						longClickListener!!.onClick(null)
						true
					} else {
						false
					}
				}
			})
		}
	}
	
	init {
		val options: RequestOptions? = RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.error(R.mipmap.img_s)
				.placeholder(R.mipmap.img_s)
		context.resources.getString(R.string.comments)
		context.resources.getString(R.string.floor)
		context.resources.getString(R.string.see_more)
		this.context.resources.getColor(R.color.choose_bbs_select)
		this.context.resources.getColorStateList(R.color.choose_bbs_text)
		this.context.resources.getColorStateList(R.color.choose_bbs_text_dark)
	}
}
