/*
 * Binds thread list items into RecyclerView rows built from gyg_item, showing per item a video
 * cover, a single image with inline text, a grid of up to nine thumbnails, or text only.
 * onBindViewHolder applies the font size setting and then calls bindItem. bindItem fills author,
 * date and counts, loads follow and like records from DbHelper into the holder, and dispatches to
 * bindVideo or bindImageLayout, which in turn calls bindImages. Each holder installs its click
 * handlers once, when it is created. They read the thread and records stored by the latest bind,
 * so they act on whichever item the row currently shows. setItems swaps the whole list and redraws
 * every row.
 */
package app.adapter

import android.app.Activity
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.DbHelper
import app.fans.GygListFragment
import app.listener.ItemClickListener
import app.util.SessionManager
import app.util.AppUtils
import app.util.DateFormats
import app.util.FollowTracker
import app.util.GlideUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.ChannelAct
import com.quatafen.tt.act.ReplyListAct
import com.quatafen.tt.fragment.GygTabLayoutFragment
import com.quatafen.tt.fragment.MainTabLayout
import com.quatafen.tt.modules.FollowDB
import com.quatafen.tt.modules.LikeDB
import com.quatafen.tt.modules.ThreadListItem
import java.util.Observer

/**
 * fromMainTab picks the tag that the board link broadcasts with, and likeObserver is handed to
 * FollowTracker.like when a row is liked.
 */
class ThreadListAdapter(
    activity: Activity,
    val fromMainTab: Boolean,
    val likeObserver: Observer?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val activity: Activity = activity

    protected var itemClickListener: ItemClickListener? = null
    /**
     * Holds the size last computed by applyTextSize and is overwritten on every bind.
     */
    private var textSize = 0f

    /**
     * Starts empty; setItems may set it to null, which getItemCount reports as zero rows.
     */
    private var items: ArrayList<ThreadListItem>? = ArrayList()
    /**
     * Thumbnails and video covers are cached on disk and show img_s while loading and on error.
     */
    private val imageOptions: RequestOptions = run {
        (RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.mipmap.img_s) as RequestOptions)
            .placeholder(R.mipmap.img_s)
    }

    private val avatarOptions: RequestOptions = run {
        (RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.mipmap.wd_mr_head) as RequestOptions)
            .placeholder(R.mipmap.wd_mr_head)
    }

    init {
        activity.resources.getString(R.string.comments)
        activity.resources.getString(R.string.floor)
    }

    /**
     * Maps the stored font size setting to a title size in sp one step larger: 13 gives 16, 15
     * gives 19, 19 gives 22, and any other value, such as 17, falls back to 19.
     */
    fun applyTextSize(holder: ThreadViewHolder?) {
        // 如果holder为null，直接返回不处理
        if (holder == null) return

        // 根据用户设置的字体大小，设置文本框的字号大小，默认19号字
        textSize = when (SessionManager.getInstance().fontSize) {
            13 -> 16f
            15 -> 19f
            19 -> 22f
            else -> 19f
        }

        holder.textTitle.textSize = textSize
    }

    /**
     * Fills the nine grid cells from pic_src and hides the unused ones. With five URLs, cells 0 to
     * 4 load and show, then the second loop walks 8 down to 5 and makes those invisible, so they
     * keep their space. count comes from getPicInt, not from the URL list, and only drives the
     * total badge.
     */
    fun bindImages(holder: ThreadViewHolder?, item: ThreadListItem?) {
        // 检查holder和item是否为null，如有一个为null则直接返回不处理
        if (holder == null || item == null) return

        val count = item.getPicInt()
        val urls = item.pic_src
        // A null or empty URL list gives 0, so no cell is loaded.
        val size = urls?.takeUnless { it.isEmpty() }?.size ?: 0

        // 条件满足时预加载对应的大图
        val wifi = AppUtils.isWifiConnected(activity)

        // 显示图片
        for (i in 0 until size) {
            val imageUrl = urls!![i]
            // 加载图片URL
            GlideUtils.loadUrl(activity, imageOptions, imageUrl, holder.imageViews[i])
            holder.imageViews[i].visibility = View.VISIBLE
            // On Wi-Fi, a thumbnail whose URL ends with SMALL_JPG_END has its BIG_JPG_END
            // counterpart preloaded into Glide's cache ahead of use.
            if (wifi && imageUrl != null && imageUrl.endsWith(AppUtils.SMALL_JPG_END, false)) {
                val mo = imageUrl.replace(AppUtils.SMALL_JPG_END, AppUtils.BIG_JPG_END, false)
                GlideUtils.preloadImage(activity, imageOptions, mo)
            }
        }

        // 需要隐藏的图片
        for (i in 8 downTo size) {
            holder.imageViews[i].visibility = View.INVISIBLE
        }

        // 图片数量大于9时显示总数
        if (count > 9) {
            holder.textTotalCount.text = "" + count
            holder.textTotalCount.visibility = View.VISIBLE
        } else {
            holder.textTotalCount.visibility = View.GONE
        }
    }

    /**
     * Does nothing when getPicInt is 0 or less; bindItem only calls it with a positive count.
     */
    fun bindImageLayout(holder: ThreadViewHolder?, item: ThreadListItem?) {
        if (holder == null || item == null) return

        // only when image count > 0
        if (item.getPicInt() > 0) {
            // For a single picture, title and content move into text1Title beside imageOne, while
            // the main title and the grid are hidden.
            if (item.getPicInt() == 1) {
                holder.textTitle.visibility = View.GONE
                holder.layout1Image.visibility = View.VISIBLE
                holder.layout1Video.visibility = View.GONE
                holder.text1Title.text = item.title + "；" + Html.fromHtml("" + item.content)
                holder.layoutImage9All.visibility = View.GONE
                holder.textTotalCount.visibility = View.GONE
                item.pic_src?.let {
                    if (it.size > 0) GlideUtils.loadUrl(activity, imageOptions, it[0], holder.imageOne)
                }
            } else {
                // 显示textTitle， 隐藏layout1Image
                holder.textTitle.visibility = View.VISIBLE
                holder.layout1Image.visibility = View.GONE
                holder.layout1Video.visibility = View.GONE
                // 显示layoutImage9All，根据图片数量显示其中的一至三行
                holder.layoutImage9All.visibility = View.VISIBLE
                val picCount = item.getPicInt()
                // Rows are revealed by count: 2 or 3 show the first row, 4 to 6 show two, and 7 or
                // more show all three. For example, 5 shows layoutImage0 and layoutImage3.
                if (picCount in 1..3) {
                    holder.layoutImage0.visibility = View.VISIBLE
                    holder.layoutImage3.visibility = View.GONE
                    holder.layoutImage6.visibility = View.GONE
                } else if (picCount in 4..6) {
                    holder.layoutImage0.visibility = View.VISIBLE
                    holder.layoutImage3.visibility = View.VISIBLE
                    holder.layoutImage6.visibility = View.GONE
                } else {
                    holder.layoutImage0.visibility = View.VISIBLE
                    holder.layoutImage3.visibility = View.VISIBLE
                    holder.layoutImage6.visibility = View.VISIBLE
                }
                bindImages(holder, item)
            }
        }
    }

    /**
     * Click listeners are set again on every bind, so each lambda captures this item rather than
     * one the recycled row showed before.
     */
    fun bindItem(holder: ThreadViewHolder?, item: ThreadListItem?, position: Int) {
        if (holder == null || item == null) return

        // The separator line is hidden above the first row only.
        if (position == 0) {
            holder.line.visibility = View.GONE
        } else {
            holder.line.visibility = View.VISIBLE
        }

        holder.layoutFace.setOnClickListener {
            ChannelAct.launch(item.authorid, activity)

        }

        holder.textBBS.setOnClickListener {
            // An item without a sitename takes src as its name before it is handed to
            // GygListFragment.
            if (TextUtils.isEmpty(item.sitename)) {
                item.sitename = item.src
            }
            GygListFragment.addFromThread(item)
            // The broadcast tag depends on whether this list sits in the main tab.
            val cTab = if (fromMainTab) GygTabLayoutFragment.gygDirectTag else MainTabLayout.ACTION_BBS_DIRECT
            MainTabLayout.sendBbsBroadcast(activity, item.bbsid, cTab)
        }

        // 显示规则：[标题]+[；]+[正文内容]
        holder.textTitle.text = item.title + "；" + Html.fromHtml("" + item.content)

        // 头像
        GlideUtils.loadAvatar(activity, avatarOptions, item.authorid, holder.imageFace)
        holder.textFrom.text = item.author
        // A dateline that yields a positive number is formatted as a date; anything yielding 0 or
        // less, such as text that is already formatted, is shown as it is.
        if (AppUtils.parseLongOrZero(item.dateline)>0) {
            holder.textDate.text = DateFormats.formatDateSlashFromLong(AppUtils.parseLongOrZero(item.dateline))
        } else {
            holder.textDate.text = item.dateline
        }
        holder.textBBS.text = item.src

        // 保存当前帖子
        holder.thread = item
        // Follow and like records are looked up on every bind and kept on the holder. The click
        // handlers toggle from these values, and the label and icon set here match them.
        holder.followDb = DbHelper.findFollow(item.authorid)
        holder.likeDb = DbHelper.findLikeDB(item.cid)
        holder.textFollow.setText(if (holder.followDb != null) R.string.followed else R.string.follow_gyg)
        holder.imageZan.setImageResource(
            if (holder.likeDb != null) R.mipmap.list_zan_down else R.mipmap.list_zan
        )

        holder.textLikes.text = "" + item.likes
        holder.textComments.text = item.replies
        // Video takes precedence, so an item with both a video and pictures shows only the video
        // cover.
        if (item.getVideoInt() > 0) {
            holder.textTitle.visibility = View.VISIBLE
            bindVideo(holder, item)
        } else {
            if (item.getPicInt() > 0) {
                bindImageLayout(holder, item)
            } else {
                // With no video and no pictures, only the text title remains and every media area
                // is hidden.
                holder.textTitle.visibility = View.VISIBLE
                holder.layoutImage9All.visibility = View.GONE
                holder.layout1Image.visibility = View.GONE
                holder.layout1Video.visibility = View.GONE
                holder.textTotalCount.visibility = View.GONE
            }
        }
    }

    /**
     * Stores the given list itself and redraws all rows; passing null shows no rows.
     */
    fun setItems(items: ArrayList<ThreadListItem>?) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    /**
     * Hides every image layout so that only the video cover area shows for this row.
     */
    fun bindVideo(holder: ThreadViewHolder?, item: ThreadListItem?) {
        if (holder == null || item == null) return

        // 显示视频相关的UI，隐藏图片相关的UI
        holder.layout1Video.visibility = View.VISIBLE
        holder.layout1Image.visibility = View.GONE
        holder.layoutImage9All.visibility = View.GONE
        holder.textTotalCount.visibility = View.GONE

        // 加载视频封面图
        GlideUtils.loadUrl(activity, imageOptions, item.video_pic, holder.imageVideo)
    }

    /**
     * Returning 0 for a null list also keeps onBindViewHolder's items!! from being reached in that
     * case.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ThreadViewHolder
        val item = items!![position]

        // 根据用户设置的字体大小，设置文本框的字号大小，默认19号字
        applyTextSize(holder)
        bindItem(holder, item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.gyg_item, parent, false)
        return ThreadViewHolder(view)
    }

    /**
     * Looks up its views once. Its handlers expect bindItem to have run first, because several of
     * them dereference thread with !!.
     */
    inner class ThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val layoutFace = itemView.findViewById<View>(R.id.layoutFace)
        val imageFace = itemView.findViewById<ImageView>(R.id.imageFace)
        val textTitle = itemView.findViewById<TextView>(R.id.textTitle)
        val textFrom = itemView.findViewById<TextView>(R.id.textViewFrom)
        val textBBS = itemView.findViewById<TextView>(R.id.textBBS)
        val textDate = itemView.findViewById<TextView>(R.id.textDate)

        val textFollow = itemView.findViewById<TextView>(R.id.textViewFollow)

        val textLikes = itemView.findViewById<TextView>(R.id.textViewLikes)
        val textComments = itemView.findViewById<TextView>(R.id.textViewComReply)
        val imageOne = itemView.findViewById<ImageView>(R.id.imageView1Img)
        val layoutImage9All = itemView.findViewById<View>(R.id.layoutImage9All)
        val layoutImage0 = itemView.findViewById<View>(R.id.layoutImage0)
        val layoutImage3 = itemView.findViewById<View>(R.id.layoutImage3)
        val layoutImage6 = itemView.findViewById<View>(R.id.layoutImage6)

        private val layoutFollow = itemView.findViewById<View>(R.id.layoutFollow)
        private val layoutComment = itemView.findViewById<View>(R.id.layoutComment)
        private val layoutZan = itemView.findViewById<View>(R.id.layoutZan)
        val imageZan = itemView.findViewById<ImageView>(R.id.imageViewZan)

        val textTotalCount = itemView.findViewById<TextView>(R.id.textViewTotalCount)

        val layout1Image = itemView.findViewById<View>(R.id.layout1Image)
        val text1Title = itemView.findViewById<TextView>(R.id.text1Title)
        val layout1Video = itemView.findViewById<View>(R.id.layout1Video)
        val imageVideo = itemView.findViewById<ImageView>(R.id.imageView1Video)

        val line = itemView.findViewById<View>(R.id.line)

        private val imageIds = intArrayOf(
            R.id.imageView0,
            R.id.imageView1,
            R.id.imageView2,
            R.id.imageView3,
            R.id.imageView4,
            R.id.imageView5,
            R.id.imageView6,
            R.id.imageView7,
            R.id.imageView8,
        )

        /**
         * Holds the nine grid cells in imageIds order; bindImages indexes them 0 to 8.
         */
        val imageViews = ArrayList<ImageView>()
        var thread: ThreadListItem? = null
        var followDb: FollowDB? = null
        var likeDb: LikeDB? = null

        init {
            val videoIcon = itemView.findViewById<ImageView>(R.id.image1ViewVideoIcon)

            // Collects the nine cells and replaces each cell's layout id with its index, 0 to 8,
            // once it has been found.
            var i = 0
            val length = imageIds.size - 1
            while (i <= length) {
                val imageView = itemView.findViewById<ImageView>(imageIds[i])
                imageView.id = i
                imageViews.add(i, imageView)
                if (i == length) break
                i++
            }

            // With no record, a tap builds a FollowDB from the thread's author, stores it and
            // tells FollowTracker. With a record, the tap passes it to DbHelper.saveFollow, clears
            // it and unfollows.
            layoutFollow.setOnClickListener {
                if (followDb == null) {
                    followDb = FollowDB().apply {
                        uid = thread!!.authorid
                        username = thread!!.author
                    }

                    textFollow.setText(R.string.followed)

                    DbHelper.upsertFollow(followDb)
                    FollowTracker.follow(thread!!.authorid)
                } else {
                    DbHelper.saveFollow(followDb)
                    followDb = null
                    textFollow.setText(R.string.follow_gyg)

                    FollowTracker.unfollow(thread!!.authorid)
                }
            }

            // Liking only goes one way: with no record, a LikeDB for the thread's cid is stored
            // and the icon switches. The shown count also rises locally, for example from "7" to
            // "8". A tap while a record exists does nothing.
            layoutZan.setOnClickListener {
                if (likeDb == null) {
                    likeDb = LikeDB().apply {
                        cid = thread!!.cid
                    }

                    imageZan.setImageResource(R.mipmap.list_zan_down)
                    DbHelper.upsertLike(likeDb)

                    if (thread != null) {
                        FollowTracker.like(thread!!.cid, likeObserver)
                        thread!!.likes = "" + (AppUtils.parseIntOrZero(thread!!.likes) + 1)
                        textLikes.text = "" + thread!!.likes
                    }
                }
            }

            // Opens the reply list for the thread currently bound to this row.
            layoutComment.setOnClickListener {
                if (thread != null) {
                    ReplyListAct.start(activity, thread!!.cid, "", 0, false)
                }
            }

            itemView.setOnClickListener(this)
        }

        /**
         * Reports layoutPosition to the listener; with no listener set, taps on the row body do
         * nothing.
         */
        override fun onClick(v: View) {
            itemClickListener?.onItemClick(v, layoutPosition)
        }
    }
}
