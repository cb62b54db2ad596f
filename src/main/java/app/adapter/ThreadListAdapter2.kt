/*
 * Binds a list of threads into RecyclerView rows that all inflate one layout holding five
 * sub-layouts: text, one image, three images, video and user. bindItem picks a type from each
 * item's video count, picture count and uid. bindByType then shows only that sub-layout and runs
 * the matching bind method. For text, image and video rows, bindReplies can turn the comment area
 * into a toggle. That toggle is the shared ExpandClickListener, which flips the item's isExpand
 * flag, builds its reply tree once, and refreshes the holder's TreeAdapter. Font size, read state
 * and skin mode are read from SessionManager and DbHelper on each bind.
 */
package app.adapter

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.DbHelper
import app.forum.DirAdapter
import app.listener.ItemClickListener
import app.tree.TreeAdapter
import app.tree.TreeAdapter2
import app.tree.TreeDir
import app.tree.TreeNode
import app.util.SessionManager
import app.util.AppUtils
import app.util.GlideUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.ReplyListAct
import com.quatafen.tt.modules.ReplyItem
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.view.ItemView
import java.util.Arrays

/**
 * items may be null; every reader goes through getItems(), and a null list counts as zero rows.
 */
open class ThreadListAdapter2(private var activity : Activity, private var items : java.util.ArrayList<ThreadListItem>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Suffixes appended directly after the like and comment counts, resolved once from string
     * resources in init.
     */
    private var zanLabel : String = ""
    private var commentLabel : String = ""

    /**
     * The type constants double as indexes into ViewHolder.itemViews, so their order must match
     * the order of itemIds (text, one image, three images, video, user).
     */
    companion object {
        private val TYPE_TEXT = 0
        private val TYPE_ONE_IMAGE = 1
        private val TYPE_THREE_IMAGE = 2
        private val TYPE_VIDEO= 3
        private val TYPE_USER= 4

        fun getOneImageType() : Int{
            return TYPE_ONE_IMAGE
        }

        fun getVideoType() : Int{
            return TYPE_VIDEO
        }

        fun getThreeImageType() : Int{
            return TYPE_THREE_IMAGE
        }

        fun getTextType() : Int{
            return TYPE_TEXT
        }
    }

    private val TAG = "NewsAdapter"
    /**
     * Shared by every Glide load in this adapter: caches the decoded resource on disk and shows
     * the same mipmap as placeholder and on error.
     */
    private var requestOptions : RequestOptions
    private var itemClickListener : ItemClickListener? = null
    /**
     * Passed to each ViewHolder at creation; when false, comment icons are hidden, no reply tree
     * is built and bindReplies never installs the expand toggle.
     */
    private var expandable : Boolean = false
    /**
     * Shown above row 0 only; left empty, the follow-title block is hidden for every row.
     */
    private var headerText = ""
    /**
     * Colours are resolved once here and reused by setTitleColor and bindReplies rather than
     * looked up on each bind.
     */
    private var colorNormal : Int = 0
    private var colorNormalDark : Int = 0
    private var colorRead : Int = 0
    private var bgColor : Int = 0
    private var bgColorDark : Int = 0
    private var textSize : Float = 0f
    init{
        requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.mipmap.img_s)
                .placeholder(R.mipmap.img_s)
        commentLabel = activity.resources.getString(R.string.comments)
        zanLabel = activity.resources.getString(R.string.zan)
        setItems(items)
        colorNormal = activity.resources.getColor(R.color.color_normal)
        colorNormalDark = activity.resources.getColor(R.color.color_normal_dark)
        colorRead = activity.resources.getColor(R.color.color_read)
        bgColor = activity.resources.getColor(R.color.bg_c)
        bgColorDark = activity.resources.getColor(R.color.bg_c_dark)
    }

    /**
     * Maps the stored font setting to a title size. For example, 13 gives 16f, 15 gives 19f, 19
     * gives 22f, and any other value falls back to 19f.
     */
    fun applyTextSize(holder: ViewHolder?){
        if(holder == null){
            return
        }
        val appSettings = SessionManager.getInstance()
        val s = appSettings.getFontSize()
        when (s) {
            13 -> {
                this.textSize = 16f
            }
            15 -> {
                this.textSize = 19f
            }
            19 -> {
                this.textSize = 22f
            }
            else -> {
                this.textSize = 19f
            }
        }
        // All five title views get the size, so a sub-layout that becomes visible later on a
        // recycled holder is already correct.
        holder.getTitle().setTextSize(this.textSize)
        holder.getText1Title().setTextSize(this.textSize)
        holder.getText3Title().setTextSize(this.textSize)
        holder.getText1vTitle().setTextSize(this.textSize)
        holder.getSearchUserName().setTextSize(this.textSize)
    }

    /**
     * Returns null for a null list or an index outside 0 until itemCount, instead of throwing.
     */
    fun getItem(i:Int) : ThreadListItem?{
        if (getItems() != null && i>=0 && i<itemCount) {
            return getItems()?.get(i)
        }
        return null
    }


    fun getActivity(): Activity {
        return activity
    }

    /**
     * One holder serves every row type. It looks up the views of all five sub-layouts once, and
     * bindByType toggles which one shows.
     */
    inner class ViewHolder(itemView: View, t0 : ItemClickListener?) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener{
        private var currentItem : ThreadListItem? = null
        private var clickListener : ItemClickListener? = t0
        /**
         * Slot i holds the sub-layout for type constant i, filled in init from itemIds.
         */
        private val itemViews : Array<View?> = arrayOfNulls(5)
        private val itemIds = arrayOf(R.id.layouttext, R.id.layout1img, R.id.layout3img, R.id.layout1video, R.id.layoutuser)
        private var currentType = TYPE_TEXT
        private lateinit var title: TextView
        private lateinit var from0 : TextView
        private lateinit var comment0 : TextView
        private lateinit var commentIcon0 : ImageView
        private lateinit var zan0 : TextView
        private lateinit var commentLayout0 : View
        private var recyclerView: RecyclerView? = null
        private var moreButton : View? = null
        private lateinit var text1Title : TextView
        private lateinit var from1 : TextView
        private lateinit var comment1 : TextView
        private lateinit var imageComment1 : ImageView
        private lateinit var zan1 : TextView
        private lateinit var image1View : ImageView
        private lateinit var commentLayout1 : View
        private lateinit var text3Title : TextView
        private lateinit var from2 : TextView
        private lateinit var comment2 : TextView
        private lateinit var commentIcon2 : ImageView
        private lateinit var zan2 : TextView
        private lateinit var image3View1 : ImageView
        private lateinit var image3View2 : ImageView
        private lateinit var image3View3 : ImageView
        private lateinit var commentLayout2 : View
        private lateinit var text1vTitle : TextView
        private lateinit var from3 : TextView
        private lateinit var comment3 : TextView
        private lateinit var commentIcon3 : ImageView
        private lateinit var zan3 : TextView
        private lateinit var imageVideo : ImageView
        private lateinit var commentLayout3 : View
        private lateinit var searchFaceImage : ImageView
        private lateinit var searchUserName : TextView
        private var followTitle : TextView? = null
        private var followTitleLayout : View? = null
        private lateinit var line : View
        /**
         * Set only by the three-argument constructor; setItem and the reply tree depend on it.
         */
        private var ownExpandable = false
        private var layoutManager : LinearLayoutManager? = null
        private var treeAdapter: TreeAdapter? = null
        private var replySource : DirAdapter? = null
        /**
         * Starts empty and is handed to the TreeAdapter; refresh later swaps in the current item's
         * mTreeNodes.
         */
        private val treeNodes : ArrayList<TreeNode<*>> = ArrayList()
        private var nodeList : List<TreeAdapter2<*>>? = null

        fun getFollowTitleLayout(): View? {
            return followTitleLayout
        }

        fun getText3Title(): TextView {
            return text3Title
        }

        fun getComment2(): TextView {
            return comment2
        }

        fun getFrom2(): TextView {
            return from2
        }

        fun getZan2(): TextView {
            return zan2
        }

        fun getComment0(): TextView {
            return comment0
        }

        fun getFrom0(): TextView {
            return from0
        }

        fun getTitle(): TextView {
            return title
        }

        fun getFollowTitle(): TextView? {
            return followTitle
        }

        fun getMoreButton(): View? {
            return moreButton
        }

        fun getSearchUserName(): TextView {
            return searchUserName
        }


        fun getZan0(): TextView {
            return zan0
        }

        /**
         * Shows or hides the reply list and the more button together, and writes visibility only
         * when it actually changes.
         */
        fun setRepliesVisible(visible : Boolean){
            if(visible){
                if (recyclerView?.visibility != View.VISIBLE) {
                    recyclerView?.visibility = View.VISIBLE
                }
                if (moreButton?.visibility != View.VISIBLE) {
                    moreButton?.visibility = View.VISIBLE
                }
            }
            else{
                if (recyclerView?.visibility != View.GONE) {
                    recyclerView?.visibility = View.GONE
                }
                if (moreButton?.visibility != View.GONE) {
                    moreButton?.visibility = View.GONE
                }
            }
        }

        /**
         * currentItem is what the more button, the tree click handler and ExpandClickListener
         * read. It must be set before those run, which is why onBindViewHolder calls this before
         * bindItem.
         */
        fun setItem(v : ThreadListItem?){
            this.currentItem = v
            // Points the reply source at the new thread id and loads that thread's tree. This
            // keeps a recycled holder from keeping the previous item's replies.
            if(currentItem != null && ownExpandable) {
                replySource?.setCid(currentItem!!.cid)
                treeAdapter?.refresh(currentItem?.mTreeNodes)
            }
        }

        /**
         * Records which comment icon bindReplies and ExpandClickListener should update.
         */
        fun setCurrentType(type : Int){
            this.currentType = type
        }

        fun getRecyclerView(): RecyclerView? {
            return recyclerView
        }

        fun getImageComment1() : ImageView{
            return imageComment1
        }

        fun getImage1() : ImageView {
            return this.image1View
        }

        fun getImageVideo() : ImageView {
            return this.imageVideo
        }

        fun getImageComment3() : ImageView{
            return commentIcon3
        }

        fun getImageComment2() : ImageView{
            return commentIcon2
        }

        fun getImage3View1() : ImageView{
            return this.image3View1
        }

        fun getImage3View2() : ImageView{
            return this.image3View2
        }

        fun getImage3View3() : ImageView{
            return this.image3View3
        }

        fun getSearchFaceImage() : ImageView{
            return searchFaceImage
        }

        fun getImageComment0() : ImageView {
            return commentIcon0
        }

        fun getZan3(): TextView {
            return zan3
        }

        fun getCommentLayout3(): View {
            return commentLayout3
        }

        fun getCommentLayout2(): View {
            return commentLayout2
        }

        fun getCommentLayout1(): View {
            return commentLayout1
        }

        fun getCommentLayout0(): View {
            return commentLayout0
        }

        fun getLine(): View {
            return line
        }

        fun getItem() : ThreadListItem? {
            return this.currentItem
        }

        fun getCurrentType() : Int{
            return this.currentType
        }

        fun getTreeAdapter() : TreeAdapter? {
            return treeAdapter
        }

        fun getItemViews() : Array<View?>{
            return this.itemViews
        }

        fun getText1Title(): TextView {
            return text1Title
        }

        fun getComment1(): TextView {
            return comment1
        }

        fun getFrom1(): TextView {
            return from1
        }

        fun getZan1(): TextView {
            return zan1
        }

        fun getComment3(): TextView {
            return comment3
        }

        fun getFrom3(): TextView {
            return from3
        }

        fun getText1vTitle(): TextView {
            return text1vTitle
        }

        init{
            // Relies on itemIds and itemViews both having five entries. The lookups below use !!
            // on each slot, so the inflated layout must contain all five ids.
            for(i in itemIds.indices){
                this.itemViews[i] = this.itemView.findViewById(itemIds[i])
            }
            followTitle = itemView.findViewById(R.id.textViewFollowCTitle)
            followTitleLayout = itemView.findViewById(R.id.layoutFollowCTitle)
            title = this.itemView.findViewById(R.id.textTitle)
            recyclerView = itemView.findViewById(R.id.layoutRecyclerView)
            moreButton = itemView.findViewById(R.id.textViewMore)
            // Each sub-layout reuses the same child ids (from, comment, zan), so they are searched
            // inside that sub-layout rather than in itemView to pick the right copy.
            from0 = itemViews[0]!!.findViewById(R.id.from)
            comment0 = itemViews[0]!!.findViewById(R.id.comment)
            commentIcon0 = itemViews[0]!!.findViewById(R.id.imageViewComment)
            zan0 = itemViews[0]!!.findViewById(R.id.zan)
            commentLayout0 = itemViews[0]!!.findViewById(R.id.layoutComment)
            text1Title = itemView.findViewById(R.id.text1Title)
            from1 = itemViews[1]!!.findViewById(R.id.from)
            comment1 = itemViews[1]!!.findViewById(R.id.comment)
            imageComment1 = itemViews[1]!!.findViewById(R.id.imageViewComment)
            zan1 = itemViews[1]!!.findViewById(R.id.zan)
            image1View = itemView.findViewById(R.id.image1View)
            commentLayout1 = itemViews[1]!!.findViewById(R.id.layoutComment)
            text3Title = itemView.findViewById(R.id.text3Title)
            from2 = itemViews[2]!!.findViewById(R.id.from)
            comment2 = itemViews[2]!!.findViewById(R.id.comment)
            commentIcon2 = itemViews[2]!!.findViewById(R.id.imageViewComment)
            zan2 = itemViews[2]!!.findViewById(R.id.zan)
            image3View1 = itemView.findViewById(R.id.image3View1)
            image3View2 = itemView.findViewById(R.id.image3View2)
            image3View3 = itemView.findViewById(R.id.image3View3)
            commentLayout2 = itemViews[2]!!.findViewById(R.id.layoutComment)
            text1vTitle = itemView.findViewById(R.id.text1vTitle)
            from3 = itemViews[3]!!.findViewById(R.id.from)
            comment3 = itemViews[3]!!.findViewById(R.id.comment)
            commentIcon3 = itemViews[3]!!.findViewById(R.id.imageViewComment)
            zan3 = itemViews[3]!!.findViewById(R.id.zan)
            imageVideo = itemView.findViewById(R.id.image1ViewVideo1)
            commentLayout3 = itemViews[3]!!.findViewById(R.id.layoutComment)
            searchFaceImage = itemViews[4]!!.findViewById(R.id.imageSearchFace)
            searchUserName = itemViews[4]!!.findViewById(R.id.textViewSearchUserName)
            line = itemView.findViewById(R.id.line)
            // Replies start hidden; bindReplies reveals them only for an expanded item.
            recyclerView?.visibility = View.GONE
            moreButton?.visibility = View.GONE
            // Opens the full reply screen for the holder's current thread, using currentItem at
            // click time rather than at creation.
            moreButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ReplyListAct.start(getActivity(), currentItem?.cid, "", 0, false)
                }
            })
            // Whole-row clicks go to this holder's onClick, which forwards to the adapter's
            // ItemClickListener.
            itemView.setOnClickListener(this)
        }

        /**
         * The primary constructor and its init block run first, so the lateinit comment icons are
         * already assigned when their visibility is set here.
         */
        constructor(itemView: View, listener : ItemClickListener?, isExpandable : Boolean) : this(itemView, listener) {
            this.ownExpandable = isExpandable
            // Comment icons double as the expand arrow, so they are shown only for expandable
            // lists.
            val visibility = if (isExpandable) View.VISIBLE else View.GONE
            commentIcon0.visibility = visibility
            imageComment1.visibility = visibility
            commentIcon2.visibility = visibility
            commentIcon3.visibility = visibility
            // Builds the reply tree machinery once per holder. It is a single DirAdapter source
            // whose cid setItem updates, wrapped by a TreeAdapter that becomes the adapter of the
            // inner RecyclerView.
            if (this.ownExpandable) {
                layoutManager = LinearLayoutManager(getActivity())
                val source = DirAdapter("", false, true, null)
                replySource = source
                val nodes = Arrays.asList(source)
                nodeList = nodes
                val adapter = TreeAdapter(treeNodes, nodes)
                treeAdapter = adapter
                // Opens the reply screen for the clicked reply node
                adapter.setOnTreeNodeListener(object : TreeAdapter.TreeClickListener {
                    override fun onClick(node: TreeNode<*>, holder: RecyclerView.ViewHolder): Boolean {
                        // Assumes every node content is a TreeDir. The last flag sent to
                        // ReplyListAct is true when that reply has a positive sizeInt.
                        val reply : ReplyItem? = (node.getContent() as TreeDir).reply
                        if (reply != null) {
                            ReplyListAct.start(getActivity(), getItem()?.cid, reply.rid, 1, reply.sizeInt > 0)
                        } else {
                            Log.e(getTag(), "ERR onClick item == null")
                        }
                        return false
                    }
                })
                recyclerView?.layoutManager = layoutManager
                recyclerView?.adapter = treeAdapter
            }
        }

        /**
         * Uses layoutPosition at click time, so the reported index follows the row's current place
         * in the layout.
         */
        override fun onClick(v: View) {
            if (clickListener != null) {
                clickListener?.onItemClick(v, layoutPosition)
            }
        }
    }

    /**
     * Binds a one-picture row: title, source, comment and like counts, the reply toggle, read
     * colour, and the first entry of pic_src.
     */
    fun bindOneImage(holder: ViewHolder?, item : ThreadListItem?){
        if(holder == null || item == null){
            return
        }
        holder.getText1Title().text = item.title
        // Falls back to the author when src is null or empty. The same rule is used for every
        // content type.
        holder.getFrom1().text = if(item.src != null && item.src != "") item.src else item.author
        setCountText(holder.getComment1(), holder.getCommentLayout1(), item.replies, commentLabel)
        bindReplies(holder, holder.getCommentLayout1(), item)
        setCountTextOnly(holder.getZan1(), item.likes, zanLabel)
        setTitleColor(item,holder.getText1Title())
        // Image loads are skipped once the activity is finishing, since Glide refuses requests for
        // a destroyed activity; the try keeps a failed load from aborting the bind.
        if(item.pic != null && item.pic_src!!.size > 0 && !activity.isFinishing) {
            try {
                Glide.with(activity).load(item.pic_src!![0]).apply(requestOptions).into(holder.getImage1())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Like bindOneImage, but the preview comes from video_pic through GlideUtils.
     */
    fun bindVideo(holder: ViewHolder?, item : ThreadListItem?){
        if(holder == null || item == null){
            return
        }
        holder.getText1vTitle().text = item.title
        holder.getFrom3().text = if(item.src != null && item.src != "") item.src else item.author
        setCountText(holder.getComment3(), holder.getCommentLayout3(), item.replies, commentLabel)
        bindReplies(holder, holder.getCommentLayout3(), item)
        setCountTextOnly(holder.getZan3(), item.likes, zanLabel)
        setTitleColor(item,holder.getText1vTitle())
        if(!activity.isFinishing) {
            GlideUtils.loadUrl(activity, requestOptions, item.video_pic, holder.getImageVideo())
        }
    }

    /**
     * Needs at least three picture sources and loads exactly the first three into the three image
     * slots. With fewer than three, the images are left untouched.
     */
    fun bindThreeImage(holder: ViewHolder?, item : ThreadListItem?){
        if(holder == null || item == null){
            return
        }
        holder.getText3Title().text = item.title
        holder.getFrom2().text = if(item.src != null && item.src != "") item.src else item.author
        setCountText(holder.getComment2(), holder.getCommentLayout2(), item.replies, commentLabel)
        bindReplies(holder, holder.getCommentLayout2(), item)
        setCountTextOnly(holder.getZan2(), item.likes, zanLabel)
        setTitleColor(item,holder.getText3Title())
        if(item.pic != null && item.pic_src!!.size >= 3 && !activity.isFinishing) {
            Glide.with(activity).load(item.pic_src!![0]).apply(requestOptions).into(holder.getImage3View1())
            Glide.with(activity).load(item.pic_src!![1]).apply(requestOptions).into(holder.getImage3View2())
            Glide.with(activity).load(item.pic_src!![2]).apply(requestOptions).into(holder.getImage3View3())
        }
    }

    /**
     * Sets up the comment area as an expand toggle and shows or hides the reply tree for this
     * item. The view passed in is that type's comment layout.
     */
    fun bindReplies(holder: ViewHolder?, view: View?, item: ThreadListItem?){
        if (holder == null || item == null) {
            return
        }
        // replies is a string; parseIntOrZero turns it into the count that gates the toggle.
        val count = AppUtils.parseIntOrZero(item.replies)
        // Stores the holder on the comment layout so the shared ExpandClickListener can recover it
        // from the clicked view.
        view?.tag = holder
        var expanded = false
        var resolved = false
        // The toggle needs both replies and an expandable adapter. For example, replies "3" with
        // expandable true enables it, while replies "0" skips straight to hiding the replies.
        if(count > 0 && expandable) {
            val appSettings = SessionManager.getInstance()
            if (appSettings.isSkinMode()) {
                holder.getRecyclerView()?.setBackgroundColor(bgColorDark)
            } else {
                holder.getRecyclerView()?.setBackgroundColor(bgColor)
            }
            // One stateless listener is shared by all rows; it gets its context from the view tag.
            view?.setOnClickListener(ExpandClickListener)
            var imageRes = R.mipmap.list_more_down
            expanded = item.isExpand
            if (expanded) {
                imageRes = R.mipmap.list_more_up
                // The tree is built lazily and only once per item; later binds reuse
                // item.mTreeNodes.
                if(item.mTreeNodes == null){
                    item.mTreeNodes = ArrayList()
                    ReplyListAct.buildTree(item.mTreeNodes, item.replylist)
                }
                holder.getTreeAdapter()?.refresh(item.mTreeNodes)
                holder.setRepliesVisible(true)
                // An expanded item with no replylist ends up with its more button hidden by the
                // branch below.
                resolved = item.replylist != null
                holder.getMoreButton()?.visibility = View.VISIBLE
            }
            // Only the icon in the visible sub-layout gets the arrow; user and unknown types fall
            // through to the text layout's icon.
            val current = holder.getCurrentType()
            if(current == TYPE_VIDEO){
                holder.getImageComment3().setImageResource(imageRes)
            }
            else if(current == TYPE_ONE_IMAGE){
                holder.getImageComment1().setImageResource(imageRes)
            }
            else if(current == TYPE_THREE_IMAGE){
                holder.getImageComment2().setImageResource(imageRes)
            }
            else{
                holder.getImageComment0().setImageResource(imageRes)
            }
        }
        // Runs even when the toggle was not enabled, so a recycled holder never keeps another
        // row's expanded replies.
        if(!expanded){
            holder.setRepliesVisible(false)
        }
        else{
            if(!resolved){
                holder.getMoreButton()?.visibility = View.GONE
            }
        }
    }

    /**
     * Hides the text, and the optional container, when the value parses to 0. Otherwise it shows
     * both and writes value plus label. For example, "12" with label L gives "12L".
     */
    fun setCountText(textView: TextView?, view: View?, value : String?, label: String?){
        if(textView == null){
            return
        }
        val lbl = label ?: ""
        if(AppUtils.parseIntOrZero(value) == 0){
            view?.visibility = View.GONE
            textView.visibility = View.GONE
        }
        else{
            if(textView.visibility != View.VISIBLE) {
                textView.visibility = View.VISIBLE
            }
            // The container is shown only after the text is visible, so it never appears empty.
            if(view != null && textView.visibility == View.VISIBLE) {
                view.visibility = View.VISIBLE
            }
            textView.text = "$value$lbl"
        }
    }

    /**
     * Used for likes, which have no container to hide.
     */
    fun setCountTextOnly(textView: TextView?,  value : String?, label: String?){
        setCountText(textView, null, value, label)
    }

    /**
     * Prepares a row (text size, read state, divider) and picks its content type before delegating
     * to bindByType.
     */
    fun bindItem(holder: ViewHolder?, view : ThreadListItem?, position: Int){
        if(holder == null || view == null){
            return
        }
        applyTextSize(holder)
        // Read history is looked up only while the item is unread, so once true the flag stays
        // true for this item object.
        if(!view.is_read){
            view.is_read = DbHelper.hasReadHistory(view.cid)
        }
        // The divider is hidden for the first row only.
        if (position == 0) {
            holder.getLine().visibility = View.GONE
        } else {
            holder.getLine().visibility = View.VISIBLE
        }
        // Order sets precedence. Video wins, then three or more pictures, then one or two, then a
        // non-empty uid, else text. For example, picInt 2 with no video gives the one-image type.
        if(view.getVideoInt() > 0){
            bindByType(holder, TYPE_VIDEO, view)
        }
        else if(view.getPicInt() >= 3){
            bindByType(holder, TYPE_THREE_IMAGE, view)
        }
        else if(view.getPicInt() >= 1){
            bindByType(holder, TYPE_ONE_IMAGE, view)
        }
        else if(!TextUtils.isEmpty(view.uid)) {
            bindByType(holder, TYPE_USER, view)
        }
        else{
            bindByType(holder, TYPE_TEXT, view)
        }
    }

    /**
     * Replaces the whole list and redraws every row; no finer-grained change notifications are
     * sent.
     */
    fun updateItems(newItems : ArrayList<ThreadListItem>?){
        setItems(newItems)
        notifyDataSetChanged()
    }

    /**
     * Open so subclasses can supply their own list. init routes the constructor list through it,
     * and getItems is read everywhere instead of the field.
     */
    open fun setItems(d : ArrayList<ThreadListItem>?){
        this.items = d
    }



    open fun getItems() : ArrayList<ThreadListItem>?{
        return this.items
    }

    fun getTag(): String {
        return TAG
    }

    fun setItemClickListener(r: ItemClickListener) {
        this.itemClickListener = r
    }

    /**
     * A null list reports zero rows, so onBindViewHolder is not reached for it.
     */
    override fun getItemCount(): Int {
        if(getItems() == null){
            return 0
        }
        return getItems()!!.size
    }

    /**
     * User rows show only the name and an avatar loaded by uid. They have no counts or reply
     * toggle.
     */
    fun bindUser(holder: ViewHolder?, item: ThreadListItem?){
        if(holder == null || item == null){
            return
        }
        holder.getSearchUserName().text = item.username
        if(!activity.isFinishing) {
            GlideUtils.loadAvatar(activity, requestOptions, item.uid, holder.getSearchFaceImage())
        }
    }

    /**
     * Text rows have no images; otherwise they follow the same steps as the image and video binds.
     */
    fun bindText(holder: ViewHolder?, item : ThreadListItem?){
        if(holder == null || item == null){
            return
        }
        holder.getTitle().text = item.title
        holder.getFrom0().text = if(item.src != null && item.src != "") item.src else item.author
        setCountText(holder.getComment0(), holder.getCommentLayout0(), item.replies, commentLabel)
        bindReplies(holder, holder.getCommentLayout0(), item)
        setCountTextOnly(holder.getZan0(), item.likes, zanLabel)
        setTitleColor(item, holder.getTitle())
    }

    /**
     * Read items use colorRead in either skin. Unread items use the dark or normal colour
     * depending on skin mode.
     */
    fun setTitleColor(item: ThreadListItem?, textView: TextView?){
        if(item == null || textView == null){
            return
        }
        if(item.is_read){
            textView.setTextColor(colorRead)
        }
        else{
            val appSettings = SessionManager.getInstance()
            if(appSettings.isSkinMode()) {
                textView.setTextColor(colorNormalDark)
            }
            else{
                textView.setTextColor(colorNormal)
            }
        }
    }

    // Shows only the layout of the given type and binds the item into it
    fun bindByType(holder: ViewHolder?, type : Int, item:ThreadListItem?){
        if(holder == null){
            return
        }
        // A type outside ItemView's first-to-last range falls back to ItemView.getFirstType() for
        // currentType.
        val b1 = ItemView.getFirstType()
        val b2 = ItemView.getLastType()
        if(b1 > type || b2 < type){
            holder.setCurrentType(ItemView.getFirstType())
        }
        else{
            holder.setCurrentType(type)
        }
        // Every sub-layout in the range other than the requested type is hidden, because a
        // recycled holder may still show a different type.
        for(i in ItemView.getFirstType()..ItemView.getLastType()){
            if(i != type) {
                val v = holder.getItemViews()[i]
                v?.visibility = View.GONE
            }
        }
        // Shows the sub-layout at currentType, which is the fallback slot when the type was out of
        // range.
        holder.getItemViews()[holder.getCurrentType()]?.visibility = View.VISIBLE
        // Dispatch uses the requested type, not currentType, so an out-of-range type goes to
        // bindText.
        if(type == TYPE_VIDEO){
            bindVideo(holder, item)
        }
        else if(type == TYPE_ONE_IMAGE){
            bindOneImage(holder, item)
        }
        else if(type == TYPE_THREE_IMAGE){
            bindThreeImage(holder, item)
        }
        else if(type == TYPE_USER){
            bindUser(holder, item)
        }
        else{
            bindText(holder, item)
        }
    }

    /**
     * Every row uses this holder class, and items must be ThreadListItem; both casts throw
     * otherwise.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val item = getItems()!!.get(position) as ThreadListItem
        // The follow header is set on row 0 only. Other rows hide it explicitly because their
        // holder may have been row 0 before.
        if (position == 0) {
            if (TextUtils.isEmpty(this.headerText)) {
                if (viewHolder.getFollowTitleLayout() != null && viewHolder.getFollowTitleLayout()!!.visibility != View.GONE) {
                    viewHolder.getFollowTitleLayout()!!.visibility = View.GONE
                }
            } else {
                viewHolder.getFollowTitle()?.setText(this.headerText)
                if (viewHolder.getFollowTitleLayout() != null && viewHolder.getFollowTitleLayout()!!.visibility != View.VISIBLE) {
                    viewHolder.getFollowTitleLayout()!!.visibility = View.VISIBLE
                }
            }
        }
        else {
            if (viewHolder.getFollowTitleLayout() != null && viewHolder.getFollowTitleLayout()!!.visibility != View.GONE) {
                viewHolder.getFollowTitleLayout()!!.visibility = View.GONE
            }
        }
        // setItem must come first: it gives the holder the item that the tree, the more button and
        // ExpandClickListener read.
        viewHolder.setItem(item)
        bindItem(viewHolder, item, position)
    }

    /**
     * viewType is ignored; every row inflates the same layout and differs only in which sub-layout
     * bindByType shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_search, parent, false)
        return ViewHolder(view, itemClickListener, expandable)
    }

    /**
     * Shared click handler for comment layouts. It has no state of its own and finds the holder
     * through the view tag set by bindReplies.
     */
    private object ExpandClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val viewHolder = v.tag as ViewHolder?
            if(viewHolder != null) {
                val item = viewHolder.getItem()
                if(item != null){
                    // The expanded state lives on the item rather than the holder, so it survives
                    // recycling and is reapplied by bindReplies.
                    item.isExpand = !item.isExpand
                    val imageRes : Int
                    if (item.isExpand) {
                        imageRes = R.mipmap.list_more_up
                        // Builds the reply tree on first expand, using the same lazy rule as
                        // bindReplies.
                        if(item.mTreeNodes == null){
                            item.mTreeNodes = ArrayList()
                            ReplyListAct.buildTree(item.mTreeNodes, item.replylist)
                        }
                        viewHolder.setRepliesVisible(true)
                    }
                    else{
                        imageRes = R.mipmap.list_more_down
                        viewHolder.setRepliesVisible(false)
                    }
                    // Picks the comment icon of the visible sub-layout by currentType, as
                    // bindReplies does.
                    val current = viewHolder.getCurrentType()
                    if (current == getVideoType()) {
                        viewHolder.getImageComment3().setImageResource(imageRes)
                    } else if (current == getOneImageType()) {
                        viewHolder.getImageComment1().setImageResource(imageRes)
                    } else if (current == getThreeImageType()) {
                        viewHolder.getImageComment2().setImageResource(imageRes)
                    } else {
                        viewHolder.getImageComment0().setImageResource(imageRes)
                    }
                }
                // Refreshes the tree even when collapsing or when no item is set. A null item
                // passes null to refresh.
                viewHolder.getTreeAdapter()?.refresh(viewHolder.getItem()?.mTreeNodes)
            }
        }

    }

}
