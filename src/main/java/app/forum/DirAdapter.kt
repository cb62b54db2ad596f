/*
 * Adapts a tree of TreeDir nodes to rows built from item_dir, one reply per row with its indent
 * lines, name, text, date and two vote counters. createViewHolder makes a DirViewHolder whose
 * click listeners are wired once, and bindNode refills that holder on each bind, storing the bound
 * reply and its like and dislike records on the holder so that taps act on that reply. The like
 * and dislike lookups and the server calls all key on keyword, which init and setCid keep equal to
 * topic. isCompact decides, for the whole adapter, whether the bottom bar is hidden, whether text
 * is decoded and which date format is used.
 */
package app.forum

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.DbHelper
import app.util.SessionManager
import app.util.AppUtils
import app.util.DateFormats
import callback.IntHandler
import com.quatafen.tt.R
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.act.NewsDetailActivity
import com.quatafen.tt.act.ReplyListAct
import com.quatafen.tt.modules.DisLikeReplyDB
import com.quatafen.tt.modules.LikeReplyDB
import com.quatafen.tt.modules.ReplyItem
import java.io.Serializable
import app.tree.TreeDir
import app.tree.TreeAdapter2
import app.tree.TreeNode

class DirAdapter(
    var topic: String?,
    private val showDislike: Boolean,
    val isCompact: Boolean,
    private val listener: IntHandler?
) : TreeAdapter2<DirAdapter.DirViewHolder>(), Serializable {

    /**
     * Views are looked up once per holder. replyItem, likeReply, dislikeReply and itemPosition are
     * rewritten by bindNode and read by the click listeners, so a tap acts on whatever that row
     * last bound.
     */
    inner class DirViewHolder(
        rootView: View,
        showDislike: Boolean,
        keyword: String?,
        listener: IntHandler?
    ) :
        TreeViewHolder(rootView) {

        lateinit var mRootView: View

        val nameView = rootView.findViewById<TextView>(R.id.name)
        private val zanLayout = rootView.findViewById<View>(R.id.layoutZan)
        private val caiLayout = rootView.findViewById<View>(R.id.layoutCai)
        val zanIcon = rootView.findViewById<ImageView>(R.id.imageViewComZan)
        val caiIcon = rootView.findViewById<ImageView>(R.id.imageViewComCai)
        private val replyButton = rootView.findViewById<View>(R.id.textViewComReply)
        val dot = rootView.findViewById<ImageView>(R.id.imageDot)

        val contentView = rootView.findViewById<TextView>(R.id.content)
        val zanCount = rootView.findViewById<TextView>(R.id.textViewComZan)
        val caiCount = rootView.findViewById<TextView>(R.id.textViewComCai)
        val dateView = rootView.findViewById<TextView>(R.id.date)
        val lineLayout = rootView.findViewById<LinearLayout>(R.id.layoutLine)

        private val bottomLayout = rootView.findViewById<View>(R.id.layoutDirBottom)

        /**
         * Null means no stored like record for this reply. It is reloaded from DbHelper on every
         * bind and replaced by toggleLike's result on every tap.
         */
        var likeReply: LikeReplyDB? = null
        var dislikeReply: DisLikeReplyDB? = null
        var replyItem: ReplyItem? = null
        /**
         * The position passed to bindNode on the last bind, not the adapter's position at tap
         * time.
         */
        var itemPosition: Int = 0

        init {
            mRootView = rootView

            // Decided once per holder, at creation, because isCompact is fixed for the adapter.
            if (isCompact) {
                bottomLayout.visibility = View.GONE
            }

            // Makes links inside the content text respond to taps.
            contentView.movementMethod = LinkMovementMethod.getInstance()
            // The cai controls show only when showDislike is true, and bindNode also skips the
            // dislike lookup in that case.
            caiLayout.visibility = if (showDislike) {
                View.VISIBLE
            } else {
                View.GONE
            }

            zanLayout.setOnClickListener {
                // The server call is made only when logged in. The ReplyListAct.toggleLike call below
                // runs on every tap either way.
                if (AppUtils.isLoggedInOrRedirect()) {
                    //点赞
                    replyItem?.let { item ->
                        MyApp.getInstance().api.likeReply(
                            this@DirAdapter.keyword,
                            item.rid,
                            null
                        )
                    }
                }
                // The returned record replaces likeReply, so a second tap before the next bind
                // toggles from the new state.
                likeReply = ReplyListAct.toggleLike(
                    this@DirAdapter.keyword,
                    zanIcon, zanCount, likeReply, replyItem
                )
            }

            caiLayout.setOnClickListener {
                if (AppUtils.isLoggedInOrRedirect()) {
                    //反对
                    replyItem?.let { item ->
                        MyApp.getInstance().api.dislikeItem(
                            this@DirAdapter.keyword,
                            item.rid,
                            null
                        )
                    }
                }
                // Same pattern as the like toggle: the returned record becomes the state that the
                // next tap sees.
                dislikeReply = ReplyListAct.toggleDislike(
                    this@DirAdapter.keyword,
                    caiIcon, caiCount, dislikeReply, replyItem
                )
            }

            // The listener gets the row position from the last bind and decides what a reply tap
            // does.
            replyButton.setOnClickListener {
                listener?.onIntValue(itemPosition)
            }
        }
    }

    /**
     * The value that DbHelper lookups and the API calls key on. Because it has a private setter,
     * only init and setCid change it. Assigning topic directly leaves keyword as it was.
     */
    var keyword: String? = ""
        private set

    /**
     * Parsed once per adapter. bindNode picks one background colour from skin mode and isCompact,
     * and one text colour from selection and skin mode.
     */
    private val normalTextColor = Color.parseColor(AppUtils.darkBgColor)
    private val defaultTextColor = Color.parseColor("#406599")
    private val selectedTextColor = Color.parseColor(AppUtils.lightLineColor)
    private val defaultBgColor = Color.parseColor(AppUtils.lightBgColor)
    private val highlightBgColor = Color.parseColor(AppUtils.darkTextColor)
    private val selectedBgColor = Color.parseColor(AppUtils.nightBgColor)

    init {
        keyword = topic
    }

    /** Points the adapter at another article, when a recycled row shows a new one. */
    fun setCid(cid: String?) {
        topic = cid
        keyword = cid
    }

    override fun getLayoutId(): Int {
        return R.layout.item_dir
    }

    /**
     * The holder is recycled, so every field that a row can show is rewritten here in a fixed
     * order: background, guide lines, dot, reply fields, text size.
     */
    override fun bindNode(holder: DirViewHolder, position: Int, node: TreeNode<*>) {

        node.isSelected
        // Skin mode with compact gives selectedBgColor, skin mode otherwise gives
        // highlightBgColor, and no skin mode gives defaultBgColor. Selection does not affect the
        // background.
        if (SessionManager.getInstance().isSkinMode) {
            if (isCompact) {
                holder.mRootView.setBackgroundColor(selectedBgColor)
            } else {
                holder.mRootView.setBackgroundColor(highlightBgColor)
            }
        } else {
            holder.mRootView.setBackgroundColor(defaultBgColor)
        }

        // Every node given to this adapter must carry a TreeDir, or the cast throws
        // ClassCastException.
        val dir = node.content as TreeDir

        holder.itemPosition = position

        // Without this, a recycled row would keep the previous row's lines and add new ones on
        // top.
        holder.lineLayout.removeAllViews()
        // Adds layers − 1 guide lines. Layers 3 gives two lines; layers 1 or less gives none.
        for (i in 1 until dir.layers) {
            val view = LayoutInflater.from(holder.lineLayout.context)
                .inflate(R.layout.item_tree_line, holder.lineLayout, false)
            holder.lineLayout.addView(view)
        }

        // Only depth 2 uses icon_szpl_k. Every other depth, including 1 and 3, uses icon_szpl_s.
        if (dir.layers == 2) {
            holder.dot.setImageResource(R.mipmap.icon_szpl_k)
        } else {
            holder.dot.setImageResource(R.mipmap.icon_szpl_s)
        }

        val reply = dir.reply
        // When reply is null, only the background, lines, dot and text size are refreshed.
        if (reply != null) {
            holder.replyItem = reply

            // Full rows pass name and subject through NewsDetailActivity.decodeText, while compact
            // rows show the raw strings.
            if (!isCompact) {
                holder.nameView.text = NewsDetailActivity.decodeText(reply.username)
                holder.contentView.text = NewsDetailActivity.decodeText(reply.subject)
            } else {
                holder.nameView.text = reply.username
                holder.contentView.text = reply.subject
            }

            // Selected with skin mode gives selectedTextColor, selected without skin mode gives
            // normalTextColor, and unselected always gives defaultTextColor.
            if (node.isSelected) {
                if (SessionManager.getInstance().isSkinMode) {
                    holder.contentView.setTextColor(selectedTextColor)
                } else {
                    holder.contentView.setTextColor(normalTextColor)
                }
            } else {
                holder.contentView.setTextColor(defaultTextColor)
            }

            holder.zanCount.text = reply.likes
            // dateline goes through parseIntOrZero before formatting. Compact rows show relative
            // time and full rows show a dashed date.
            if (isCompact) {
                holder.dateView.text = DateFormats.formatRelativeTime(
                    AppUtils.parseIntOrZero(reply.dateline)
                )
            } else {
                holder.dateView.text = DateFormats.formatDateDashFromInt(
                    AppUtils.parseIntOrZero(reply.dateline)
                )
            }

            if (showDislike) {
                // A found record means this reply was voted against locally. The count then shows
                // at least 1: a dislike of "0" shows "1", while "5" shows "5".
                holder.dislikeReply = DbHelper.findDisLikeReply(
                    keyword,
                    reply.rid
                )
                if (holder.dislikeReply != null) {
                    holder.caiIcon.setImageResource(R.mipmap.icon_cai_down)
                    if (AppUtils.parseIntOrZero(reply.dislike) == 0) {
                        holder.caiCount.text = "1"
                    } else {
                        holder.caiCount.text = reply.dislike
                    }
                } else {
                    holder.caiIcon.setImageResource(R.mipmap.icon_cai)
                    holder.caiCount.text = reply.dislike
                }
            }

            // Same rule for likes. With a stored record, likes of "0" display as "1", and without
            // one the raw likes string is shown.
            holder.likeReply = DbHelper.findLikeReply(keyword, reply.rid)
            if (holder.likeReply != null) {
                holder.zanIcon.setImageResource(R.mipmap.icon_zan_down)
                if (AppUtils.parseIntOrZero(reply.likes) == 0) {
                    holder.zanCount.text = "1"
                } else {
                    holder.zanCount.text = reply.likes
                }
            } else {
                holder.zanIcon.setImageResource(R.mipmap.icon_zan)
                holder.zanCount.text = reply.likes
            }
        }

        // Runs on every bind, so a changed font setting reaches rows as they are rebound.
        updateTextSize(holder)
    }

    override fun createViewHolder(itemView: View): DirViewHolder {
        return DirViewHolder(itemView, showDislike, keyword, listener)
    }

    /**
     * Shared by all holders and overwritten on each updateTextSize call.
     */
    private var textSize = 0f

    fun updateTextSize(holder: DirViewHolder?) {
        if (holder == null) {
            return
        }
        // Maps the font setting 13 to 14, 15 to 16 and 19 to 18, and any other value to 16.
        // TextView.textSize takes sp units.
        when (SessionManager.getInstance().fontSize) {
            13 -> textSize = 14f
            15 -> textSize = 16f
            19 -> textSize = 18f
            else -> textSize = 16f
        }
        holder.contentView.textSize = textSize
    }
}
