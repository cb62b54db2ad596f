/*
 * Displays BBSItem names as a selectable list whose row styling depends on a single selected id.
 * bindItem gives the row whose bbsid equals selectedId a green background and selectedColor; every
 * other row gets the normal selector drawable, with a dark or normal text color chosen from
 * SessionManager skin mode at bind time. In edit mode each row also shows a delete icon. Taps go
 * to itemClickListener, delete taps to deleteListener and long presses to longClickListener, each
 * with the row's layout position except the long press. Assigning items redraws the list, but
 * setSelectedBbsId does not, so callers must trigger a rebind themselves.
 */
package app.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.util.SessionManager
import callback.IntCallback
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.modules.BBSItem

class BbsChooseAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Assigning a new list rebinds every row through notifyDataSetChanged; a null list is allowed
	 * and shows zero rows.
	 */
	var items: ArrayList<BBSItem>? = ArrayList()
		set(items) {
			field = items
			notifyDataSetChanged()
		}
	/**
	 * Compared with each item's bbsid during binding; changing it alone leaves rows already on
	 * screen styled for the old id.
	 */
	private var selectedId: String? = null
	/**
	 * Read on every bind, so toggling it only shows or hides delete icons after the next rebind.
	 */
	var isEditable = false
	/**
	 * Called with a null view, so it cannot tell which row was long-pressed; when it is unset the
	 * long press is not consumed.
	 */
	var longClickListener: View.OnClickListener? = null
	
	/**
	 * Receives the layout position of the row whose delete icon was tapped.
	 */
	var deleteListener: IntCallback? = null
	
	/**
	 * These three colors are resolved once from resources in init and reused for every bind.
	 */
	private var selectedColor: Int
	private var normalTextColor: ColorStateList
	private var darkTextColor: ColorStateList
	override fun getItemCount(): Int {
		return if (items == null) {
			0
		} else items!!.size
	}
	
	// the selected id, or "" when it is not in the current list
	val selectedBbsId: String?
		get() {
			// Null and empty ids both give "", so this getter never returns null; with selectedId
			// "7" and item ids "3" and "7" it returns "7", and "" once "7" leaves the list.
			if (selectedId == null || selectedId == "") return ""
			if (items != null) {
				var item: BBSItem
				for (o in items!!) {
					item = o
					if (selectedId == item.bbsid) return selectedId
				}
			}
			return ""
		}
	
	fun setSelectedBbsId(id: String?) {
		selectedId = id
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		var u: View? = null
		u = LayoutInflater.from(parent.context).inflate(R.layout.choose_bbs_item, null, false)
		return BbsChooseViewHolder(u!!)
	}
	
	protected var itemClickListener: ItemClickListener? = null
	fun setOnItemClickListener(r: ItemClickListener) {
		itemClickListener = r
	}
	
	fun bindItem(holder: BbsChooseViewHolder?, item: BBSItem?) {
		if (holder == null) return
		if (item == null) return
		// Set on every bind because holders are recycled and could otherwise keep a previous row's
		// icon state.
		holder.deleteImage.visibility = if (isEditable) View.VISIBLE else View.GONE
		holder.setBbsItem(item)
		holder.nameView.text = item.bbsname
		// A null bbsid never counts as selected, even when selectedId is also null, because this
		// check comes before the equality test.
		if (item.bbsid != null) {
			if ((item.bbsid == selectedId)) {
				holder.nameView.setBackgroundResource(R.drawable.choose_bbs_bg_green)
				holder.nameView.setTextColor(selectedColor)
			} else {
				holder.nameView.setBackgroundResource(R.drawable.bbs_choose_item_sel)
				// Skin mode is read at bind time, so switching it only changes rows that are bound
				// again.
				if (SessionManager.getInstance().isSkinMode()) {
					holder.nameView.setTextColor(darkTextColor)
				} else {
					holder.nameView.setTextColor(normalTextColor)
				}
			}
		} else {
			holder.nameView.setBackgroundResource(R.drawable.bbs_choose_item_sel)
			if (SessionManager.getInstance().isSkinMode()) {
				holder.nameView.setTextColor(darkTextColor)
			} else {
				holder.nameView.setTextColor(normalTextColor)
			}
		}
	}
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val h = holder as BbsChooseViewHolder
		// getItemCount reports 0 for a null list, so this is reached only when items is non-null.
		val item: BBSItem? = items!![position]
		bindItem(h, item)
	}
	
	inner class BbsChooseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
		lateinit var nameView: TextView
		lateinit var deleteImage: ImageView
		
		fun setBbsItem(item: BBSItem?) {}
		override fun onClick(v: View) {
			// layoutPosition is the row's current place in the layout, so the listener gets the
			// index as drawn.
			if (itemClickListener != null) itemClickListener!!.onItemClick(v, layoutPosition)
		}
		
		init {
			nameView = itemView.findViewById(R.id.textViewName)
			deleteImage = itemView.findViewById(R.id.imageViewDel)
			deleteImage.setOnClickListener(object : View.OnClickListener {
				override fun onClick(v: View?) {
					if (deleteListener != null) {
						deleteListener!!.onSelected(layoutPosition)
					}
				}
			})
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
		selectedColor = this.context.resources.getColor(R.color.choose_bbs_select)
		normalTextColor = this.context.resources.getColorStateList(R.color.choose_bbs_text)
		darkTextColor = this.context.resources.getColorStateList(R.color.choose_bbs_text_dark)
	}
}
