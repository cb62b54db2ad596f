/*
 * Binds a list of ThreadListItem into a RecyclerView where every row inflates one layout holding
 * four sections (plain text, one image, three images, video) and shows only the section that fits
 * the item. onBindViewHolder sets up the follow header strip on row 0 and hands the item to the
 * holder's reply tree. bindItem then picks a section from the item's video and picture counts, and
 * bindByType sends it to the matching bind method. Each bind method fills the title, source, reply
 * and like counts and read color, and the image sections load pictures through Glide. When
 * followMode is on, bindReplyToggle turns the reply count area into an expand toggle for a reply
 * tree; the expand state and built tree nodes live on the item, and the shared ExpandClickListener
 * finds its holder through the view tag. Font size, skin mode and the origin flag are read from
 * the SessionManager singleton on each use.
 */
package app.adapter

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.DbHelper
import app.forum.DirAdapter
import app.listener.ItemClickListener
import app.tree.TreeAdapter
import app.tree.TreeAdapter2
import app.tree.TreeNode
import app.tree.TreeDir
import app.util.SessionManager
import app.util.AppUtils
import app.util.GlideUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.ReplyListAct
import com.quatafen.tt.fragment.NewsListFragmentFollow
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.view.ItemView

/**
 * The primary constructor only gives the list to init. followMode and headerText keep their
 * defaults unless the secondary constructor assigns them, which happens after init has run.
 */
open class NewsAdapter(
    val context: Activity,
    list: ArrayList<ThreadListItem>?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each holder copies this listener when onCreateViewHolder creates it, so a listener set later
     * does not reach holders that already exist.
     */
    protected var listener: ItemClickListener? = null
        private set
    /**
     * Shared by all holders and recomputed on every applyTextSize call from the current session
     * font setting.
     */
    private var textSize: Float = 0f
    val logTag = "NewsAdapter"

    /**
     * One shared instance serves every holder's checkbox. It stores "1" when checked and an empty
     * value when unchecked, and asks NewsListFragmentFollow to refresh only when the stored flag
     * actually changes. Example: the old value is empty and the box is checked, so it stores "1"
     * and refreshes. If the old value is already "1" and the box is checked again, it stores "1"
     * and does not refresh.
     */
    private object FollowCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            val originOld = SessionManager.getInstance().isOrigin
            if (isChecked) {
                SessionManager.getInstance().putIsOrigin("1")

                // TextUtils.isEmpty treats null as empty too, so a flag that was never stored
                // counts as off.
                if (TextUtils.isEmpty(originOld)) {
                    NewsListFragmentFollow.postRefresh(true)
                }
            } else {
                SessionManager.getInstance().putIsOrigin("")

                // Only a transition from "1" to off triggers a refresh. Unchecking while already
                // off only rewrites the empty value.
                if ("1" == originOld) {
                    NewsListFragmentFollow.postRefresh(true)
                }
            }
        }
    }

    /**
     * May be null; getItemCount then reports 0 and getItem returns null.
     */
    open var items: ArrayList<ThreadListItem>? = ArrayList()

    /**
     * Shown in the follow strip, on row 0 only, when it is non-empty.
     */
    var headerText: String? = ""
    /**
     * Gates reply expansion in bindReplyToggle. It is also passed as treeEnabled to every holder
     * made in onCreateViewHolder.
     */
    var followMode = false

    /**
     * Assigned once in init and reused for every Glide load and count label.
     */
    private lateinit var requestOptions: RequestOptions
    private lateinit var commentsLabel: String
    private lateinit var zanLabel: String

    /**
     * Resolved once in init. applyReadColor uses the text colors, and bindReplyToggle uses the
     * background colors for the reply list.
     */
    private var colorNormal: Int = 0
    private var colorNormalDark: Int = 0
    private var colorRead: Int = 0
    private var colorBg: Int = 0
    private var colorBgDark: Int = 0

    /**
     * An inner class, so it can reach the adapter's context and logTag for launching ReplyListAct
     * and logging.
     */
    open inner class NewsViewHolder : RecyclerView.ViewHolder, View.OnClickListener {

        private val listener: ItemClickListener?
        open var item: ThreadListItem? = null

        /**
         * Indexed by view type: 0 text, 1 one image, 2 three images, 3 video. This matches both
         * the order of itemViewIds and the TYPE_ constants in ViewTypes.
         */
        val itemViews: Array<View?> = arrayOfNulls(4)

        private val itemViewIds = arrayOf(
            R.id.layouttext,
            R.id.layout1img,
            R.id.layout3img,
            R.id.layout1video
        )

        /**
         * Set by bindByType. ExpandClickListener and bindReplyToggle use it to decide which
         * section's comment icon becomes the expand arrow.
         */
        var viewType: Int = ViewTypes.text

        /**
         * Looks up every section's children once. The from, comment, zan and layoutComment ids
         * repeat in each section, so they are searched inside that section's container. The !!
         * requires all four containers to exist in item_view.
         */
        constructor(itemView: View, listener: ItemClickListener?) : super(itemView) {
            this.listener = listener

           for (i in itemViewIds.indices) {
                itemViews[i] = itemView.findViewById(itemViewIds[i])

            }
            followTitle = itemView.findViewById(R.id.textViewFollowCTitle)
            followLayout = itemView.findViewById(R.id.layoutFollowCTitle)
            followCheck = itemView.findViewById(R.id.checkBoxFollocC)
            titleView = itemView.findViewById(R.id.textTitle)
            replyList = itemView.findViewById(R.id.replyListView)
            replyMoreLayout = itemView.findViewById(R.id.textViewMore)
            from1 = itemViews[0]!!.findViewById(R.id.from)
            comment1 = itemViews[0]!!.findViewById(R.id.comment)
            commentIcon1 = itemViews[0]!!.findViewById(R.id.imageViewComment)
            zan1 = itemViews[0]!!.findViewById(R.id.zan)
            commentLayout1 = itemViews[0]!!.findViewById(R.id.layoutComment)
            text1Title = itemView.findViewById(R.id.text1Title)
            from2 = itemViews[1]!!.findViewById(R.id.from)
            comment2 = itemViews[1]!!.findViewById(R.id.comment)
            commentIcon2 = itemViews[1]!!.findViewById(R.id.imageViewComment)
            zan2 = itemViews[1]!!.findViewById(R.id.zan)
            image1View = itemView.findViewById(R.id.image1View)
            commentLayout2 = itemViews[1]!!.findViewById(R.id.layoutComment)
            text3Title = itemView.findViewById(R.id.text3Title)
            from3 = itemViews[2]!!.findViewById(R.id.from)
            comment3 = itemViews[2]!!.findViewById(R.id.comment)
            commentIcon3 = itemViews[2]!!.findViewById(R.id.imageViewComment)
            zan3 = itemViews[2]!!.findViewById(R.id.zan)
            image3View1 = itemView.findViewById(R.id.image3View1)
            image3View2 = itemView.findViewById(R.id.image3View2)
            image3View3 = itemView.findViewById(R.id.image3View3)
            commentLayout3 = itemViews[2]!!.findViewById(R.id.layoutComment)
            text1vTitle = itemView.findViewById(R.id.text1vTitle)
            from4 = itemViews[3]!!.findViewById(R.id.from)
            comment4 = itemViews[3]!!.findViewById(R.id.comment)
            commentIcon4 = itemViews[3]!!.findViewById(R.id.imageViewComment)
            zan4 = itemViews[3]!!.findViewById(R.id.zan)
            image1ViewVideo1 = itemView.findViewById(R.id.image1ViewVideo1)
            commentLayout4 = itemViews[3]!!.findViewById(R.id.layoutComment)

            line = itemView.findViewById<View>(R.id.line)

            // Replies start hidden; setReplyVisible shows them only after an expand.
            replyList?.visibility = View.GONE
            replyMoreLayout?.visibility = View.GONE

            // Reads item when the click happens, not at construction, so the link always opens the
            // reply list of the item most recently bound to this recycled holder.
            replyMoreLayout?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    ReplyListAct.start(context,item?.cid,"",0,false)

                }
            })
            // A tap on the row reports the holder's layout position to the adapter listener
            // through onClick below.
            itemView.setOnClickListener(this)
            // 设置点击事件
            followCheck?.setOnCheckedChangeListener(FollowCheckListener)
        }

        /**
         * 支持tree
         * @param itemView View
         * @param listener ItemClickListener?
         * @param treeEnabled Boolean
         */
        constructor(itemView: View, listener: ItemClickListener?, treeEnabled: Boolean) :
                this(itemView, listener) {
            // Runs after the primary constructor, so all views are already found. The comment
            // icons serve as expand arrows, so they are shown only when the tree is enabled.
            this.treeEnabled = treeEnabled
            val MorePicVisibility = if (this.treeEnabled) View.VISIBLE else View.GONE
            commentIcon1.visibility = MorePicVisibility
            commentIcon2.visibility = MorePicVisibility
            commentIcon3.visibility = MorePicVisibility
            commentIcon4.visibility = MorePicVisibility
            if (this.treeEnabled) {
                // Each tree-enabled holder owns one DirAdapter root and one TreeAdapter over its
                // private treeNodes list. Later binds only call refresh on this adapter with the
                // item's cached nodes.
                layoutManager = LinearLayoutManager(context)
                rootNode = DirAdapter("", false,true, null)
                rootNodes = listOf(rootNode!!)
                treeAdapter = TreeAdapter(treeNodes, rootNodes!!)
                // Tapping a reply node opens ReplyListAct on that reply's rid within the thread
                // cid. The last argument is true only when the reply's sizeInt is above zero.
                treeAdapter!!.setOnTreeNodeListener(object : TreeAdapter.TreeClickListener{
                    override fun onClick(node: TreeNode<*>, holder: RecyclerView.ViewHolder): Boolean {
                        val data = node.content
                        val reply = (data as TreeDir).reply
                        if (reply != null) {
                            ReplyListAct.start(context,item?.cid,reply.rid,1,reply.sizeInt>0)
                        } else {
                            Log.e(logTag,"ERR onClick item == null")
                        }
                        return false
                    }
                })

                replyList?.layoutManager = layoutManager
                replyList?.adapter = treeAdapter
            }
        }


        val image1View: ImageView
        val image3View1: ImageView
        val image3View2: ImageView
        val image3View3: ImageView
        val image1ViewVideo1: ImageView

        val titleView: TextView
        val comment1: TextView
        val comment2: TextView
        val comment3: TextView
        val comment4: TextView
        val zan1: TextView
        val zan2: TextView
        val zan3: TextView
        val zan4: TextView
        val commentIcon1: ImageView
        val commentIcon2: ImageView
        val commentIcon3: ImageView
        val commentIcon4: ImageView

        val from1: TextView
        val from2: TextView
        val from3: TextView
        val from4: TextView
        val text1Title: TextView
        val text3Title: TextView
        val text1vTitle: TextView

        val commentLayout1: View
        val commentLayout2: View
        val commentLayout3: View
        val commentLayout4: View
        val line: View

        // 是否支持TREE
        private var treeEnabled: Boolean = false

        // 显示回复列表
        val replyList: RecyclerView?

        val replyMoreLayout: View?

        // 树结构列表节点
        private val treeNodes = ArrayList<TreeNode<*>>()
        /**
         * These stay null when the tree is disabled, so the safe calls on treeAdapter and rootNode
         * elsewhere do nothing for such holders.
         */
        private var layoutManager: LinearLayoutManager? = null
        private var rootNode: DirAdapter? = null
        private var rootNodes: List<TreeAdapter2<*>>? = null
        var treeAdapter: TreeAdapter? = null
            private set


        val followTitle: TextView?
        val followLayout: View?
        val followCheck: CheckBox?

        fun setReplyVisible(doVisible: Boolean) {
            if (doVisible) {
                if (replyList?.visibility != View.VISIBLE) {
                    replyList?.visibility = View.VISIBLE
                }
                if (replyMoreLayout?.visibility != View.VISIBLE) {
                    replyMoreLayout?.visibility = View.VISIBLE
                }
            } else {
                if (replyList?.visibility != View.GONE) {
                    replyList?.visibility = View.GONE
                }
                if (replyMoreLayout?.visibility != View.GONE) {
                    replyMoreLayout?.visibility = View.GONE
                }
            }
        }

        /**
         * 绑定树
         *
         * @param item ThreadListItem?
         */
        fun bindTreeNodes(item: ThreadListItem?) {
            // The item is stored before the early return, so click handlers see the current item
            // even on holders without a tree.
            this.item = item
            if (item == null || !treeEnabled) {
                return
            }
             // The root gets the thread cid before refresh. mTreeNodes may still be null here
             // until the item is first expanded.
             rootNode?.setCid(item.cid)
            treeAdapter?.refresh(item.mTreeNodes)
        }

        /**
         * Uses layoutPosition, the position as currently laid out, rather than the adapter
         * position.
         */
        override fun onClick(v: View) {
            listener?.onItemClick(v, layoutPosition)
        }
    }

    /**
     * One shared listener serves all rows; it recovers the holder from the tag set in
     * bindReplyToggle. It flips isExpand on the item rather than the holder, so the state survives
     * recycling. It then shows or hides the reply area and swaps the arrow on the icon of the
     * section matching viewType.
     */
    private object ExpandClickListener : View.OnClickListener {

        override fun onClick(view: View) {
            val holder = view.tag as NewsViewHolder?
            if (holder == null) return

            holder.item?.let {
                it.isExpand = !it.isExpand

                var imageId: Int
                if (it.isExpand) {
                    imageId = R.mipmap.list_more_up

                    // Tree nodes are built from replylist once per item and cached on it; later
                    // expands reuse them.
                    if (it.mTreeNodes==null){
                        it.mTreeNodes = ArrayList()
                        ReplyListAct.buildTree(it.mTreeNodes!!, it.replylist)
                    }
                    holder.setReplyVisible(true)

                } else {
                    imageId = R.mipmap.list_more_down
                    holder.setReplyVisible(false)
                }
                when (holder.viewType) {
                    ViewTypes.video -> holder.commentIcon4.setImageResource(imageId)
                    ViewTypes.oneImage -> holder.commentIcon2.setImageResource(imageId)
                    ViewTypes.threeImage -> holder.commentIcon3.setImageResource(imageId)
                    else -> holder.commentIcon1.setImageResource(imageId)
                }
            }

            // Runs for both expand and collapse, after any lazy build, so the tree adapter always
            // holds the item's cached nodes.
            holder.treeAdapter?.refresh(holder.item?.mTreeNodes)
        }
    }


    /**
     * init has already run by the time these fields are assigned, and init does not read them.
     */
    constructor(
        context: Activity,
        list: ArrayList<ThreadListItem>?,
        followMode: Boolean,
        headerText: String?
    ) : this(context, list) {
        this.followMode = followMode
        this.headerText = headerText
    }

    /**
     * Runs for both constructors, before any secondary constructor body.
     */
    init {
        items = list

        // Caches decoded resources on disk and uses the same image as both placeholder and error
        // fallback.
        requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.mipmap.img_s)
            .placeholder(R.mipmap.img_s)
        commentsLabel = context.resources.getString(R.string.comments)
        zanLabel = context.resources.getString(R.string.zan)

        colorNormal = context.resources.getColor(R.color.color_normal)
        colorNormalDark = context.resources.getColor(R.color.color_normal_dark)
        colorRead = context.resources.getColor(R.color.color_read)
        colorBg = context.resources.getColor(R.color.bg_c)
        colorBgDark = context.resources.getColor(R.color.bg_c_dark)
    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    /**
     * 应用字体大小
     */
    fun applyTextSize(holder: NewsViewHolder?) {
        // Maps the stored font setting to the title size in sp: 13 gives 16, 15 gives 19, 19 gives
        // 22, and any other value gives 19. Example: a setting of 15 gives 19sp titles in all four
        // sections.
        if (holder == null) return
        val setting = SessionManager.getInstance()
        // 大中小,13,15,19
        val fontSize = setting.getFontSize()
        when (fontSize) {
            13 -> textSize = 16.0f
            15 -> textSize = 19.0f
            19 -> textSize = 22.0f
            else -> textSize = 19.0f
        }
        holder.titleView.textSize = textSize
        holder.text1Title.textSize = textSize
        holder.text3Title.textSize = textSize
        holder.text1vTitle.textSize = textSize
    }

    /**
     * The bounds check means any out-of-range or negative p, or a null list, gives null instead of
     * throwing.
     */
    fun getItem(p: Int): ThreadListItem? {
        return if (items != null && p >= 0 && p < getItemCount()) {
            items!![p]
        } else {
            null
        }
    }

    /**
     * 绑定一图
     *
     * @param holder NewsViewHolder?
     * @param item ThreadListItem?
     */
    fun bindOneImageItem(holder: NewsViewHolder?, item: ThreadListItem?) {
        // Fills the one-image section: title, source, counts, read color and the first picture.
        if (holder == null || item == null) return

        holder.text1Title.text = item.title

        // A non-empty src takes precedence; otherwise the author is shown.
        holder.from2.text = if (item.src != null && item.src != "") {
            item.src
        } else {
            (item.author)
        }

        // A reply count that parses to 0 hides the whole comment layout, which also removes the
        // expand arrow area.
        setOptionalText(holder.comment2, holder.commentLayout2, item.replies, commentsLabel)

        bindReplyToggle(holder, holder.commentLayout2, item)

        setLabeledText(holder.zan2, item.likes, zanLabel)

        applyReadColor(item, holder.text1Title)

        // Only the first picture is used. The load is skipped while the activity is finishing, and
        // load exceptions are caught and printed.
        if (item.pic != null && item.pic_src!!.size > 0) {
            if (context != null && !context.isFinishing) {
                try {
                    Glide.with(context)
                        .load(item.pic_src!![0])
                        .apply(requestOptions)
                        .into(holder.image1View)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 绑定视频
     *
     * @param holder NewsViewHolder?
     * @param item ThreadListItem?
     */
    fun bindVideoItem(holder: NewsViewHolder?, item: ThreadListItem?) {
        // Same steps as the other sections, except the cover image comes from video_pic.
        if (holder == null || item == null) return

        holder.text1vTitle.text = item.title

        holder.from4.text = if (item.src != null && item.src != "") {
            item.src
        } else {
            (item.author)
        }

        setOptionalText(holder.comment4, holder.commentLayout4, item.replies, commentsLabel)

        bindReplyToggle(holder, holder.commentLayout4, item)

        setLabeledText(holder.zan4, item.likes, zanLabel)

        applyReadColor(item, holder.text1vTitle)

        // The cover is loaded through GlideUtils with the shared options, and only while the
        // activity is not finishing.
        if (context != null && !context.isFinishing) {
            GlideUtils.loadUrl(context, requestOptions, item.video_pic, holder.image1ViewVideo1)
        }
    }

    /**
     * 绑定三图
     *
     * @param holder NewsViewHolder?
     * @param item ThreadListItem?
     */
    fun bindThreeImageItem(holder: NewsViewHolder?, item: ThreadListItem?) {
        // Fills the three-image section, loading the first three pictures into the three image
        // views.
        if (holder == null || item == null) return

        holder.text3Title.text = item.title

        holder.from3.text = if (item.src != null && item.src != "") {
            item.src
        } else {
            (item.author)
        }

        setOptionalText(holder.comment3, holder.commentLayout3, item.replies, commentsLabel)

        bindReplyToggle(holder, holder.commentLayout3, item)

        setLabeledText(holder.zan3, item.likes, zanLabel)

        applyReadColor(item, holder.text3Title)
        // Pictures are loaded only when there are at least three sources; any beyond the third are
        // ignored.
        if (item.pic != null && item.pic_src!!.size >= 3) {
            if (context != null && !context.isFinishing) {
                Glide.with(context)
                    .load(item.pic_src!![0])
                    .apply(requestOptions)
                    .into(holder.image3View1)
                Glide.with(context)
                    .load(item.pic_src!![1])
                    .apply(requestOptions)
                    .into(holder.image3View2)
                Glide.with(context)
                    .load(item.pic_src!![2])
                    .apply(requestOptions)
                    .into(holder.image3View3)
            }
        }
    }

    /**
     * Makes the comment area an expand toggle only when the reply count is above zero and
     * followMode is on. Otherwise the reply area is simply hidden. Example: replies "3",
     * followMode true, isExpand false gives the down arrow with replies hidden. With isExpand
     * true, the tree is built if needed and shown with the up arrow. Replies "0" always ends with
     * the reply area hidden.
     */
    fun bindReplyToggle(holder: NewsViewHolder?, commentLayout: View?, item: ThreadListItem?) {
        if (holder == null || item == null) return

        var visible = false
        var hasReplyList = false
        val replyCount: Int = AppUtils.parseIntOrZero(item.replies)

        // Always tagged, so the shared ExpandClickListener can reach this holder from the clicked
        // view.
        commentLayout?.tag = holder
        if (replyCount > 0 && followMode) {
            // Skin mode picks the dark background for the reply list.
            if (SessionManager.getInstance().isSkinMode){
                holder.replyList?.setBackgroundColor(colorBgDark)
            } else {
                holder.replyList?.setBackgroundColor(colorBg)
            }

            commentLayout?.setOnClickListener(ExpandClickListener)

            var imageResId = R.mipmap.list_more_down
            if (item.isExpand){
                visible = true
                imageResId = R.mipmap.list_more_up

                // Same lazy build as in ExpandClickListener, for items already expanded when they
                // scroll into view.
                if (item.mTreeNodes==null){
                    item.mTreeNodes = ArrayList()
                    ReplyListAct.buildTree(item.mTreeNodes!!, item.replylist)
                }
                holder.treeAdapter?.refresh(item.mTreeNodes)
                holder.setReplyVisible(true)
                hasReplyList = item.replylist != null
                holder.replyMoreLayout?.visibility = View.VISIBLE
            }
            when (holder.viewType) {
                ViewTypes.video -> holder.commentIcon4.setImageResource(imageResId)
                ViewTypes.oneImage -> holder.commentIcon2.setImageResource(imageResId)
                ViewTypes.threeImage -> holder.commentIcon3.setImageResource(imageResId)
                else -> holder.commentIcon1.setImageResource(imageResId)
            }
        }

        // A single final decision: collapsed or non-toggle rows hide both reply views.
        if (!visible) {
            holder.setReplyVisible(false)
        } else {
            if (!hasReplyList) {
                holder.replyMoreLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Hides the target, and the container if given, when value parses to 0 through
     * AppUtils.parseIntOrZero. Otherwise it shows both and writes the raw value followed by the
     * label. A null label becomes empty, so only the value is shown.
     */
    fun setOptionalText(
        target: TextView?,
        container: View?,
        value: String?,
        label: String?
    ) {
        if (target == null) return
        val normalizedLabel = label ?: ""
        if (AppUtils.parseIntOrZero(value) == 0) {
            container?.visibility = View.GONE
            target.visibility = View.GONE
        } else {
            if (target.visibility != View.VISIBLE) {
                target.visibility = View.VISIBLE
            }
            // The container is made visible only once the target itself is visible.
            if (container != null && target.visibility == View.VISIBLE &&
                container.visibility != View.VISIBLE
            ) {
                container.visibility = View.VISIBLE
            }
            target.text = value + normalizedLabel
        }
    }

    /**
     * No container is passed, so only the text view itself hides on a zero value.
     */
    fun setLabeledText(target: TextView?, value: String?, label: String?) {
        setOptionalText(target, null, value, label)
    }

    /**
     * Runs per bind in this order: text size, read flag, divider, then section choice and filling.
     */
    fun bindItem(
        holder: NewsViewHolder?,
        item: ThreadListItem?,
        position: Int
    ) {
        if (holder == null) return

        if (item == null) return

        applyTextSize(holder)

        // The history database is queried only while the flag is false, so an item marked read
        // stays read without further lookups.
        if (!item.is_read){
            item.is_read = DbHelper.hasReadHistory(item.cid)
        }

        // line
        if (position == 0) {
            holder.line.visibility = View.GONE
        } else {
            holder.line.visibility = View.VISIBLE
        }

        // Priority is video, then at least three pictures, then at least one picture, then a
        // non-empty uid, then text. Example: an item with a video count of 1 and 3 pictures uses
        // the video section.
        if (item.getVideoInt() > 0) {
            bindByType(holder, ViewTypes.video, item)
        } else {
            if (item.getPicInt() >= 3) {
                bindByType(holder, ViewTypes.threeImage, item)
            } else {
                if (item.getPicInt() >= 1) {
                    bindByType(holder, ViewTypes.oneImage, item)
                } else if (!TextUtils.isEmpty(item.uid)) {
                    bindByType(holder, TYPE_USER, item)
                } else {
                    bindByType(holder, ViewTypes.text, item)
                }
            }
        }
    }

    /**
     * Replaces the list reference and redraws everything. The caller's list is used directly
     * rather than copied.
     */
    fun updateItems(items: ArrayList<ThreadListItem>?) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * 绑定纯文本
     *
     * @param holder NewsViewHolder?
     * @param item ThreadListItem?
     */
    fun bindTextItem(holder: NewsViewHolder?, item: ThreadListItem?) {
        // Fills the plain-text section, which uses titleView rather than a section-specific title
        // view.
        if (holder == null) return

        if (item == null) return

        holder.titleView.text = item.title

        holder.from1.text = if (item.src != null && item.src != "") {
            item.src
        } else {
            (item.author)
        }

        setOptionalText(holder.comment1, holder.commentLayout1, item.replies, commentsLabel)

        bindReplyToggle(holder, holder.commentLayout1, item)

        setLabeledText(holder.zan1, item.likes, zanLabel)

        applyReadColor(item, holder.titleView)
    }

    /**
     * Read items get colorRead. Unread items get the dark or normal color depending on skin mode.
     */
    fun applyReadColor(item: ThreadListItem?, textView: TextView?) {
        if (item == null || textView == null) return

        if (item.is_read) {
            textView.setTextColor(colorRead)
        } else {
            if (SessionManager.getInstance().isSkinMode) {
                textView.setTextColor(colorNormalDark)
            } else {
                textView.setTextColor(colorNormal)
            }
        }
    }

    /**
     * type
     *
     * @param holder NewsViewHolder?
     * @param type Int
     * @param item ThreadListItem?
     */
    fun bindByType(holder: NewsViewHolder?, type: Int, item: ThreadListItem?) {
        // A type outside the ItemView range falls back to the first type for the visible section.
        // Every other section in the range is hidden. The bind method is chosen from type, not
        // viewType, so TYPE_USER and any other unmatched type are filled by bindTextItem.
        if (holder == null) return

        val start = ItemView.getFirstType()
        val end = ItemView.getLastType()
        if (start > type || end < type) {
            holder.viewType = ItemView.getFirstType()
        } else {
            holder.viewType = type
        }
        for (i in ItemView.getFirstType()..ItemView.getLastType()) {
            if (i != type) {
                holder.itemViews[i]?.visibility = View.GONE
            }
        }
        // Shows the chosen section after the others are hidden, so exactly one section in the
        // range is left visible.
        holder.itemViews[holder.viewType]?.visibility = View.VISIBLE
        if (type == ViewTypes.video) {
            bindVideoItem(holder, item)
        } else {
            if (type == ViewTypes.oneImage) {
                bindOneImageItem(holder, item)
            } else {
                if (type == ViewTypes.threeImage) {
                    bindThreeImageItem(holder, item)
                } else {
                    bindTextItem(holder, item)
                }
            }
        }
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int {
        return if (items == null) {
            0
        } else items!!.size
    }

    /**
     * The values double as indices into NewsViewHolder.itemViews. TYPE_USER has no getter and is
     * used only inside this class.
     */
    companion object ViewTypes {
        private const val TYPE_TEXT = 0
        private const val TYPE_ONE_IMAGE = 1
        private const val TYPE_THREE_IMAGES = 2
        private const val TYPE_VIDEO = 3
        private const val TYPE_USER = 4

        val oneImage: Int
            get() = TYPE_ONE_IMAGE
        val video: Int
            get() = TYPE_VIDEO
        val threeImage: Int
            get() = TYPE_THREE_IMAGES
        val text: Int
            get() = TYPE_TEXT

    }

    /**
     * Assumes every holder is a NewsViewHolder and that position is within items.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val newsViewHolder = holder as NewsViewHolder
        val item = items!![position]
        // Only row 0 can show the follow strip, and only when headerText is non-empty.
        if (position == 0) {
            if (TextUtils.isEmpty(headerText)) {
                if (newsViewHolder.followLayout?.visibility != View.GONE) {
                    newsViewHolder.followLayout?.visibility = View.GONE
                }
            } else {
                newsViewHolder.followTitle?.text = headerText
                if (newsViewHolder.followLayout?.visibility != View.VISIBLE) {
                    newsViewHolder.followLayout?.visibility = View.VISIBLE
                }
                val originYes = "1" == SessionManager.getInstance().isOrigin
                // Setting isChecked can fire FollowCheckListener. It writes back the same flag it
                // reads, so no refresh is posted.
                newsViewHolder.followCheck?.isChecked = originYes
            }
        } else {
            if (newsViewHolder.followLayout?.visibility != View.GONE) {
                newsViewHolder.followLayout?.visibility = View.GONE
            }
        }
        // 回复树
        newsViewHolder.bindTreeNodes(item)
        // bind item
        bindItem(newsViewHolder, item, position)
    }

    /**
     * A single layout serves every view type; the holder switches between its sections, so
     * viewType is unused.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Holders receive the listener and followMode values current when they are created.
        var itemView: View? = null
        itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view, parent, false)
        return NewsViewHolder(itemView!!, listener, followMode)
    }


}
