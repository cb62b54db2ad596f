package com.quatafen.tt.act

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.DbHelper
import app.dialog.TtsTimingDialog
import app.element.NewsContentHeaderElement
import app.media.AudioClickListener
import app.util.SessionManager
import app.util.AppUtils
import app.util.DateFormats
import app.util.TtsManager
import callback.IntHandler
import callback.LinkDialogListener
import callback.OnTimingSelectListener
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.ContentDetail
import com.quatafen.tt.modules.GetVoteResult
import com.quatafen.tt.modules.ShowGiftResult
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.dortarel.widget.glide471library.GifImage6Park
import evmelor.com.zenravia.AudioPlayerNews
import t1.f_2
import holder.ContentViewHolder
import holder.FooterHolder
import app.tree.TreeNode

class NewsDetailActivity : BaseActivity() {
    private var threadItem: ThreadListItem?=null
    private var contentDetail: ContentDetail?=null
    private var currentCid: String?=null
    private var followed: Boolean=false

    private var loadingView: View?=null
    private var isFullscreenShown= false
    private var showGiftResult: ShowGiftResult?=null

    private var keyListenerAdapter: KeyListenerAdapter?=null

    var actionHandler: TtsTimingDialog?=null

    var audioPlayers: HashMap<String, AudioPlayerNews>?=null


    var countdownList: ArrayList<Int>?=null
    var imageUrls: ArrayList<String>?=null

    private var imageIndex= 0

    private var authorAdapter: f_2?=null

    private var refreshListener: PulltoRefreshView.OnFooterRefreshListener?=null
    var nextStart: String?=null
    private var replyDecorator: IntHandler?=null

    private var voteResult: GetVoteResult?=null

    private var currentSource= ""
    private var layoutPanel: View?=null
    lateinit var ttsButton: ImageView

    private var pageIndex2= 0

    private var currentPosition= 0

    private var hasMultipleImages: Boolean=false
    private var viewHolder: LinkDialogListener?=null
    private var autoPlay= true

    private var headerHolder: ContentViewHolder?=null
    private var footerHolder: FooterHolder?=null

    private lateinit var imageAdapterLoader: AudioClickListener
    private var checkedValue: String?=null

    lateinit var commentCountFormat: String
    lateinit var replyCountView: TextView
    lateinit var imageViewCollect: ImageView

    private var imageLoadConfig: NewsContentHeaderElement?=null

    private var lastRefreshTime: Long=0

    private var activity = this@NewsDetailActivity
    private var loadMoreHelper: OnTimingSelectListener?=null

    private val replyItems = ArrayList<TreeNode<*>>()







    fun showTtsPlayingState() {
        ttsButton.setBackgroundResource(R.mipmap.icon_top_s)
        (findCustomView(R.id.ttsTopButtonPlay) as ImageView).setImageResource(R.mipmap.btn_yy_xf_stop)

        (findCustomView(R.id.ttsTopPlayLayout) as RelativeLayout).visibility = android.view.View.VISIBLE

        (findCustomView(R.id.ttsTopButton) as GifImage6Park).visibility = android.view.View.VISIBLE
        (findCustomView(R.id.ttsTopButton) as GifImage6Park).setImageResource(R.mipmap.btn_yy_gif)

        (findCustomView(R.id.ttsTopPlaySubLayout) as LinearLayout).visibility = android.view.View.GONE
    }

    fun getTimingValues(): ArrayList<Int>? {
        return countdownList
    }

    fun bindContentDetail() {
        // Nothing is bound until the header holder exists and a content detail has loaded.
        if (headerHolder == null) return
        val body = contentDetail ?: return
        val v = body.view

        v?.let {
            headerHolder?.let {holder->
                holder.titleView()?.text = Companion.decodeText(it.title)
            }

            val uid = it.authorid

            app.util.GlideUtils.loadAvatar(this@NewsDetailActivity, authorAdapter, uid, headerHolder?.avatar())



            headerHolder?.sourceView()?.text = Companion.decodeText(it.src)
            // The dateline is parsed to a long with parseLongOrZero before formatting.
            headerHolder?.dateView()?.text = DateFormats.formatDateDash(AppUtils.parseLongOrZero(it.dateline))

            if ("original" == it.type) {
                headerHolder?.originalView()?.setText(R.string.original)
                headerHolder?.originalContainer()?.visibility = android.view.View.VISIBLE
            } else {
                headerHolder?.originalContainer()?.visibility = android.view.View.GONE
            }
            // An empty showViews leaves the view count text as it was.
            if (!TextUtils.isEmpty(it.showViews)) {
                headerHolder?.viewCountView()?.setText(it.showViews)
            }
            val settings1 = SessionManager.getInstance()
            // With no valid uid, the follow state comes from the local database, keyed on the
            // thread item's author id rather than the view's authorid.
            if (!settings1.isUidValid()) {
                it.isFollow = if(DbHelper.isFollowing(threadItem?.authorid)) "1" else "0"
            }

            updateFollowStateByText(it.isFollow)

            // An empty showType falls back to typeOne, so exactly one of the branches below
            // registers a scroll listener.
            if(TextUtils.isEmpty(contentDetail?.showType)){
                contentDetail?.showType = AppUtils.typeOne
            }
            if(contentDetail?.showType==AppUtils.typeOne){
                (findCustomView(R.id.contentRv) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        when (newState) {
                            // Idle clears the loading flag and then fires the more-click listener
                            // with a null view; dragging sets the flag again.
                            RecyclerView.SCROLL_STATE_IDLE -> {
                                Log.i("News1", "SCROLL_STATE_IDLE")
                                setLoading(false)
                                getMoreClickListener().onClick(null)
                            }
                            RecyclerView.SCROLL_STATE_DRAGGING -> {
                                Log.i("News1", "SCROLL_STATE_DRAGGING")
                                setLoading(true)
                            }
                            RecyclerView.SCROLL_STATE_SETTLING -> {
                                Log.i("News1", "SCROLL_STATE_SETTLING")
                            }
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // The offset is a running sum of dy values since this listener was added,
                        // e.g. 100 followed by dy 20 gives 120.
                        setCurrentPosition(getScrollY() + dy)
                        Log.i(getLogTag(), "scrollY1:" + getScrollY())
                        updateTtsButtonVisibility()
                        if (getScrollY() > getTitleThreshold()) {
                            updateHeaderAlpha(true, getScrollY())
                        } else {
                            updateHeaderAlpha(false, getScrollY())
                        }
                        super.onScrolled(recyclerView, dx, dy)
                    }
                })
            }else if(contentDetail?.showType==AppUtils.typeTwo || contentDetail?.showType==AppUtils.typeThree){
                (findCustomView(R.id.main_pull_refresh_view) as PulltoRefreshView).setEnablePullTorefresh(false)
                (findCustomView(R.id.main_pull_refresh_view) as PulltoRefreshView).initFooter()
                (findCustomView(R.id.main_pull_refresh_view) as PulltoRefreshView).setOnFooterRefreshListener(refreshListener)
                (findCustomView(R.id.contentRv) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        setCurrentPosition(getScrollY() + dy)
                        Log.i(getLogTag(), "scrollY1:" + getScrollY())
                        updateTtsButtonVisibility()
                        if (getScrollY() > getTitleThreshold()) {
                            updateHeaderAlpha(true, getScrollY())
                        } else {
                            updateHeaderAlpha(false, getScrollY())
                        }
                        // 最后一项可见时加载更多
                        if (!recyclerView.canScrollVertically(1)) {
                            // isLoadingMore() returns the followed field, so this guard and the
                            // following setFollowed(true) share that one flag.
                            if (isLoadingMore()) {
                                return
                            }
                            setFollowed(true)
                            (findCustomView(R.id.main_pull_refresh_view) as PulltoRefreshView).startFooterRefresh()
                        }
                    }
                })
            }
        }


        // The share and follow listeners are attached even when the detail has no view.
        headerHolder?.shareButton()?.setOnClickListener {
            openChannel()
        }


        headerHolder?.followView()?.setOnClickListener {
            toggleFollow()
        }
    }

    fun showTtsPausedState() {
        ttsButton.setBackgroundResource(R.mipmap.icon_top_p)
        (findCustomView(R.id.ttsTopButtonPlay) as ImageView).setImageResource(R.mipmap.btn_yy_xf_play)

        (findCustomView(R.id.ttsTopPlayLayout) as RelativeLayout).visibility = android.view.View.GONE
    }

    fun isLoadingMore(): Boolean {
        return followed
    }

    fun setupHeaderAndFooter() {
        val body = contentDetail ?: return
        nextStart=body.nextStart


        if(contentDetail?.showType== AppUtils.typeOne){
            footerHolder?.replyContainer()?.addView(layoutInflater.inflate(R.layout.layout_news_reply, null))
            footerHolder?.recommendContainer()?.addView(layoutInflater.inflate(R.layout.layout_news_recommend, null))

            initReplyView(footerHolder?.replyContainer())
            initRecommendView(footerHolder?.recommendContainer())
        }else if(contentDetail?.showType== AppUtils.typeTwo || contentDetail?.showType== AppUtils.typeThree){
            // For typeTwo and typeThree the two layouts go into the opposite containers from
            // typeOne, so the init calls below are swapped to match what each container holds.
            footerHolder?.replyContainer()?.addView(layoutInflater.inflate(R.layout.layout_news_recommend, null))
            footerHolder?.recommendContainer()?.addView(layoutInflater.inflate(R.layout.layout_news_reply, null))

            initReplyView(footerHolder?.recommendContainer())
            initRecommendView(footerHolder?.replyContainer())

            // The loading view is hidden only in this branch; for typeOne it keeps whatever
            // visibility it already had.
            loadingView?.visibility=View.GONE
        }

        loadingView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openReplyList()
            }
        })


    }





    fun resetTtsButton() {
        ttsButton.setBackgroundResource(R.mipmap.icon_top_p)
        (findCustomView(R.id.ttsTopButtonPlay) as ImageView).setImageResource(R.mipmap.btn_yy_xf_play)
        (findCustomView(R.id.ttsTopButton) as GifImage6Park).setImageResource(R.mipmap.btn_yy_gif_s)
    }

    fun parseIntentExtras() {
        val intent = getIntent()
        if (intent != null) {
            currentCid = intent.getStringExtra(AppUtils.intentStringKey)
            // The extra wins; the "cid" query parameter is read only for ACTION_VIEW intents whose
            // extra is null or empty.
            if ((currentCid == null || "" == currentCid) && Intent.ACTION_VIEW == intent.getAction()) {
                val uri = intent.getData()
                if (uri != null) {
                    currentCid = uri.getQueryParameter("cid")
                    Log.i("", "ACTION_VIEW cid:" + currentCid)
                }
            }

            // A missing cid becomes an empty string before the read history is recorded.
            if (currentCid == null) {
                currentCid = ""
            }

            DbHelper.recordReadHistory(currentCid)
            // A passed item has its id cleared; with no item, an empty one is created, so
            // threadItem is non-null after this whenever an intent exists.
            threadItem = intent.getSerializableExtra(AppUtils.intentObjKey) as ThreadListItem?
            if (threadItem != null) {
                threadItem!!.id = null
            } else {
                threadItem = ThreadListItem()
            }
        }
    }

    fun fillThreadInfo() {
        if (threadItem == null) threadItem = ThreadListItem()
        // bbsid is copied only when empty, but src and sitename below are always overwritten from
        // the detail view, even with null.
        if (TextUtils.isEmpty(threadItem?.bbsid)) {
            threadItem?.bbsid=contentDetail?.bbsid
            threadItem?.src=(contentDetail?.view?.src)
        }
        threadItem?.src=(contentDetail?.view?.src)
        threadItem?.sitename=(contentDetail?.view?.sitename)
    }



    fun updateTtsButtonVisibility() {
        // A pageIndex2 of -1 leaves the top button area untouched.
        if (pageIndex2 != -1) {
            // Visibility is switched only when the gif button is not already visible.
            if ((findCustomView(R.id.ttsTopButton) as GifImage6Park).visibility != View.VISIBLE) {
                (findCustomView(R.id.ttsTopButton) as GifImage6Park).setVisibility(View.VISIBLE)
                (findCustomView(R.id.ttsTopPlaySubLayout) as LinearLayout).setVisibility(View.GONE)
            }
        }
    }

    fun getScrollY(): Int {
        return currentPosition
    }

    fun isContentLoaded(): Boolean {
        return isFullscreenShown
    }

    fun stopAudioPlayback() {
        TtsManager.getInstance()?.stop()
    }

    fun loadContent() {
        MyApp.getInstance().api.getContentDetail(currentCid,this)
    }

    /**
     * True only when view is non-null, isManager is exactly "1" and bzUrl is not the empty string.
     */
    fun canEditBz(view: ContentDetail.View?): Boolean {
        return view != null && "1" == view.isManager && "" != view.bzUrl
    }

    // ------------------------逻辑处理------------------------------

    /**
     * 显示定时关闭对话框
     */

    fun showTimingDialog() {
        // The lists are built once and rebuilt only if still null or empty; debug mode reads a
        // different string array.
        if(countdownList==null || countdownList!=null && countdownList!!.size==0){
            countdownList = ArrayList()
            imageUrls = ArrayList()
            var arrays=if(AppUtils.debugMode) R.array.timing_array_debug else R.array.timing_array
            val timingArrays = activity.getResources().getStringArray(arrays)
            if (timingArrays != null && timingArrays.size > 0) {
                var i = 0
                val length = timingArrays.size
                while (i < length) {
                    if (!TextUtils.isEmpty(timingArrays[i])) {
                        var tmp: String = timingArrays[i]
                        // Only entries containing "|" are used; the first part goes to
                        // countdownList and the second to imageUrls, so both lists stay
                        // index-aligned. Empty entries are skipped.
                        var tmps: List<String> = tmp.split("|")
                        if (tmps != null && tmps.size > 1) {
                            // A first part that does not parse yields 0.
                            countdownList?.add(AppUtils.parseIntOrZero(tmps[0]))
                            imageUrls?.add(tmps[1])
                        }
                    }
                    i++
                }
            }
        }

        // Any dialog still showing is dismissed before a new one is created, so two never stack.
        if (actionHandler != null) {
            if (actionHandler!!.isShowing) {
                if (actionHandler != null) actionHandler!!.dismiss()
            }
        }
        actionHandler=TtsTimingDialog.factory.create(activity, imageIndex, imageUrls, loadMoreHelper)
    }
}
