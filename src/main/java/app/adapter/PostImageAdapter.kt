/*
 * Shows the images attached to a post in a RecyclerView, each row holding either a picture or the
 * add button, plus an upload progress overlay. Paths arrive through setImagePaths, which notifies,
 * or resetImagePaths, which does not. Upload progress per path lives in progressMap, which callers
 * fill through getProgressMap. Compression status per path is read from the SendPost given to
 * setSendPost. bindImage combines all three for each row. Row taps go to the ItemClickListener,
 * and taps on the delete control go to the IntCallback with the row position.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.PostAct
import com.quatafen.tt.modules.SendPost
import com.quatafen.tt.view.RoundSqureImageView
import callback.IntCallback
import app.util.GlideUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Shows the images attached to a post. The entry whose path equals PostAct.addTag is
 * drawn as an add button with no delete control.
 */
class PostImageAdapter(private val context: Activity, private val clickListener: ItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var imagePaths: ArrayList<String?>? = ArrayList<String?>()
    private val requestOptions: RequestOptions
    private var listener: IntCallback? = null
    private var sendPost: SendPost? = null
    /**
     * Keyed by image path. ConcurrentHashMap lets progress be written off the UI thread while
     * binding reads it. New values only appear on screen after the caller notifies the adapter.
     */
    private val progressMap = ConcurrentHashMap<String, Int>()
    /**
     * Holds PostAct.addTag, the marker path that bindImage compares each entry against.
     */
    private val userId: String?

    init {
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.mipmap.img_s)
            .placeholder(R.mipmap.img_s)
        requestOptions = options
        val commentsString = context.resources.getString(R.string.comments)
        val floorString = context.resources.getString(R.string.floor)
        val moreString = context.resources.getString(R.string.see_more)
        userId = PostAct.addTag
    }

    fun getListener(): IntCallback? {
        return listener
    }

    fun getProgressMap(): ConcurrentHashMap<String, Int> {
        return progressMap
    }

    fun getImagePaths(): ArrayList<String?>? {
        return imagePaths
    }

    protected fun getClickListener(): ItemClickListener? {
        return clickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // As in bindImage's callers generally, every entry must be non-null here or the !! throws.
        bindImage(holder as ImageViewHolder?, imagePaths!![position]!!)
    }

    fun bindImage(holder: ImageViewHolder?, path: String?) {
        if (holder == null || path == null) return
        holder.setPath(path)
        // the add-image entry shows the add button instead of a picture
        if (userId!! == path) {
            // Clearing cancels any pending Glide load on this recycled view, so an earlier picture
            // request cannot later overwrite the add icon.
            Glide.with(context).clear(holder.getImage())
            holder.getImage().setImageResource(R.mipmap.btn_add_s)
            holder.getDeleteButton().visibility = View.GONE
        } else {
            // Null when no SendPost is set or the path has no entry yet; either case falls through
            // to the placeholder.
            val isOk =
                sendPost?.mImgCompressMap?.get(holder.getPath()!!) ?: null
            if (isOk != null && isOk == SendPost.IMG_WORKOK) {
                GlideUtils.loadUrl(
                    context, requestOptions, holder.getPath().toString(), holder.getImage()
                )
            } else {
                // Until compression reports IMG_WORKOK, the view is cleared and shows img_s, so a
                // recycled row never keeps another image.
                Glide.with(context).clear(holder.getImage())
                holder.getImage().setImageResource(R.mipmap.img_s)
            }
            holder.getDeleteButton().visibility = View.VISIBLE
            // Set visible here, but the progress branch below may hide it again.
            holder.getLayoutBg().visibility = View.VISIBLE
        }
        // 0..99 uploading, 100 and above done, below 0 failed
        val p = progressMap[path] ?: 0
        if (p >= 0 && p < 100) {
            holder.getLayoutBg().visibility = View.VISIBLE
            holder.getImageBg().visibility = View.VISIBLE
            holder.getProgressText().visibility = View.VISIBLE
            holder.getProgressText().text = p.toString() + "%"
            holder.getFailLayout().visibility = View.GONE
        } else if (p >= 100) {
            holder.getLayoutBg().visibility = View.GONE
            holder.getImageBg().visibility = View.GONE
        } else {
            holder.getLayoutBg().visibility = View.VISIBLE
            holder.getImageBg().visibility = View.VISIBLE
            holder.getProgressText().visibility = View.GONE
            holder.getFailLayout().visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the list and redraws every row.
     */
    fun setImagePaths(w: ArrayList<String?>?) {
        imagePaths = w
        notifyDataSetChanged()
    }
    
    fun setListener(ic: IntCallback?) {
        listener = ic
    }

    /**
     * Swaps the list without notifying, so the caller must issue the matching notify call before
     * the next layout, or RecyclerView sees stale counts.
     */
    fun resetImagePaths(w: ArrayList<String?>?) {
        imagePaths = w;
    }

    fun setSendPost(sendPost: SendPost?) {
        this.sendPost =sendPost
    }

    override fun getItemCount(): Int {
        return if (imagePaths == null) 0 else imagePaths!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_post_img, parent, false)
        return ImageViewHolder(v)
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val image: RoundSqureImageView
        private val imageBg: RoundSqureImageView
        private val deleteButton: ImageView
        private var path: String? = null;
        private val layoutBg: View
        private val progressText: TextView

        private val failLayout: View
        init {
            image = itemView.findViewById(R.id.image)
            imageBg = itemView.findViewById(R.id.image_bg)
            deleteButton = itemView.findViewById(R.id.imageViewDel)
            // Reports the row's adapterPosition to IntCallback.onSelected. The value can be -1
            // (NO_POSITION) while the row is being removed.
            deleteButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (getListener() != null) {
                        val ex = getListener()!!
                        ex.onSelected(adapterPosition)
                    }
                }
            })
            itemView.setOnClickListener(this)
            layoutBg = itemView.findViewById(R.id.layoutBg)
            progressText = itemView.findViewById<TextView>(R.id.textProgress)
            failLayout = itemView.findViewById<View>(R.id.layoutFail)
            val imageFail = itemView.findViewById<View>(R.id.imageFail) as ImageView
            val textFail = itemView.findViewById<View>(R.id.textFail) as TextView

            // The background image is set once when the holder is created; bindImage only toggles
            // its visibility afterwards.
            imageBg.setImageResource(R.mipmap.ft_imgbg)
            image.applyRoundCorners()
        }

        fun getImage(): RoundSqureImageView {
            return image
        }
        fun getDeleteButton(): ImageView {
            return deleteButton
        }

        fun getImageBg(): RoundSqureImageView {
            return imageBg
        }
        fun getPath(): String? {
            return path
        }
        fun setPath(p: String) {
            path = p
        }
        fun getLayoutBg(): View {
            return layoutBg
        }
        fun getFailLayout(): View {
            return failLayout
        }
        fun getProgressText(): TextView {
            return progressText
        }

        /**
         * Forwards taps on the whole row, including the add entry, with the row's adapter
         * position.
         */
        override fun onClick(v: View) {
            if (getClickListener() != null) getClickListener()!!
                .onItemClick(v, adapterPosition)
        }
    }
}
