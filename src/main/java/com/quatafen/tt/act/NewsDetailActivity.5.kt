package com.quatafen.tt.act

import android.content.BroadcastReceiver
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.ContentDetail
import com.quatafen.tt.modules.LikeDB
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.modules.UserInfo
import app.adapter.GiftDetailAdapter
import app.adapter.NewsAdapter
import app.adapter.ReplyAdapter2
import callback.IntHandler
import app.api.DbHelper
import holder.FooterHolder
import app.listener.ItemClickListener
import evmelor.com.zenravia.AudioPlayerNews
import app.tree.TreeNode
import app.util.AppUtils
import app.util.FollowTracker
import app.util.Toasts

public class NewsDetailActivity : BaseActivity() {

    private var currentIndex: Int = 0
    private var urlList: ArrayList<String>? = null
    private var footerHolder: FooterHolder? = null
    private var receiver: BroadcastReceiver? = null
    private var currentCid: String? = null
    private var contentAdapter: ContentAdapter? = null
    private var hasMultipleImages: Boolean = false
    private var viewCreated: Boolean = false
    private var contentDetail: ContentDetail? = null
    private var isPlainReplies: Boolean = false
    public lateinit var mCommentStrFormat: String
    public lateinit var textViewReplyCount: TextView
    private var commentRecycler: RecyclerView? = null
    public lateinit var giftView: View
    private var loadingView: View? = null
    private var commentCountView: TextView? = null
    private var layoutSimBBS: View? = null
    public lateinit var layoutTopUserIcon: View
    private var simBBSButton0: Button? = null
    public lateinit var textViewFollowTitle: TextView
    private var simBBSButton1: Button? = null
    private var threadItem: ThreadListItem? = null
    private var simBBSButton2: Button? = null
    private var simBBSButton3: Button? = null
    private var coverImage: ImageView? = null
    private var layoutSimBBS0: View? = null
    private var layoutSimBBS1: View? = null
    private var layoutSimBBS2: View? = null
    private var layoutSimBBS3: View? = null
    private var similarAdapter: NewsAdapter? = null
    private var newsRecycler: RecyclerView? = null
    private var replyAdapter: ReplyAdapter2? = null
    private var scrollEnabled: Boolean = false
    private var giftAdapter: GiftDetailAdapter? = null
    private var activity: NewsDetailActivity = this
    private var imageUrls: ArrayList<String> = ArrayList()
    private var currentSource: String = ""
    private var isChineseSimplified: Boolean = true
    private var audioPlayers: HashMap<String, AudioPlayerNews> = HashMap()
    private var showReplyTitle: Boolean = false
    private var playerHelper: ItemClickListener? = null
    private var audioController: ItemClickListener? = null
    private var replyDecorator: IntHandler? = null
    private val replyItems: ArrayList<TreeNode<*>> = ArrayList()
    private var startTime: Long? = null

    fun setupFooterView() {
        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(R.layout.activity_news_detail_content_footer, null)
        this.footerHolder = FooterHolder(contentView)
        // The footer holder exists even without detail data; it is then left unfilled, with no
        // listeners and no requests.
        if (contentDetail == null) {
            return
        }

        setupHeaderAndFooter()
        val detailView = contentDetail!!.view

        footerHolder?.warningView?.text = Html.fromHtml(
            "<font color=\"#cacbcc\">${resources.getString(R.string.detail_wran1)}</font>" +
                    "<font color=\"#406599\">${resources.getString(R.string.contact)}</font>" +
                    "<font color=\"#cacbcc\">${resources.getString(R.string.us)}</font>"
        )

        // 1. 处理栏目区按钮
        val linkInfo = contentDetail!!.linkInfo
        if (linkInfo == null) {
            footerHolder?.bbsButton?.visibility = View.GONE
            footerHolder?.briefButton?.visibility = View.GONE
        } else {
            // Boards of type forty-nine never show the board button, even when link info is
            // present.
            if (AppUtils.isTypeFortyNine(contentDetail?.bbsid)) {
                footerHolder?.bbsButton?.visibility = View.GONE
            } else {
                footerHolder?.bbsButton?.visibility = View.VISIBLE
                footerHolder?.bbsButton?.text = linkInfo.bbsname
            }
            footerHolder?.briefButton?.visibility = View.VISIBLE
        }

        // The label order here (own view, then board manager, then plain brief) matches the order
        // the click handler checks, so the text names the action that will run.
        if (isOwnSelfView(contentDetail?.view)) {
            footerHolder?.briefButton?.setText(R.string.owner_brief)
        } else {
            if (canEditBz(contentDetail?.view)) {
                footerHolder?.briefButton?.setText(R.string.manager_brief)
            } else {
                footerHolder?.briefButton?.setText(R.string.brief)
            }
        }

        // 2. 处理点赞、评论、相似内容与同类版块
        if (detailView != null) {
            footerHolder?.likeView?.setOnClickListener {
                val likeDB = DbHelper.findLikeDB(getNewsId())
                // The like is only counted and stored when no local record exists for this news
                // id, so repeated taps add nothing.
                if (likeDB == null) {
                    // A missing or non-numeric like count counts as 0. "12" becomes "13", and an
                    // unreadable value becomes "1".
                    val like = AppUtils.parseIntOrZero(detailView.likes)
                    val thankDB = LikeDB()
                    thankDB.cid = getNewsId()
                    DbHelper.upsertLike(thankDB)
                    FollowTracker.like(getNewsId(), getActivity())
                    detailView.likes = (like + 1).toString()
                    getReplyViewHolder()?.likeCountView?.text = detailView.likes
                }
            }

            footerHolder?.likeCountView?.text = detailView.likes + ""

            isPlainReplies = AppUtils.isTypeThree(contentDetail?.showType)
            if (detailView.repliesInt > 0) {

                // Only non-plain replies are converted; plain ones (show type three) keep their
                // list and are built as tree nodes below.
                if (!isPlainReplies) {
                    val replyList = ReplyListAct.convertReplies(detailView.replyAry)
                    detailView.replyAry = replyList
                }

                textViewReplyCount.visibility = View.VISIBLE
                textViewReplyCount.text = detailView.replies

                commentCountView?.text = String.format(mCommentStrFormat, detailView.replies + "")

                // 底部评论显示
                replyAdapter = ReplyAdapter2(this, currentCid, AppUtils.isDisabled(threadItem?.bbsid), activity)
                replyAdapter!!.setTitleVisible(showReplyTitle)
                replyAdapter!!.setItems(detailView.replyAry)
                replyAdapter!!.setReplyListener(replyDecorator)

                // This list never scrolls by itself; scrolling is left to the enclosing view.
                val replyLayout = object : LinearLayoutManager(this) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                replyLayout.orientation = LinearLayoutManager.VERTICAL
                commentRecycler?.layoutManager = replyLayout
                if (isPlainReplies) {
                    // The nodes are cleared first so calling this again does not append the same
                    // replies twice.
                    replyItems.clear()
                    ReplyListAct.fillReplyNodes(replyItems, detailView.replyAry)
                    setupReplyList()
                } else {
                    commentRecycler?.adapter = replyAdapter
                }

                replyAdapter!!.setPlayerListener(playerHelper)

                commentRecycler?.visibility = View.VISIBLE
            } else {
                textViewReplyCount.visibility = View.GONE

                // With no replies the list is hidden, loadingView is shown and the count text
                // reads as empty without its icon.
                commentRecycler?.visibility = View.GONE
                loadingView?.visibility = View.VISIBLE
                commentCountView?.setText(R.string.comments_empty)
                commentCountView?.setCompoundDrawables(null, null, null, null)
            }

            val similarly = detailView.similarly
            if (similarly != null && !similarly.isEmpty()) {
                similarAdapter = NewsAdapter(this, null)
                similarAdapter!!.setListener(audioController)
                // 相似列表去掉视频标记，多图按单图显示
                if (similarly.size > 0) {
                    for (thread in similarly) {
                        // Similar items are edited in place: a video item only loses its video
                        // flags (the continue skips the picture step), and any picture count of
                        // one or more becomes 1, so an item with pic_int 3 is shown as a
                        // single-image item.
                        if (thread.videoInt > 0) {
                            thread.video_int = 0
                            thread.video = "0"
                            continue
                        }
                        if (thread.picInt >= 1) {
                            thread.pic = "1"
                            thread.pic_int = 1
                        }
                    }
                }
                similarAdapter!!.updateItems(detailView.similarly)

                val similarLayout = object : LinearLayoutManager(this) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                similarLayout.orientation = LinearLayoutManager.VERTICAL
                newsRecycler?.layoutManager = similarLayout
                newsRecycler?.adapter = similarAdapter
            }

            // 3. 处理同类版块按钮（最多4个）
            val simList: ArrayList<UserInfo.DiyBBS>? = contentDetail?.simBBS
            if (simList != null && simList.size > 0) {
                layoutSimBBS?.visibility = View.VISIBLE

                // Only four slot layouts and buttons exist, so the list is capped at 4 to keep
                // get(i) inside both arrays. A null entry leaves its slot untouched.
                var listSize = simList.size
                if (listSize > 4) {
                    listSize = 4
                }

                val simLayoutArray = arrayListOf(
                    layoutSimBBS0, layoutSimBBS1,
                    layoutSimBBS2, layoutSimBBS3)

                val simButtons = arrayListOf(
                    simBBSButton0,
                    simBBSButton1,
                    simBBSButton2,
                    simBBSButton3)

                for (i in 0 until listSize) {
                    val bean = simList.get(i)
                    if (bean != null) {
                        val button: Button? = simButtons.get(i)
                        button?.setText(bean.bbsname)

                        val layout: View? = simLayoutArray.get(i)
                        layout?.visibility = View.VISIBLE
                        // The tag carries the board entry so BbsClickListener can read it back
                        // from the clicked view.
                        layout?.tag = bean
                        layout?.setOnClickListener(BbsClickListener())
                    }
                }
            }
        }

        // 控制广告
        if (AppUtils.parseIntOrZero(contentDetail?.showAd) == 1) {
            footerHolder?.adContainer?.visibility = View.VISIBLE
            loadNativeAd()
        }

        // 设置事件监听器
        footerHolder?.warningView?.setOnClickListener {
            ContactAct.start(getActivity(), getNewsId(), "", ContactAct::class.java)
        }

        footerHolder?.likeView?.setOnClickListener {
            if (AppUtils.isLoggedInOrRedirect()) {
                MyApp.getInstance().api.vote(getNewsId(), this)

                if (!isContentLoaded()) {
                    setPaused(true)
                    if (getReplyViewHolder()?.likeCountView != null) {
                        val text = getReplyViewHolder()!!.likeCountView!!.text.toString()
                        // Only the shown count is bumped locally: "7" becomes "8"; unreadable text
                        // becomes "1".
                        val likes = AppUtils.parseIntOrZero(text) + 1
                        getReplyViewHolder()?.likeCountView?.text = "" + likes
                    }
                }
            }
        }

        footerHolder?.bbsButton?.setOnClickListener {
            val linkInfo = getContentDetail()?.linkInfo
            if (linkInfo != null) {
                addNewsItem(linkInfo.bbsid, linkInfo.bbsname)
            } else {
                Toasts.show(getActivity(), "data empty")
            }
        }

        footerHolder?.briefButton?.setOnClickListener {
            if (getContentDetail() != null) {
                if (isOwnSelfView(getContentDetail()?.view)) {
                    val selfUrl = getContentDetail()?.view?.selfUrl
                    val uri = Uri.parse(selfUrl)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } else if (canEditBz(getContentDetail()?.view)) {
                    val bzUrl = getContentDetail()?.view?.bzUrl
                    val uri = Uri.parse(bzUrl)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } else if (getContentDetail()?.linkInfo != null) {
                    val linkInfo = getContentDetail()!!.linkInfo
                    // The brief page needs a board id; without one the tap does nothing.
                    if (linkInfo != null && linkInfo.bbsid != null) {
                        BBSBriefAct.start(this, linkInfo.bbsid, linkInfo.bbsname)
                    }
                }
            }
        }

        // === 1. 礼物布局点击跳转 ===
        footerHolder?.giftView?.setOnClickListener {
            GiftAct.start(this, getNewsId(), "", "", "")
        }

        // === 2. 礼物部分初始化 ===
        // 6列网格
        val layoutGrid = object : GridLayoutManager(this, 6) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        footerHolder?.giftRecycler?.layoutManager = layoutGrid

        // 点击项跳转
        val giftCallback = object : ItemClickListener {
            override fun onItemClick(view: View?, index: Int) {
                val result = getGiftResult()
                if (result != null) {
                    val list = result.gift_list
                    // The index is checked against the current gift list, so a click whose index
                    // is past the end of that list does nothing.
                    if (list != null && list.size > index) {
                        val item = list.get(index)
                        item?.let {
                            GiftAct.start(getActivity(), getNewsId(),
                                "", "", "" + item.gift_id)
                        }
                    }
                }
            }
        }

        giftAdapter = GiftDetailAdapter(this, giftCallback)
        footerHolder?.giftRecycler?.adapter = giftAdapter

        applyTextSize()
        // The requests go out last, after the gift adapter and footer views above exist.
        MyApp.getInstance().api.getLucky(currentCid, this)
        MyApp.getInstance().api.getVote(currentCid, this)
    }

    companion object {

        private val TAG: String = NewsDetailActivity::class.java.simpleName
    }
}
