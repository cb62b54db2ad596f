/*
 * Binds reply items into a RecyclerView list, where each row shows the avatar, name, decoded reply
 * text with a reply count, an optional quoted parent reply, the date, a picture, and like and
 * dislike counts. onBindViewHolder first picks text sizes from the session font setting, then lets
 * subclasses adjust the item through bindUpFloor, then fills the content, and last sets the vote
 * and floor state. Vote state comes from local like and dislike records looked up by threadId and
 * reply id. The holder keeps those records so its tap handlers can toggle them. The companion
 * formatter builds the styled spans that bindContent puts into the text views.
 */
package app.adapter

import android.app.Activity
import android.graphics.Color
import android.text.Html
import android.text.Spanned
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.DbHelper
import app.util.SessionManager
import app.util.AppUtils
import app.util.DateFormats
import app.util.GlideUtils
import callback.IntHandler
import callback.ReplyActionListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.ChannelAct
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.act.NewsDetailActivity
import com.quatafen.tt.act.ReplyListAct
import com.quatafen.tt.act.ReportAct
import com.quatafen.tt.modules.DisLikeReplyDB
import com.quatafen.tt.modules.LikeReplyDB
import com.quatafen.tt.modules.ReplyItem
import app.listener.ItemClickListener
import java.util.Observer
import java.util.regex.Pattern

/**
 * threadId goes to every record lookup, API call and launched screen. dislikeEnabled decides
 * whether holders show the dislike area when they are created, and whether bindVoteAndFloor fills
 * that area.
 */
open class ReplyAdapter2(
    context: Activity,
    val threadId: String?,
    private var dislikeEnabled: Boolean,
    private val observer: Observer?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is null after setItems(null), and getItemCount then returns 0.
     */
    private var items: ArrayList<ReplyItem>? = null
    val activity: Activity
    private val newlinePattern = Pattern.compile("\r|\n")
    private val avatarOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .error(R.mipmap.wd_mr_head)
        .placeholder(R.mipmap.wd_mr_head)
    private var titleTextSize = 18f
    private var contentTextSize = 12f
    protected var clickListener: ItemClickListener? = null
        private set
    var replyListener: IntHandler? = null
    var upFloorListener: ReplyActionListener? = null
    /**
     * Appended after the floor number in floorView. It is read once from resources at
     * construction.
     */
    var floorLabel: String

    init {
        items = ArrayList()
        activity = context
        val res = activity.resources
        res.getString(R.string.comments)
        floorLabel = res.getString(R.string.floor)
        res.getString(R.string.see_more)
    }

    /**
     * Maps the session font setting to a title size and a content size. For example, 13 gives 14
     * and 12, and any value other than 19, 13 or 15 gives 16 and 14. The sizes stay in adapter
     * fields for later use.
     */
    fun applyTextSizes(holder: ReplyViewHolder?) {
        if (holder == null) return
        val settings = SessionManager.getInstance()
        when (settings.getFontSize()) {
            19 -> {
                titleTextSize = 18f; contentTextSize = 14f
            }
            13 -> {
                titleTextSize = 14f; contentTextSize = 12f
            }
            15 -> {
                titleTextSize = 16f; contentTextSize = 12f
            }
            else -> {
                titleTextSize = 16f; contentTextSize = 14f
            }
        }
        holder.titleView.textSize = titleTextSize
        holder.upFloorView.textSize = titleTextSize
    }

    /**
     * Replaces the list by reference and redraws every row.
     */
    fun setItems(replies: ArrayList<ReplyItem>?) {
        items = replies
        notifyDataSetChanged()
    }

    /**
     * Only later binds and newly created holders see this change. Holders that already exist keep
     * the dislike area visibility chosen in their constructor.
     */
    fun setShowDislike(show: Boolean) {
        dislikeEnabled = show
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        clickListener = listener
    }

    /**
     * When a local record exists but the server count is 0, "1" is shown so the user's own vote is
     * visible. For example, likes "0" with a stored like shows 1, and likes "5" shows 5. The
     * dislike part is skipped when dislikes are off, so those views keep whatever they last held.
     */
    open fun bindVoteAndFloor(holder: ReplyViewHolder?, item: ReplyItem?) {
        if (holder == null || item == null) return
        if (dislikeEnabled) {
            holder.dislikeDb = DbHelper.findDisLikeReply(threadId, item.rid)
            val dislikes = AppUtils.parseIntOrZero(item.dislike)
            if (holder.dislikeDb != null) {
                holder.caiImage.setImageResource(R.mipmap.icon_cai_down)
                if (dislikes == 0) holder.caiCountView.text = "1"
                else holder.caiCountView.text = "$dislikes"
            } else {
                holder.caiImage.setImageResource(R.mipmap.icon_cai)
                holder.caiCountView.text = "$dislikes"
            }
        }
        holder.likeDb = DbHelper.findLikeReply(threadId, item.rid)
        if (holder.likeDb != null) {
            holder.zanImage.setImageResource(R.mipmap.icon_zan_down)
            if (AppUtils.parseIntOrZero(item.likes) == 0) holder.zanCountView.text = "1"
            else holder.zanCountView.text = item.likes
        } else {
            holder.zanImage.setImageResource(R.mipmap.icon_zan)
            holder.zanCountView.text = item.likes
        }
        holder.floorView.text = "${item.floor} $floorLabel"
    }

    /**
     * Returns null for any position outside 0 until itemCount instead of throwing.
     */
    fun getItem(position: Int): ReplyItem? {
        val list = items
        return if (list != null && position >= 0 && position < itemCount) list[position] else null
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as ReplyViewHolder
        val item = items!![position]
        h.itemPosition = position
        // Must run before bindContent, which reads the size fields set here for the count span
        // ratio.
        applyTextSizes(h)
        bindUpFloor(h, item)
        bindContent(h, item)
        bindVoteAndFloor(h, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_comment_item, parent, false)
        // The current dislikeEnabled is fixed into the holder here.
        return ReplyViewHolder(view, dislikeEnabled, observer)
    }

    /**
     * Hook for subclasses. It runs before bindContent, so changes it makes to the item affect the
     * up-floor check there.
     */
    open fun bindUpFloor(holder: ReplyViewHolder?, item: ReplyItem?) {}

    fun bindContent(holder: ReplyViewHolder?, item: ReplyItem?) {
        if (holder == null || item == null) return
        holder.item = item
        // Line breaks are removed and the text is decoded once per bind. The item keeps its
        // original text.
        val matcher = newlinePattern.matcher(item.r_content ?: "")
        val content = NewsDetailActivity.decodeText(matcher.replaceAll(""))
        // A positive sizeInt means the reply is shown shortened with the " more ▶" marker.
        // Otherwise the full text is shown with only the count styled.
        if (item.sizeInt > 0) {
            ReplyTextFormatter.setTruncatedText(
                holder.titleView,
                content,
                AppUtils.parseIntOrZero(item.replies),
                contentTextSize,
                titleTextSize
            )
            holder.titleView.invalidate()
        } else {
            ReplyTextFormatter.setFullText(
                holder.titleView,
                content,
                AppUtils.parseIntOrZero(item.replies),
                contentTextSize,
                titleTextSize
            )
        }
        holder.faceLayout.tag = holder
        // The listener reads holder.item at click time, so after the row is recycled it opens the
        // channel of the row's current item.
        holder.faceLayout.setOnClickListener { v ->
            if (v.tag != null && holder.item != null) {
                ChannelAct.launch(holder.item!!.uid, activity)
            }
        }
        GlideUtils.loadAvatar(activity, avatarOptions, item.uid, holder.faceImage)
        holder.fromView.text = NewsDetailActivity.decodeText(item.username)
        // The quoted parent reply shows only when both up_floor and up_username are non-empty.
        var showUpFloor = item.up_floor != null && item.up_floor != ""
        if (showUpFloor) showUpFloor = item.up_username != null && item.up_username != ""
        holder.upFloorView.visibility = if (showUpFloor) View.VISIBLE else View.GONE
        if (showUpFloor) {
            if (item.upSizeInt > 0) {
                ReplyTextFormatter.setTruncatedText(holder.upFloorView, NewsDetailActivity.decodeText(item.up_username + ":" + item.up_content))
                holder.upFloorView.invalidate()
            } else {
                holder.upFloorView.text = NewsDetailActivity.decodeText(item.up_username + ":" + item.up_content)
            }
        }
        // A positive number is treated as a timestamp for the formatter. Zero, negative or
        // non-numeric values are shown as the raw string.
        val dateInt = AppUtils.parseIntOrZero(item.dateline)
        if (dateInt > 0) {
            holder.dateView.text = DateFormats.formatDateTimeMinute(dateInt.toLong())
        } else {
            holder.dateView.text = item.dateline
        }
        // Visibility is set on both branches, so a recycled row does not keep showing an earlier
        // picture.
        if (TextUtils.isEmpty(item.r_pic)) {
            holder.commentImage.visibility = View.GONE
        } else {
            holder.commentImage.visibility = View.VISIBLE
            GlideUtils.loadImage(activity, item.r_pic, holder.commentImage)
        }
    }

    fun setTitleVisible(visible: Boolean) {}

    /**
     * Holds the row's views, the bound item and its local like and dislike records. The bind
     * methods write these fields on each bind, and the click handlers read them when tapped.
     */
    inner class ReplyViewHolder(itemView: View, dislike: Boolean, val observer: Observer?) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var item: ReplyItem? = null
        var likeDb: LikeReplyDB? = null
        var dislikeDb: DisLikeReplyDB? = null
        /**
         * Set in onBindViewHolder and passed to replyListener, whereas onClick uses
         * layoutPosition.
         */
        var itemPosition = 0
        val faceLayout: View
        val faceImage: ImageView
        val titleView: TextView
        val fromView: TextView
        val commentImage: ImageView
        val floorView: TextView
        val dateView: TextView
        private val reportView: View
        val upFloorView: TextView
        val zanCountView: TextView
        val zanImage: ImageView
        private val zanLayout: View
        private val caiLayout: View
        val replyLayout: View
        val caiImage: ImageView
        val caiCountView: TextView

        override fun onClick(v: View) {
            clickListener?.onItemClick(v, layoutPosition)
        }

        init {
            faceLayout = itemView.findViewById(R.id.layoutFace)
            faceImage = itemView.findViewById(R.id.imageFace)
            titleView = itemView.findViewById(R.id.textTitle)
            fromView = itemView.findViewById(R.id.textViewFrom)
            commentImage = itemView.findViewById(R.id.imageViewComment)
            floorView = itemView.findViewById(R.id.textFloor)
            dateView = itemView.findViewById(R.id.textDate)
            reportView = itemView.findViewById(R.id.textReport)
            upFloorView = itemView.findViewById(R.id.textViewContentUpFloor)
            zanCountView = itemView.findViewById(R.id.textViewComZan)
            zanImage = itemView.findViewById(R.id.imageViewComZan)
            zanLayout = itemView.findViewById(R.id.layoutZan)
            caiLayout = itemView.findViewById(R.id.layoutCai)
            replyLayout = itemView.findViewById(R.id.textViewComReply)
            caiImage = itemView.findViewById(R.id.imageViewComCai)
            caiCountView = itemView.findViewById(R.id.textViewComCai)
            // Decided once per holder from the flag passed at creation.
            caiLayout.visibility = if (dislike) View.VISIBLE else View.GONE
            zanLayout.setOnClickListener {
                if (AppUtils.isLoggedInOrRedirect()) {
                    if (item != null && item != null) {
                        MyApp.getInstance().api.likeReply(threadId, item?.rid, null)
                    }
                    // The local toggle runs only when the login check passes. Its result replaces
                    // likeDb, so the next tap toggles from the new state.
                    likeDb = ReplyListAct.toggleLike(threadId, zanImage, zanCountView, likeDb, item)
                }
            }
            caiLayout.setOnClickListener {
                if (AppUtils.isLoggedInOrRedirect()) {
                    if (item != null && item != null) {
                        // The adapter's observer is passed to the dislike request, while the like
                        // request gets null.
                        MyApp.getInstance().api.dislikeItem(threadId, item?.rid, observer)
                    }
                    dislikeDb = ReplyListAct.toggleDislike(threadId, caiImage, caiCountView, dislikeDb, item)
                }
            }
            replyLayout.setOnClickListener { replyListener?.onIntValue(itemPosition) }
            // An upFloorListener, when set, takes over from the default ReplyListAct screen. Both
            // receive the parent reply id uprid, 1, and whether the parent is shortened.
            upFloorView.setOnClickListener {
                upFloorListener?.let { l ->
                    val it = item
                    l.onReplyAction(it!!, activity, threadId!!, it.uprid!!, 1, it.upSizeInt > 0)
                } ?: run {
                    ReplyListAct.start(activity, threadId, item!!.uprid, 1, item!!.upSizeInt > 0)
                }
            }
            titleView.setOnClickListener(this)
            itemView.setOnClickListener(this)
            reportView.setOnClickListener {
                if (item != null) {
                    ReportAct.start(activity, threadId, item!!.rid)
                }
            }
        }
    }

    // Renders reply text with a dimmed reply count and, when truncated, a highlighted " more ▶" marker.
    companion object ReplyTextFormatter {

        /**
         * Returns an empty string for 0, so no count is shown.
         */
        fun formatCount(replies: Int): String =
            if (replies != 0) String.format("[%d评]", replies) else ""

        /**
         * Appends the count and the marker, converts the result from HTML into spans, then colors
         * the marker and dims and shrinks the count. On plain text, "abc" with 3 replies gives a
         * four-character count and a total length of 14, so moreStart is 7, countStart is 3 and
         * countEnd is 7. The shrink ratio is smallSize/bigSize, for example 14/16 = 0.875 with the
         * sizes from applyTextSizes.
         */
        fun setTruncatedText(tv: TextView?, formatText: String?, replies: Int = 0, smallSize: Float = 12f, bigSize: Float = 14f) {
            if (tv == null) return
            val countText = formatCount(replies)
            var html = formatText + countText
            html += " more ▶"
            val spannable = SpannableString(Html.fromHtml(html))
            val totalLen = spannable.length
            // the last 7 characters are the " more ▶" marker
            val moreStart = totalLen - 7
            var countStart = 0
            var countEnd = 0
            // With no replies, countStart stays 0 and the count spans are skipped by the
            // countStart > 0 check.
            if (replies > 0) {
                countStart = moreStart - countText.length
                countEnd = spannable.length - 7
            }
            // Text shorter than the marker is shown unstyled instead of setting a span at a
            // negative index.
            if (moreStart < 0) {
                tv.text = spannable
                return
            }
            // A span error is logged and the text is still set, with the styling only partly
            // applied.
            try {
                spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FFBF00")), moreStart, totalLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                var grayColor = "#979899"
                if (SessionManager.getInstance().isSkinMode) grayColor = "#989898"
                if (countStart > 0) {
                    spannable.setSpan(ForegroundColorSpan(Color.parseColor(grayColor)), countStart, countEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(RelativeSizeSpan(smallSize / bigSize), countStart, countEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tv.text = spannable
        }

        /**
         * Works like setTruncatedText without the marker, so the count, if any, is the tail of the
         * text. For example, "abc" with 3 replies has length 7 and countStart 3. With 0 replies
         * countText is empty and the spans cover nothing.
         */
        fun setFullText(tv: TextView?, formatText: String?, replies: Int, smallSize: Float, bigSize: Float) {
            if (tv == null) return
            val countText = formatCount(replies)
            // A null formatText leaves only the count.
            val html = formatText?.plus(countText) ?: countText
            val spannable = SpannableString(Html.fromHtml(html))
            val totalLen = spannable.length
            val countStart = totalLen - countText.length
            if (countStart < 0) {
                tv.text = spannable
                return
            }
            val grayColor = if (SessionManager.getInstance().isSkinMode) "#989898" else "#979899"
            try {
                spannable.setSpan(ForegroundColorSpan(Color.parseColor(grayColor)), countStart, totalLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(RelativeSizeSpan(smallSize / bigSize), countStart, totalLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tv.text = spannable
        }
    }
}
