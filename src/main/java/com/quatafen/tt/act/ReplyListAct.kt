/*
 * Shows the replies of an article, or of one reply, and lets the user like, dislike, report,
 * reply, send gifts and open links and images. Pages are fetched through requestReplyList with a
 * nextStart cursor. Every server result comes back through update(), which dispatches on the
 * result type and merges reply pages into replyItems; in tree mode it also merges them into
 * mTreeNodes via buildTree. The header reply (upreply) is bound once per refresh by
 * updateTreeVisibility, and its HTML body is rendered into contentRv by renderContent. Replies are
 * sent through SendReplyDialog and PostSendUtils, and the MService broadcast receiver compares the
 * returned id with targetRid to trigger a refresh.
 */
package com.quatafen.tt.act

import app.adapter.ReplyAdapter2
import app.adapter.GiftAdapter
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.fragment.NewsListFragment
import com.quatafen.tt.modules.CommonParkUidResult
import com.quatafen.tt.modules.DisLikeReplyDB
import com.quatafen.tt.modules.Gift
import com.quatafen.tt.modules.LikeReplyDB
import com.quatafen.tt.modules.ParseUrlResult
import com.quatafen.tt.modules.ReplyItem
import com.quatafen.tt.modules.ReplyListResult
import com.quatafen.tt.modules.ShowGiftResult
import com.quatafen.tt.modules.UpReply
import com.quatafen.tt.service.MService
import com.quatafen.tt.utils.PostSendUtils
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshViewNestScrollView
import com.quatafen.tt.view.RefreshHeaderParkJava
import app.tree.TreeDir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhihu.matisse.Matisse
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.api.DbHelper
import app.media.RichText
import htmlparse.JsoupDocumentProvider
import app.element.ContentElement
import app.element.ImageElement
import app.html.RichTextHandler
import app.listener.ItemClickListener
import java.util.Arrays
import java.util.Observable
import callback.IntHandler
import callback.LinkDialogListener
import app.observe.BaseObserver
import app.dialog.SendReplyDialog
import com.bumptech.glide.request.RequestOptions
import app.tree.TreeNode
import app.tree.TreeAdapter
import app.forum.DirAdapter
import app.util.GlideUtils
import app.util.LoadingUtils
import app.util.SessionManager
import app.util.DateFormats
import app.util.Toasts
import app.util.AppUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Implements both the refresh and the load-more listener of PulltoRefreshViewNestScrollView; the
 * SmartRefreshLayout callbacks and the scroll listener route into these same two methods.
 */
class ReplyListAct : BaseActivity(), PulltoRefreshViewNestScrollView.RefreshListener, PulltoRefreshViewNestScrollView.LoadMoreListener {

    /**
     * Local like record for the reply shown in the header, or null when it is not liked;
     * bindReplyOne loads it and its click handler flips it.
     */
    var lg: LikeReplyDB? = null
    /**
     * Same as lg, for the dislike record of the header reply.
     */
    var dlg: DisLikeReplyDB? = null
    /**
     * Id returned by PostSendUtils.createSendPost for the last reply sent from here; 0 means none
     * is pending. The post-ok broadcast triggers a refresh only when its id equals this value.
     */
    var targetRid: Long = 0
    /**
     * True while a page load started by the scroll listener is in flight; update() clears it at
     * its very end.
     */
    var loading = false
    var showGiftResult: ShowGiftResult? = null
    /**
     * Whether the current result is shown as a tree; update() recomputes it from showType on every
     * page.
     */
    private var treeMode = false
    /**
     * Created lazily by findViewCached.
     */
    private var viewCache: HashMap<Int, View>? = null
    var contentId: String? = null
    var upRid: String? = null
    /**
     * Paging cursor sent as the start of the next request, empty for the first page; update()
     * advances it only after a non-empty page.
     */
    private var nextStart: String? = null
    private var compactMode = false
    /**
     * Id of the reply that a new post answers. Each reply entry point sets it just before
     * SendReplyDialog opens, and actionHome reads it when sending.
     */
    var replyRid: String? = null
    private var replyType = 0 // 0: replies to the article; 1: replies to one reply
    private var replyResult: ReplyListResult? = null
    /**
     * Flat list of all loaded replies; the first page replaces it and later pages append to it.
     */
    var replyItems: ArrayList<ReplyItem>? = ArrayList()
    /**
     * Makes update() bind the header and reset visibility only for the first page after each
     * refresh; onRefreshRequested sets it back to true.
     */
    private var firstLoad = true
    private var requestOptions: RequestOptions
    private var commentAdapter: ReplyAdapter2? = null
    private var treeAdapter: TreeAdapter? = null
    private var giftAdapter: GiftAdapter? = null
    /**
     * Background color for the tree view in skin mode, read in onCreate.
     */
    private var commentBgColor = 0

    lateinit var textViewTitle: TextView
    lateinit var textViewTitleReplyOne: TextView
    lateinit var imageFace: ImageView
    lateinit var layoutFace: View
    lateinit var layoutGiftButton: View
    lateinit var textViewFrom: TextView
    lateinit var textDate: TextView
    lateinit var textReport: TextView
    lateinit var layoutZan: View
    lateinit var layoutCai: View
    lateinit var textFloor: TextView
    lateinit var textViewContentUpFloor: TextView
    lateinit var imageViewComZan: ImageView
    lateinit var textViewComZan: TextView
    lateinit var imageViewComCai: ImageView
    lateinit var textViewComCai: TextView
    lateinit var layoutTop: View

    var dialog: SendReplyDialog? = null

    private var statusReceiver: BroadcastReceiver? = null
    private var giftRv: RecyclerView? = null
    lateinit var contentRv: RecyclerView

    init {
        // Avatar options: the transformed resource is cached on disk, and the default head image
        // is used both as placeholder and on error.
        requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.mipmap.wd_mr_head).placeholder(R.mipmap.wd_mr_head)
    }

    /**
     * Opens a single-reply screen (type 1) for the tapped reply, in compact mode when the reply
     * has sub-replies (sizeInt > 0). Positions past the end of replyItems are ignored.
     */
    private val commentClickListener: ItemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            if (replyItems == null || replyItems!!.size <= position) return
            val item = replyItems!![position]
            start(activity, contentId, item.rid, 1, item.sizeInt > 0)
        }
    }

    /**
     * Reply button of a list item: targets that reply and opens a dialog addressed to its author.
     * The same handler is given to DirAdapter for tree rows.
     */
    private val actionListener: IntHandler = object : IntHandler {
        override fun onIntValue(i: Int) {
            if (replyItems == null || replyItems!!.size <= i)
                return
            val item = replyItems!![i] ?: return
            replyRid = item.rid
            dialog = SendReplyDialog.createWithPost(activity, actionHome, item.username, contentId, replyRid)
        }
    }

    /**
     * Self reference used inside the anonymous listeners below, where this would name the listener
     * instead.
     */
    var activity: ReplyListAct = this

    /**
     * Listener shared by every SendReplyDialog opened on this screen.
     */
    var actionHome: LinkDialogListener = object : LinkDialogListener {
        override fun onConfirm() {
            // Picks an image to attach; the result returns through onActivityResult.
            PostAct.requestPickPhoto(activity)
        }

        // Sends the reply with an optional single image, and does nothing without a contentId. The
        // returned id is kept in targetRid so the MService broadcast can be matched. The loading
        // dialog stays up until a post-ok or post-fail broadcast hides it.
        override fun onLinkSelected(content: String?, uri: Uri?) {
            if (contentId != null) {
                // MService is started before sending; registerStatusReceiver listens for its
                // post-ok and post-fail actions.
                MService.startService(activity)
                var list: ArrayList<Uri>? = null
                if (uri != null) {
                    list = ArrayList()
                    list.add(uri)
                }
                LoadingUtils.showLoading(activity, 0, false)
                targetRid = PostSendUtils.createSendPost(activity, contentId, replyRid, content, list)
            }
        }

        // Clearing the reference stops onActivityResult and the receiver from using a closed
        // dialog.
        override fun onDismiss() {
            dialog = null
        }
    }

    /**
     * Opens GiftAct for the header reply, with a gift preset from the grid or an empty gift id
     * from the gift button. Without a result or an upreply, uid and tid stay empty strings.
     */
    fun openGiftPage(gift: Gift?) {
        var uid: String? = ""
        var tid: String? = ""
        var rid: String? = ""
        if (replyResult != null) {
            if (replyResult!!.upreply != null) {
                val upReplyTemp = replyResult!!.upreply
                if (upReplyTemp != null) {
                    rid = upReplyTemp.rid
                    uid = upReplyTemp.uid
                    tid = upReplyTemp.tid
                }
                // When the upreply has a rid, that rid replaces tid, so GiftAct receives the reply
                // id rather than the upreply's tid.
                if (!TextUtils.isEmpty(rid)) {
                    tid = rid
                }
            }
        }
        if (gift != null) {
            GiftAct.start(activity, contentId, uid, tid, gift.gift_id.toString() + "")
        } else {
            GiftAct.start(activity, contentId, uid, tid, "")
        }
    }

    /**
     * Observer callback for every API call made with this activity. It always hides the loading
     * dialog, and whatever the result it finishes both refresh animations and clears loading.
     * Results are applied only when the observer state is 1.
     */
    override fun update(observable: Observable?, o: Any?) {
        LoadingUtils.hideLoading()
        if (observable != null) {
            val stateResult = observable as BaseObserver<*>
            if (stateResult.getState() == 1) {
                if (stateResult.result is ShowGiftResult) {
                    showGiftResult = stateResult.result as ShowGiftResult
                    bindGifts()
                } else if (stateResult.result is ReplyListResult) {
                    replyResult = stateResult.result as ReplyListResult
                    // Only the statuses "2200" and "2202" are applied; any other reply-list status
                    // changes nothing but still ends the refresh.
                    if (replyResult != null && ("2200" == replyResult!!.status || "2202" == replyResult!!.status)) {
                        if (replyItems == null) {
                            replyItems = ArrayList()
                        }
                        treeMode = AppUtils.isTreeType(replyResult?.showType)
                        if (replyResult!!.replylist != null) {
                            if (!treeMode) {
                                // Deleted replies are dropped only in flat mode. In tree mode
                                // every item reaches buildTree, which places items by the order of
                                // their layers.
                                replyResult!!.replylist = removeDeleted(replyResult!!.replylist)
                            }
                            val tempSize = replyResult!!.replylist!!.size
                            // An empty start parameter marks the first page. The list is replaced,
                            // and in tree mode the tree is cleared, rebuilt and given a new
                            // adapter.
                            if ("" == stateResult.params.get("start")) {
                                replyItems = replyResult!!.replylist
                                if (treeMode) {
                                    mTreeNodes.clear()
                                    buildTree(mTreeNodes, replyItems)
                                    setupTreeView()
                                }
                                // In compact mode the gift row is requested after each first page,
                                // once the upreply and its uid are known.
                                if (compactMode) {
                                    requestUpReply()
                                }
                            } else {
                                // Later pages are appended; in tree mode their nodes join the
                                // existing roots in mTreeNodes.
                                replyItems!!.addAll(replyResult!!.replylist!!)
                                if (treeMode) {
                                    buildTree(mTreeNodes, replyResult!!.replylist!!)
                                }
                                // The end-of-list toast shows only for loads the scroll listener
                                // did not start. That listener sets loading to true, and it is
                                // cleared only at the end of this method.
                                if (tempSize == 0 && !loading) {
                                    Toasts.showShortRes(activity, R.string.load_all_content)
                                }
                            }
                            // An empty page keeps the old cursor, so the next load-more repeats
                            // the same start.
                            if (tempSize > 0) {
                                nextStart = replyResult?.nextStart
                            }
                            if (firstLoad) {
                                firstLoad = false
                                updateTreeVisibility()
                            }
                            updateCommentList(replyItems)
                        }
                    }
                } else if (stateResult.result is CommonParkUidResult) {
                    // Result of a send, handed to PostSendUtils.handleSendResult with its
                    // news_tmp_name and ParkUidNum fields.
                    val ruResult = stateResult.result as CommonParkUidResult
                    PostSendUtils.handleSendResult(activity, ruResult.news_tmp_name, ruResult.ParkUidNum)
                } else if (stateResult.result is ParseUrlResult) {
                    // Reply to a link tapped in the rendered content. Any status other than
                    // "2000", or a null result, falls back to opening the url from the request
                    // params in the browser.
                    val parseUrlResult = stateResult.result as ParseUrlResult?
                    if (parseUrlResult != null && "2000" == parseUrlResult.status) {
                        try {
                            // Status "2000" opens the returned url with a view intent; if the
                            // start fails, the exception message is shown instead.
                            val intent = Intent("android.intent.action.VIEW", Uri.parse(parseUrlResult.url))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            Toasts.showShortText(activity, "" + e.message)
                            e.printStackTrace()
                        }
                    } else
                        AppUtils.openInBrowser(activity, stateResult.params?.get("url"))
                }
            }
        }
        (findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh(true)
        (findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMore(true)
        // Reset last, so the end-of-list check above can still see whether the scroll listener
        // started this load.
        loading = false
    }

    override fun initView() {
        setContentView(R.layout.act_reply_list)
    }

    /**
     * Reads the intent, binds the views and installs every click, refresh and scroll listener. The
     * autoRefresh call near the end starts a pull refresh, which resets the cursor through
     * onRefreshRequested.
     */
    override fun loadData() {
        readIntentExtras()
        floorText = NewsDetailActivity.decodeText(resources.getString(R.string.floor))
        textViewTitle = findViewById(R.id.textViewTitle)
        textViewTitleReplyOne = findViewById(R.id.textViewTitleReplyOne)
        layoutTop = findViewById(R.id.layoutTop)
        imageFace = findViewById(R.id.imageFace)
        textViewFrom = findViewById(R.id.textViewFrom)
        textDate = findViewById(R.id.textDate)
        textReport = findViewById(R.id.textReport)
        layoutZan = findViewById(R.id.layoutZan)
        layoutCai = findViewById(R.id.layoutCai)
        textFloor = findViewById(R.id.textFloor)
        contentRv = findViewById(R.id.contentRv)
        imageViewComZan = findViewById(R.id.imageViewComZan)
        textViewComZan = findViewById(R.id.textViewComZan)
        imageViewComCai = findViewById(R.id.imageViewComCai)
        textViewComCai = findViewById(R.id.textViewComCai)
        layoutGiftButton = findViewById(R.id.layoutGiftButton)
        giftRv = findViewById(R.id.giftRv)
        textViewContentUpFloor = findViewById(R.id.textViewContentUpFloor)
        // layoutFace is searched only inside the single-reply block.
        layoutFace = findViewCached(R.id.layoutReplyOneContent).findViewById(R.id.layoutFace)
        // Type 1 shows the single-reply block, and compact mode swaps the article-content strip
        // for the top layout. Type 0 hides both blocks until bindUpReply shows the content strip.
        if (replyType == 1) {
            if (compactMode) {
                val reply = findViewById<RelativeLayout>(R.id.layoutAllReplyContent) as ViewGroup
                reply.visibility = View.GONE
                layoutTop.visibility = View.VISIBLE
            } else {
                val reply = findViewById<RelativeLayout>(R.id.layoutAllReplyContent) as ViewGroup
                reply.visibility = View.VISIBLE
                layoutTop.visibility = View.GONE
            }
            val oneReply = findViewCached(R.id.layoutReplyOneContent)
            oneReply.visibility = View.VISIBLE
            updateEmptyState()
        } else {
            val oneReply = findViewCached(R.id.layoutReplyOneContent)
            oneReply.visibility = View.GONE
            val reply = findViewById<RelativeLayout>(R.id.layoutAllReplyContent) as ViewGroup
            reply.visibility = View.GONE
        }
        val layoutReply = findViewById<RelativeLayout>(R.id.layoutReply)
        // Both reply entry points reset replyRid to upRid, so a target chosen from a list item
        // does not carry over to a reply to the thread itself.
        layoutReply.setOnClickListener {
            if (AppUtils.isLoggedInOrRedirect()) {
                replyRid = upRid
                dialog = SendReplyDialog.create(activity, actionHome, contentId, replyRid)
            }
        }
        findViewById<TextView>(R.id.textViewReplyButton).setOnClickListener {
            if (AppUtils.isLoggedInOrRedirect()) {
                replyRid = upRid
                dialog = SendReplyDialog.create(activity, actionHome, contentId, replyRid)
            }
        }
        // Reports the reply this screen is about (upRid) under contentId.
        textReport.setOnClickListener {
            ReportAct.start(activity, contentId, upRid)
        }
        findViewById<ImageView>(R.id.imageViewHome).setOnClickListener(HomeClickListener)
        // The home button is visible only when isStackDeep() returns true.
        findViewById<ImageView>(R.id.imageViewHome).visibility = if (!isStackDeep()) View.INVISIBLE else View.VISIBLE
        val refreshFooter = findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader as RefreshHeaderParkJava
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onRefreshRequested(null)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                onLoadMoreRequested(null)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        val mScrollView = findViewById<NestedScrollView>(R.id.scrollView)
        mScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            if (v == null) {
                return@OnScrollChangeListener
            }
            if (scrollY > oldScrollY) {
                // Loads the next page once the bottom is within NewsListFragment.getDelayMs() of the end of
                // the content, and only on downward scrolls. With content 3000 px tall, a 1000 px
                // viewport and an offset of 200, it fires once scrollY reaches 1800.
                if (scrollY + NewsListFragment.getDelayMs() >= v.getChildAt(0).measuredHeight - v.measuredHeight) {
                    // The loading flag stops a second request while scrolling keeps firing near
                    // the bottom; update() clears it.
                    if (!loading) {
                        loading = true
                        onLoadMoreRequested(null)
                    }
                }
            }
        })

        // Gift list
        val gridLayoutManager = GridLayoutManager(this, 6)
        // Gift grid with six columns.
        giftRv?.layoutManager = gridLayoutManager
        // A tapped gift opens the gift page preset to it; taps before the gifts load, or past the
        // end of the list, do nothing.
        giftAdapter = GiftAdapter(this,
            object : ItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    if (showGiftResult == null) return
                    if (showGiftResult!!.gift_list != null && showGiftResult!!.gift_list!!.size > position) {
                        val gift = showGiftResult!!.gift_list!![position]
                        openGiftPage(gift)
                    }
                }
            }
        )
        giftRv?.adapter = giftAdapter
        // The gift button opens the same page with no gift preset.
        layoutGiftButton.setOnClickListener {
            openGiftPage(null)
        }
    }

    /**
     * Reads cid, reply id, type and compact flag from the extras. When no cid is given and the
     * intent is a view action, cid and uprid come from the URI query instead. In that case the
     * type is 1 only when uprid is non-empty.
     */
    fun readIntentExtras() {
        val intent = intent
        if (intent != null) {
            contentId = intent.getStringExtra(AppUtils.intentCidKey)
            upRid = intent.getStringExtra(AppUtils.intentRidKey)
            replyType = intent.getIntExtra(AppUtils.intentTypeKey, 0)
            compactMode = intent.getBooleanExtra(AppUtils.intentBooleanKey, false)
            compactMode = true
            if (contentId == null || "" == contentId) {
                if (Intent.ACTION_VIEW == intent.action) {
                    val uri = intent.data
                    if (uri != null) {
                        contentId = uri.getQueryParameter("cid")
                        upRid = uri.getQueryParameter("uprid")
                        replyType = if (TextUtils.isEmpty(upRid)) 0 else 1
                        Log.i("", "ACTION_VIEW cid:$contentId")
                    }
                }
            }
        }
    }

    /**
     * Requests the gift list; the ShowGiftResult comes back through update() to bindGifts. Type 0
     * screens never request it. With an upreply and a non-empty upRid, the request names that
     * reply and its author; otherwise both are empty.
     */
    fun requestUpReply() {
        if (replyType == 0) return
        if (replyResult?.upreply != null) {
            val upReply = replyResult?.upreply
            if (upRid != null && "" != upRid) {
                MyApp.getInstance().api.getGift(contentId, upReply?.uid, upRid, this)
                return
            }
        }
        MyApp.getInstance().api.getGift(contentId, "", "", this)
    }

    /**
     * Switches the title and the input hint to the single-reply texts.
     */
    fun updateEmptyState() {
        textViewTitle.setText(R.string.reply_one)
        findViewById<TextView>(R.id.textViewReplyButton).hint = getResources().getString(R.string.reply_one_edit_hint)
    }

    /**
     * Binds the header reply. Type 0 shows only its text in the article-content strip, while type
     * 1 fills the full single-reply block.
     */
    fun bindUpReply(upReply: UpReply?) {
        if (upReply == null) return
        if (replyType == 0) {
            val reply = findViewById<RelativeLayout>(R.id.layoutAllReplyContent) as ViewGroup
            reply.visibility = View.VISIBLE
            // Tree mode drops the side margins and leaves a 1 px bottom margin. It shows the
            // title, falling back to the subject when the title is empty.
            if (treeMode) {
                val layoutAllReplyContent = findViewById<RelativeLayout>(R.id.layoutAllReplyContent)
                val params = layoutAllReplyContent.layoutParams as RelativeLayout.LayoutParams
                params.leftMargin = 0
                params.rightMargin = 0
                params.bottomMargin = 1
                layoutAllReplyContent.layoutParams = params
                val textViewContent = findViewById<TextView>(R.id.textViewContent)
                if (TextUtils.isEmpty(upReply.title)) textViewContent.text = NewsDetailActivity.decodeText(upReply.subject) else textViewContent.text = NewsDetailActivity.decodeText(upReply.title)
            } else {
                val textViewContent = findViewById<TextView>(R.id.textViewContent)
                textViewContent.text = NewsDetailActivity.decodeText(upReply.title)
            }
        } else {
            bindReplyOne(upReply)
        }
    }

    /**
     * Fills the author, date, like and dislike counts, floor, body and quoted parent of the
     * single-reply block, and installs their click handlers. The handlers capture upReply and
     * change its counts in place.
     */
    fun bindReplyOne(upReply: UpReply?) {
        if (upReply == null) return
        // Outside compact mode, the content strip repeats the title.
        if (!compactMode) {
            val textViewContent = findViewById<TextView>(R.id.textViewContent)
            textViewContent.text = NewsDetailActivity.decodeText(upReply.title)
        }
        textViewTitleReplyOne.text = NewsDetailActivity.decodeText(upReply.title)
        GlideUtils.loadAvatar(activity, requestOptions, upReply.uid, imageFace)
        textViewFrom.text = NewsDetailActivity.decodeText(upReply.username)

        // A dateline that parses to a positive number is formatted as a date; otherwise the raw
        // string is shown.
        val tempTime = AppUtils.parseIntOrZero(upReply.dateline)
        if (tempTime > 0)
            textDate.text = DateFormats.formatDateTimeDash(tempTime)
        else
            textDate.text = upReply.dateline
        layoutFace.setOnClickListener { ChannelAct.launch(upReply?.uid, activity) }

        // The dislike control exists only when isBbsIdValid accepts the bbsid.
        if (AppUtils.isBbsIdValid(upReply.bbsid)) {
            layoutCai.visibility = View.VISIBLE
            dlg = DbHelper.findDisLikeReply(contentId, upReply.rid)
            // A local record marks the reply as already disliked; a server count of 0 is then
            // shown as 1, so a marked reply never displays zero.
            if (dlg != null) {
                imageViewComCai.setImageResource(R.mipmap.icon_cai_down)
                if (AppUtils.parseIntOrZero(upReply.dislike) == 0) {
                    textViewComCai.text = "1"
                } else
                    textViewComCai.text = upReply.dislike
            } else {
                textViewComCai.text = upReply.dislike
            }
        } else {
            layoutCai.visibility = View.GONE
        }
        lg = DbHelper.findLikeReply(contentId, upReply.rid)
        // Same rule for likes: with a local record, a count of 0 is shown as 1.
        if (lg != null) {
            imageViewComZan.setImageResource(R.mipmap.icon_zan_down)
            if (AppUtils.parseIntOrZero(upReply.likes) == 0) {
                textViewComZan.text = "1"
            } else
                textViewComZan.text = upReply.likes
        } else {
            textViewComZan.text = upReply.likes
        }

        // The server call is made on every tap, in both directions; only the local record, icon
        // and displayed count depend on lg. Example: likes "4" becomes "5" on the first tap and
        // "4" on the next, and a count never drops below 0.
        layoutZan.setOnClickListener {
            MyApp.getInstance().api.likeReply(contentId, upReply.rid, null)
            if (lg == null) {
                lg = LikeReplyDB()
                lg!!.cid = contentId
                lg!!.rid = upReply.rid
                imageViewComZan.setImageResource(R.mipmap.icon_zan_down)
                DbHelper.upsertLikeReply(lg)
                upReply.likes = "" + (AppUtils.parseIntOrZero(upReply.likes) + 1)
                textViewComZan.text = upReply.likes + ""
            } else {
                DbHelper.saveLikeReply(lg)
                lg = null
                imageViewComZan.setImageResource(R.mipmap.icon_zan)
                val tempLike = AppUtils.parseIntOrZero(upReply.likes) - 1
                upReply.likes = "" + if (tempLike < 0) 0 else tempLike
                textViewComZan.text = upReply.likes + ""
            }
        }

        layoutCai.setOnClickListener {
            // Same toggle for dislikes. This call reports to update(), which hides the loading
            // dialog and ends the refresh animations.
            MyApp.getInstance().api.dislikeItem(contentId, upReply.rid, this@ReplyListAct)
            if (dlg == null) {
                dlg = DisLikeReplyDB()
                dlg!!.cid = contentId
                dlg!!.rid = upReply.rid
                imageViewComCai.setImageResource(R.mipmap.icon_cai_down)
                DbHelper.upsertDisLikeReply(dlg)
                upReply.dislike = "" + (AppUtils.parseIntOrZero(upReply.dislike) + 1)
                textViewComCai.text = upReply.dislike + ""
            } else {
                DbHelper.saveDisLikeReply(dlg)
                dlg = null
                imageViewComCai.setImageResource(R.mipmap.icon_cai)
                val tempLike = AppUtils.parseIntOrZero(upReply.dislike) - 1
                upReply.dislike = "" + if (tempLike < 0) 0 else tempLike
                textViewComCai.text = upReply.dislike + ""
            }
        }

        // Floor number followed by floorText, which loadData reads.
        textFloor.text = NewsDetailActivity.decodeText(upReply.floor + floorText)

        // r_content takes priority over content; when both are empty, the content list is left as
        // it was.
        if (upReply.r_content != null && "" != upReply.r_content) {
            renderContent(NewsDetailActivity.decodeText(upReply.r_content))
        } else if (upReply.content != null && "" != upReply.content) {
            renderContent(NewsDetailActivity.decodeText(upReply.content))
        }
        // The quoted parent line appears only when up_content is non-empty. When getUpSizeInt() is
        // positive, the text goes through ReplyAdapter2.setTruncatedText.
        if (!TextUtils.isEmpty(upReply.up_content)) {
            textViewContentUpFloor.visibility = View.VISIBLE
            if (upReply.getUpSizeInt() > 0) {
                ReplyAdapter2.setTruncatedText(textViewContentUpFloor, "@${ NewsDetailActivity.decodeText(upReply.up_username)}:${NewsDetailActivity.decodeText(upReply.up_content)}")
            } else
                textViewContentUpFloor.text = NewsDetailActivity.decodeText("@" + upReply.up_username + ":" + upReply.up_content)

            textViewContentUpFloor.setOnClickListener(View.OnClickListener {
                // Without a parent reply, or when the parent is the root, open the article
                if (AppUtils.parseIntOrZero(upReply.uprid) == 0 || AppUtils.parseIntOrZero(upReply.uprid) == AppUtils.parseIntOrZero(upReply.rootrid)) {
                    NewsDetailActivity.start(activity, contentId, null)
                    return@OnClickListener
                }
                // Otherwise opens the parent reply as a single-reply screen, in compact mode when
                // it has sub-replies.
                start(activity, contentId, upReply.uprid, 1, upReply.getUpSizeInt() > 0)
            })
        }
    }

    /**
     * Shows the gift grid and button only when there is at least one gift and loadData has created
     * the adapter; otherwise both keep their layout visibility.
     */
    private fun bindGifts() {
        if (showGiftResult == null || showGiftResult!!.gift_list == null || showGiftResult!!.gift_list!!.size <= 0) return
        if (giftAdapter == null) {
            return
        }
        giftRv?.visibility = View.VISIBLE
        giftAdapter!!.gifts = showGiftResult!!.gift_list
        layoutGiftButton.visibility = View.VISIBLE
    }

    /**
     * Non-OK results go straight to super. Request 1 is the Matisse picker, and an empty first
     * entry shows a retry toast and returns without calling super. Photo results go to the open
     * dialog's photoTarget. Both kinds are dropped once the dialog has been dismissed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        // 1: picked picture
        if (requestCode == 1) {
            val list = Matisse.obtainResult(data)
            if (list != null && list.size > 0) {
                if (list[0] == null) {
                    Toasts.showShortRes(activity, R.string.pic_empty_retry)
                    return
                } else {
                    if (dialog != null)
                        dialog!!.setImage(activity, list[0])
                }
            }
        } else if (requestCode == AppUtils.REQUEST_CODE_PHOTO) {
            if (dialog != null)
                AppUtils.handlePhotoResult(resultCode, data, dialog!!.photoTarget)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Starts the first reply-list request and shows the loading dialog until update() hides it. It
     * also registers the post-status receiver and installs the flat adapter on the still empty
     * replyItems.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        commentBgColor = resources.getColor(R.color.white_dark)
        requestReplyList()
        LoadingUtils.showLoading(this, 0, false)
        registerStatusReceiver()
        val commTitle = resources.getString(R.string.comments_count_str)
        setupCommentList(replyItems)
        MService.startService(this)
    }

    /**
     * Returns the view for resId, looking it up once and reusing it afterwards. The id must exist:
     * a null lookup is not cached, and the cast to View fails.
     */
    private fun findViewCached(resId: Int): View {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        if (viewCache!![resId] == null) {
            viewCache!![resId] = findViewById(resId)
        }
        return viewCache!![resId] as View
    }

    private var floorText = ""

    var logTag = "ReplyListAct"
    private var rawContent = ""
    private var imageUrls = ArrayList<String>()

    /**
     * Root nodes of the reply tree, shared by buildTree and TreeAdapter and cleared before each
     * first page.
     */
    private val mTreeNodes = ArrayList<TreeNode<*>>()

    /**
     * Creates the flat adapter and binds it to commentRv; a null list leaves the view untouched.
     * Dislike visibility is set here from the current bbsid and set again in updateCommentList.
     */
    private fun setupCommentList(replyList: ArrayList<ReplyItem>?) {
        replyList ?: return
        commentAdapter = ReplyAdapter2(this, contentId, AppUtils.isBbsIdValid(replyResult?.upreply?.bbsid), activity)

        commentAdapter!!.setItems(replyList)
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.commentRv).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.commentRv).adapter = commentAdapter
        commentAdapter!!.setOnItemClickListener(commentClickListener)
        commentAdapter!!.replyListener = actionListener
        findViewById<RecyclerView>(R.id.commentRv).visibility = View.VISIBLE
    }

    /**
     * Installs a new TreeAdapter on commentRv for every first page, replacing the flat
     * adapter.
     */
    private fun setupTreeView() {
        // Skin mode uses the color read in onCreate; otherwise the background is white.
        if (SessionManager.getInstance().isSkinMode()) {
            findViewById<RecyclerView>(R.id.commentRv).setBackgroundColor(commentBgColor)
        } else {
            findViewById<RecyclerView>(R.id.commentRv).setBackgroundColor(Color.parseColor("#ffffff"))
        }
        findViewById<RecyclerView>(R.id.commentRv).layoutManager = LinearLayoutManager(this)
        treeAdapter = TreeAdapter(
            mTreeNodes,
            Arrays.asList(
                DirAdapter(contentId, AppUtils.isBbsIdValid(replyResult?.upreply?.bbsid), false, actionListener))
        )

        // Tapping a tree row opens that reply as a single-reply screen, the same way
        // commentClickListener does.
        treeAdapter!!.setOnTreeNodeListener(object : TreeAdapter.TreeClickListener {
            override fun onClick(node: TreeNode<*>, holder: RecyclerView.ViewHolder): Boolean {
                val item = (node.getContent() as TreeDir).reply
                if (item != null)
                    start(activity, contentId, item.rid, 1, item.sizeInt > 0)
                else
                    Log.e(logTag, "ERR onClick item == null")
                return false
            }
        })
        findViewById<RecyclerView>(R.id.commentRv).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.commentRv).adapter = treeAdapter
    }

    /**
     * Starts MService again on each resume.
     */
    override fun onResume() {
        MService.startService(this)
        super.onResume()
    }

    /**
     * Refreshes whichever adapter is active. The tree is refreshed from mTreeNodes; the flat list
     * is refreshed from replyItems, with dislike visibility recomputed from the latest upreply
     * bbsid.
     */
    private fun updateCommentList(replyList: ArrayList<ReplyItem>?) {
        if (treeMode) {
            treeAdapter?.refresh(mTreeNodes)
        } else {
            val bbsid: String? = replyResult?.upreply?.bbsid
            commentAdapter?.setShowDislike(AppUtils.isBbsIdValid(bbsid))
            commentAdapter!!.setItems(replyItems)
        }
    }

    /**
     * Binds the header reply and switches between the empty-comment text and the list, scrolling
     * back to the top in both cases. Runs only for the first page after a refresh.
     */
    private fun updateTreeVisibility() {
        if (replyResult == null) {
            return
        }
        bindUpReply(replyResult!!.upreply)
        if (replyItems == null || replyItems!!.size == 0) {
            findViewById<TextView>(R.id.textViewEmptyComment).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.commentRv).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
        } else {
            findViewById<RecyclerView>(R.id.commentRv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewEmptyComment).visibility = View.GONE
            val mScrollView = findViewById<NestedScrollView>(R.id.scrollView)
            mScrollView.scrollTo(0, 0)
        }
    }

    /**
     * Continues from the current nextStart.
     */
    override fun onLoadMoreRequested(view: PulltoRefreshViewNestScrollView?) {
        requestReplyList()
    }

    /**
     * Restarts from the first page: the empty cursor makes update() replace the list, and
     * firstLoad makes it bind the header again.
     */
    override fun onRefreshRequested(view: PulltoRefreshViewNestScrollView?) {
        nextStart = ""
        firstLoad = true
        requestReplyList()
    }

    /**
     * Unregisters the receiver that onCreate set up, before the activity is torn down.
     */
    override fun onDestroy() {
        unregisterStatusReceiver()
        super.onDestroy()
    }

    /**
     * For request 1, a granted permission opens the picker; a denial shows a toast and the
     * permission dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PostAct.requestPickPhoto(activity)
                } else {
                    Toast.makeText(activity, R.string.write_permission_disable, Toast.LENGTH_SHORT).show()
                    MainActivity.showPermissionDialog(activity)
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Renders a reply body into contentRv with RichText. Text containing none of the checked tags
     * is wrapped in a paragraph, so "hi" becomes "<p>hi</p>". rawContent is kept for openImage.
     */
    fun renderContent(content: String?) {
        if (content == null) return
        rawContent = content
        var tempContent = content
        if (!(tempContent.contains("<p>") || tempContent.contains("<img") ||
                tempContent.contains("<iframe") || tempContent.contains("<a") || tempContent.contains("</a>")))
            tempContent = "<p>$tempContent</p>"

        val htmlCon = NewsDetailActivity.cleanHtml(tempContent)
        val dom = JsoupDocumentProvider(htmlCon)

        // Image taps open the gallery; link taps go to onLinkClicked below.
        val urlClickHandler = UrlClickHandler(this@ReplyListAct,
            { element, _, _ ->
                if (element is ImageElement) {
                    openImage(element)
                }
            })
        // Simplified Chinese is enabled only when the session language is "CN".
        urlClickHandler.setSimplifiedChinese("CN" == SessionManager.getInstance().getLanguage())
        RichText.RichTextBuilder(this).setDocumentProvider(dom).setAdapter(urlClickHandler).setRecyclerView(contentRv).setLoadCallback(EmptyParseListener()).build()
    }

    /**
     * A null upRid or nextStart becomes an empty string before the request. The result returns to
     * update() because this activity is passed as the observer.
     */
    fun requestReplyList() {
        if (upRid == null) {
            upRid = ""
        }
        if (nextStart == null) {
            nextStart = ""
        }
        MyApp.getInstance().api.getReplyList(contentId, upRid, nextStart, this)
    }

    /**
     * Links accepted by AppUtils.isTrustedHost are sent to the server first. The result comes back in
     * the ParseUrlResult branch of update(), which also dismisses the loading dialog.
     */
    inner class UrlClickHandler(context: Context, onClick: (ContentElement, Int, View) -> Unit) : RichTextHandler(context, onClick) {
        override fun onLinkClicked(url: String?) {
            if (TextUtils.isEmpty(url)) return
            if (AppUtils.isTrustedHost(url)) {
                MyApp.getInstance().api.parseUrl(url, activity)
                LoadingUtils.showLoading(activity, 0, false)
            } else
                AppUtils.openInBrowser(activity, url)
        }
    }

    /**
     * Opens the tapped image in the full-screen viewer together with every image URL of the body.
     * The list is extracted from rawContent on the first tap and reused afterwards; if it is
     * empty, nothing opens.
     */
    fun openImage(image: ImageElement?) {
        image ?: return
        if (imageUrls.isEmpty()) {
            imageUrls = NewsDetailActivity.extractImageUrls(rawContent)
        }
        if (imageUrls.size > 0) {
            SeeBigPicActivity.startWithList(activity, image.imageUrl, imageUrls)
            Log.d(logTag, "openImage: " + "url:" + image.imageUrl + " list:" + imageUrls.toString())
        }
    }

    /**
     * Listens for MService post results. On success it hides the loading dialog and dismisses the
     * reply dialog, but it refreshes the list only when the broadcast's id equals a non-zero
     * targetRid. Example: targetRid 123 with the extra "123" refreshes; with the extra "456" it
     * does not. On failure it only hides the loading dialog.
     */
    fun registerStatusReceiver() {
        statusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.action != null) {
                    val action = intent.action
                    if (action == MService.getPostOkAction()) {
                        LoadingUtils.hideLoading()
                        if (dialog != null) {
                            dialog!!.dismiss()
                        }
                        val sTid = intent.getStringExtra(AppUtils.intentStringKey)
                        if (targetRid != 0L && targetRid == AppUtils.parseLongOrZero(sTid)) {
                            LoadingUtils.showLoading(activity, 0, false)
                            onRefreshRequested(null)
                        }
                    } else if (action == MService.getPostFailAction()) {
                        LoadingUtils.hideLoading()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(MService.getPostOkAction())
        filter.addAction(MService.getPostFailAction())
        registerReceiver(statusReceiver, filter)
    }

    /**
     * Does nothing if the receiver was never created.
     */
    fun unregisterStatusReceiver() {
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver)
        }
    }

    companion object Helper {
        /**
         * 剔除del_status=1的回复
         */
        fun removeDeleted(replyItemList: ArrayList<ReplyItem>?): ArrayList<ReplyItem>? {
            if (replyItemList == null) return null
            for (i in replyItemList.size - 1 downTo 0) {
                val item = replyItemList[i]
                item ?: continue
                if ("1" == item.del_status) {
                    replyItemList.removeAt(i)
                }
            }
            return replyItemList
        }

        /**
         * 点赞
         * @return cl 如null,则增加；否则，删除
         */
        fun toggleLike(cid: String?, imageViewComZan: ImageView?, textViewComZan: TextView?, cl: LikeReplyDB?, item: ReplyItem?): LikeReplyDB? {
            var lg = cl
            if (AppUtils.isLoggedInOrRedirect() && item != null) {
                if (lg == null) {
                    lg = LikeReplyDB()
                    lg.cid = cid
                    lg.rid = item.rid
                    imageViewComZan?.setImageResource(R.mipmap.icon_zan_down)
                    DbHelper.upsertLikeReply(lg)
                    item.likes = "" + (AppUtils.parseIntOrZero(item.likes) + 1)
                    textViewComZan?.text = item.likes + ""
                } else {
                    DbHelper.saveLikeReply(lg)
                    lg = null
                    imageViewComZan?.setImageResource(R.mipmap.icon_zan)
                    val tempLike = AppUtils.parseIntOrZero(item.likes) - 1
                    item.likes = "" + if (tempLike < 0) 0 else tempLike
                    textViewComZan?.text = item.likes + ""
                }
            }

            return lg
        }

        /**
         * 踩
         */
        fun toggleDislike(cid: String?, imageViewComCai: ImageView?, textViewComCai: TextView?, dl: DisLikeReplyDB?, item: ReplyItem?): DisLikeReplyDB? {
            var dlg = dl
            if (AppUtils.isLoggedInOrRedirect() && item != null) {
                if (dlg == null) {
                    dlg = DisLikeReplyDB()
                    dlg.cid = cid
                    dlg.rid = item.rid
                    imageViewComCai?.setImageResource(R.mipmap.icon_cai_down)
                    DbHelper.upsertDisLikeReply(dlg)
                    item.dislike = "" + (AppUtils.parseIntOrZero(item.dislike) + 1)
                    textViewComCai?.text = item.dislike + ""
                } else {
                    DbHelper.saveDisLikeReply(dlg)
                    dlg = null
                    imageViewComCai?.setImageResource(R.mipmap.icon_cai)
                    val tempLike = AppUtils.parseIntOrZero(item.dislike) - 1
                    item.dislike = "" + if (tempLike < 0) 0 else tempLike
                    textViewComCai?.text = item.dislike + ""
                }
            }

            return dlg
        }

        /**
         * Walks down from the last root, always through the last child. It stops at the first node
         * whose layers is not below tempIntLayers - 1 (the parent's layer), or at a node with no
         * children. Example: for
         * layers 2, a last root at layer 1 with no children is itself returned.
         */
        fun findParentNode(mTreeNodes: ArrayList<TreeNode<*>>, tempIntLayers: Int): TreeNode<TreeDir>? {
            if (mTreeNodes.size == 0)
                return null
            var lastNode: TreeNode<*>? = mTreeNodes[mTreeNodes.size - 1]
            if (lastNode == null) return null
            var lastTreeDir: TreeDir = lastNode.getContent() as TreeDir

            while (lastNode != null && lastTreeDir.layers < tempIntLayers - 1 && lastNode.getChildList().size > 0 &&
                lastNode.getChildList() != null && lastNode.getChildList().size > 0) {
                lastNode = lastNode.getChildList()[lastNode.getChildList().size - 1]
                lastTreeDir = lastNode?.getContent() as TreeDir
            }
            @Suppress("UNCHECKED_CAST")
            return lastNode as TreeNode<TreeDir>?
        }

        /**
         * Appends replies to mTreeNodes by their layers. Items at layer 1 become roots, and so
         * does the first item of each call whatever its layer; every other item goes under the
         * node that findParentNode picks. Example: layers 1, 2, 3, 2 give root A, then B under A,
         * C under B, and the second layer-2 item under A.
         */
        fun buildTree(mTreeNodes: ArrayList<TreeNode<*>>, replyItemList: ArrayList<ReplyItem>?) {
            if (replyItemList != null && replyItemList.size > 0) {
                var lastNode: TreeNode<TreeDir>? = null

                val listSize = replyItemList.size
                for (i in 0 until listSize) {
                    val item = replyItemList[i]
                    if (item != null) {
                        // A layers value of 0 makes findParentNode stop at the last root, so such
                        // an item is added there.
                        val tempIntLayers = AppUtils.parseIntOrZero(item.layers)
                        if (lastNode != null && tempIntLayers != 1) {

                            val lastNodeTemp = findParentNode(mTreeNodes, tempIntLayers)
                            lastNodeTemp?.addChild(TreeNode(TreeDir(item, tempIntLayers)))
                        } else {
                            lastNode = TreeNode(TreeDir(item, tempIntLayers))
                            mTreeNodes.add(lastNode)
                        }
                    }
                }
            }
        }

        /**
         * Opens a reply screen for cid aid and reply bid. The value passed as treeMode is stored
         * under intentTypeKey, which readIntentExtras reads into replyType; the callers here pass
         * 1. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
         */
        fun start(context: Context?, aid: String?, bid: String?, treeMode: Int, compactMode: Boolean) {
            context ?: return
            val intent = Intent(context, ReplyListAct::class.java)

            intent.putExtra(AppUtils.intentCidKey, aid)
            intent.putExtra(AppUtils.intentRidKey, bid)
            intent.putExtra(AppUtils.intentTypeKey, treeMode)
            intent.putExtra(AppUtils.intentBooleanKey, compactMode)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
