package com.quatafen.tt.act

import app.adapter.ReplyAdapter2
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.DbHelper
import callback.LanguageSelectListener
import callback.OnTimingSelectListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.ContentDetail
import com.quatafen.tt.modules.FollowDB
import com.quatafen.tt.modules.ShowGiftResult
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.dortarel.widget.glide471library.GlideUtils
import app.element.ContentElement
import app.element.ImageElement
import app.element.NewsContentFooterElement
import app.element.NewsContentHeaderElement
import holder.ContentViewHolder
import htmlparse.JsoupDocumentProvider
import evmelor.com.zenravia.AudioPlayerNews
import app.media.AudioClickListener
import app.media.RichText
import app.observe.BaseObserver
import app.tree.TreeAdapter
import app.util.AppUtils
import app.util.SessionManager
import app.util.TtsManager
import java.util.Observable
import java.util.Observer
import java.util.regex.Matcher
import java.util.regex.Pattern

class NewsDetailActivity : BaseActivity() {
    lateinit var layoutTTS: View
    private var headerHolder: ContentViewHolder? = null
    private var replyAdapter: ReplyAdapter2? = null
    var lastViewedTime: Long? = null

    private var activity: NewsDetailActivity = this
    val logTag: String

    private var layoutPanel: View? = null
    private var followButton: Button? = null
    private var giftButton: Button? = null
    private var headerView: View? = null
    private var commentTitleView: TextView? = null

    private var relatedAdapter: TreeAdapter? = null
    private var adapter: ElementAdapter? = null
    private var headerElement: NewsContentHeaderElement? = null
    private var footerElement: NewsContentFooterElement? = null

    // Data fields
    private var threadItem: ThreadListItem? = null
    private var contentDetail: ContentDetail? = null
    private var showGiftResult: ShowGiftResult? = null
    private var imageUrlList: ArrayList<String> = ArrayList()
    private var currentHtml: String? = ""
    private var currentSource: String? = ""
    private var mCid: String? = null
    private var cachedText: String? = null
    private var mImageCount = 0
    private var hasMultipleImages = false

    private var loadingView: View? = null

    // TTS state
    private var isTtsSpeaking = false
    private var isPaused = false
    private var autoPlay = true
    private var pageIndex2 = 0
    private var hasLoadStarted = false
    private var ttsSegments: Array<String>? = null
    private var countDownTimer: CountDownTimer? = null

    // TTS continue
    private var relatedItems: ArrayList<ThreadListItem>? = null
    private var lastDateline: String? = null
    private var position = 0
    private var ttsContinueIndexTotal = 0
    private var contentDetailCache = HashMap<String, ContentDetail>()

    // Audio players
    private var audioPlayers: HashMap<String, AudioPlayerNews>? = null

    // Language
    private var isChineseSimplified = false
    private var language = 0

    // Image viewer
    private var imageViews: ArrayList<ImageView>? = null
    private var imageIndex = 0

    private var checkedValue: String? = null
    private var refreshListener: PulltoRefreshView.OnFooterRefreshListener? = null
    private val adUnitId: String
    private var loadMoreHelper: OnTimingSelectListener? = null
    private var pendingScrollPosition = 0
    private var imageAdapterLoader: AudioClickListener? = null
    private var downloadHelper: LanguageSelectListener? = null
    private var commentPage = 0
    private var lastVisibleItem = 0
    private var savedPosition = 0
    private var savedOffset = 0
    private var moreClickListener: View.OnClickListener? = null

    fun openChannel() {
        contentDetail?.view?.let { view ->
            ChannelAct.start(view.authorid, activity)
        }
    }

    /*
     * 請求下一批文章的文字,語音用
     */
    fun requestTtsContinueList() {
        val bbsId = threadItem?.bbsid
        Log.i(logTag, "getTTSContinueList bbsId:$bbsId mTTSContinueIndex:$position")
        // Board "64" takes its continue list from the bbs64 feed; every other board uses the news
        // list.
        if ("64" == bbsId) {
            // -1 is the sentinel set by resetTtsState and means a fresh start: reuse the app-wide
            // list if it has items, otherwise fetch from dateline "0".
            if (position == -1) {
                lastDateline = "0"
                relatedItems = MyApp.getInstance().bbs64List

                if (relatedItems != null && relatedItems!!.isNotEmpty()) {
                    fetchTtsContinueDetails(relatedItems, relatedItems!!.size)
                } else {
                    MyApp.getInstance().api.getBbsHome(lastDateline, "0", this)
                }
            } else {
                // Any other position means the current list is used up, so the index, the detail
                // cache and the list are reset before fetching again.
                this.position = 0
                contentDetailCache.clear()
                relatedItems?.clear()
                MyApp.getInstance().api.getBbsHome(lastDateline, "0", this)
            }
        } else {
            if (this.position == -1) {
                lastDateline = "0"
                relatedItems = MyApp.getInstance().newsList
                if (relatedItems != null && relatedItems!!.isNotEmpty()) {
                    fetchTtsContinueDetails(relatedItems, relatedItems!!.size)
                } else {
                    MyApp.getInstance().api.getNewsList(lastDateline, "0", this)
                }
            } else {
                this.position = 0
                contentDetailCache.clear()
                relatedItems?.clear()
                MyApp.getInstance().api.getNewsList(lastDateline, "0", this)
            }
        }
    }

    fun cancelAutoPlayTimer() {
        countDownTimer?.cancel()
    }

    /**
     * 根據itemList抓【接續播放】的內容
     */
    fun fetchTtsContinueDetails(itemList: ArrayList<ThreadListItem>?, actualLength: Int) {
        if (itemList == null) {
            Log.i(logTag, "ERR getNewsDetailForTTSContinue list == null")
            return
        }
        Log.i(logTag, "getTTSContinueNewsDetail list:$itemList newLen:$actualLength")
        (0 until actualLength).forEach { i ->
            val item = itemList[i]
            if (item != null && !TextUtils.isEmpty(item.cid)) {
                MyApp.getInstance().api.getContentDetail(item.cid, object : Observer {
                    override fun update(observable: Observable?, data: Any?) {
                        if (observable != null) {
                            val baseObserver = observable as BaseObserver
                            // Only status 1 with a ContentDetail result is cached, keyed by the
                            // cid sent with the request. Failures are dropped, so later playback
                            // finds no entry for them.
                            if (baseObserver.status == 1) {
                                val result = baseObserver.result
                                if (result is ContentDetail) {
                                    val resultDetail = result
                                    val cid = baseObserver.params["cid"] as String?
                                    Log.i(logTag, "cid:$cid detail:$resultDetail")
                                    if (!TextUtils.isEmpty(cid)) {
                                        getContentDetailMap()[cid!!] = resultDetail
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    fun playTtsContinue() {
        Log.i(logTag, "ttsContinuePlay ++ mTTSContinueList:$relatedItems mTTSContinueIndexTotal:$ttsContinueIndexTotal")

        relatedItems?.let { list ->
            val size = list.size
            Log.i(logTag, "ttsContinuePlay size:$size mTTSContinueIndex:$position")
            // Advances only when an item exists after position. Starting from the -1 sentinel, the
            // first call moves to index 0.
            if (size - 1 > position) {
                position++
                ttsContinueIndexTotal++
                var item = list[position]
                // The first item may be the article already being read (mCid), so it is skipped to
                // avoid speaking it twice.
                if (position == 0) {
                    if (item != null && mCid.equals(item.cid)) {
                        Log.i(logTag, "mTTSContinueIndex == 0 size:$size mCid$mCid == item.cid:${item.cid}")
                        position++
                        ttsContinueIndexTotal++
                        item = list[position]
                    }
                }
                if (item != null && !TextUtils.isEmpty(item.cid)) {
                    // Details arrive asynchronously from fetchTtsContinueDetails; if this cid is
                    // not cached yet, nothing is spoken for this item and there is no retry.
                    val detail = contentDetailCache[item.cid]
                    detail?.let {
                        it.view?.let { view ->
                            createTtsContent(view.title, view.content)
                            playTtsPage()
                        }
                    }
                }
                // Once the last item is reached, the next batch is requested. For example, with
                // size 5 and position 3, the increment makes position 4 == size - 1, so item 4 is
                // spoken and a refresh starts.
                if (size - 1 == position) {
                    Log.i(logTag, "last item of tts continue list, now request getTTSContinueList")
                    requestTtsContinueList()
                }
            }
        }
        Log.i(logTag, "ttsContinuePlay --")
    }

    fun getImageIndex(): Int = imageIndex

    // 只執行一次
    fun markLoadStarted(url: String?, tag: String?) {
        // One-shot guard: TtsManager.init runs at most once per activity instance.
        if (hasLoadStarted) {
            return
        }
        hasLoadStarted = true
        TtsManager.init()
    }

    fun toggleLanguage() {
        // Language 0 switches to simplified ("CN"), and 1 or 2 switch to traditional ("TW"). Any
        // other value changes nothing.
        when (language) {
            0 -> {
                SessionManager.getInstance().putString("KEY_LAUNGUAGE_CONTENT", "CN")
                isChineseSimplified = true
                adapter?.setSimplifiedChinese(isChineseSimplified)
                adapter?.notifyDataSetChanged()
                refreshTitleViews()
                replyAdapter?.setTitleVisible(isChineseSimplified)
                replyAdapter?.notifyDataSetChanged()
                relatedAdapter?.notifyDataSetChanged()
            }
            1, 2 -> {
                SessionManager.getInstance().putString("KEY_LAUNGUAGE_CONTENT", "TW")
                isChineseSimplified = false
                adapter?.setSimplifiedChinese(isChineseSimplified)
                adapter?.notifyDataSetChanged()
                refreshTitleViews()
                replyAdapter?.setTitleVisible(isChineseSimplified)
                replyAdapter?.notifyDataSetChanged()
                relatedAdapter?.notifyDataSetChanged()
            }
        }
    }

    fun onTtsToggleClicked() {
        // Throws if TtsManager has not been initialised; markLoadStarted performs that init.
        val ttsMgr = TtsManager.getInstance()!!
        when {
            ttsMgr.isSpeaking() -> stopTtsPlayback()
            else -> {
                // The segments must be built before playTtsPage reads them. The continue list is
                // requested at the same time so the next articles' details can be cached while
                // this one is read.
                createTtsContent(currentSource, currentHtml)
                requestTtsContinueList()
                playTtsPage()
                showTtsPlayingState()
            }
        }
    }

    fun loadHtmlContent(html: String?, tag: String?) {
        var html = html
        // A null html returns before any state changes.
        html ?: return
        // Cleaning comes first so image URLs and parsed elements both come from the same cleaned
        // HTML.
        html = cleanHtml(html)
        this.currentHtml = html
        extractImageUrls(currentHtml!!)

        if (imageUrlList != null) {
            mImageCount = imageUrlList.size
            findViewById<RecyclerView>(R.id.contentRv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        // When scrolling stops, the loading state is cleared and the more action
                        // fires. Dragging turns loading back on.
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            Log.i("News1", "SCROLL_STATE_IDLE")
                            setLoading(false)
                            getMoreClickListener().onClick(null)
                        }

                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            Log.i("News1", "SCROLL_STATE_DRAGGING")
                            setLoading(true)
                        }

                        RecyclerView.SCROLL_STATE_SETTLING -> Log.i("News1", "SCROLL_STATE_SETTLING")
                    }
                }
            })
            // hasMultipleImages is set once the image count reaches AppUtils.pageSize.
            if (mImageCount >= AppUtils.pageSize) {
                this.hasMultipleImages = true
            }
        }
        Log.i(logTag, "mImageCount:" + this.mImageCount)

        currentSource = tag
        markLoadStarted(currentHtml, tag)

        val parser = JsoupDocumentProvider(currentHtml!!)

        val elementAdapter = ElementAdapter(this) { element: ContentElement, index: Int, _: View ->
            if (element is ImageElement) {
                openImageViewer(index, element)
            }
        }
        adapter = elementAdapter

        // Any language other than 0 renders in traditional characters.
        if (language != 0) {
            elementAdapter.setSimplifiedChinese(false)
        }

        RichText.RichTextBuilder(this).setDocumentProvider(parser).setAdapter(adapter)
            .setRecyclerView(findViewById<RecyclerView>(R.id.contentRv))
            .setHeaderFooter(headerElement, footerElement)
            .setLoadCallback(DocumentLoadCallback())
            .build()
    }

    fun playTtsPage(): Boolean {
        // resetTtsState leaves pageIndex2 at -1, so it is clamped back to the first segment here.
        if (pageIndex2 < 0) {
            pageIndex2 = 0
        }
        val segments = ttsSegments
        if (segments != null && pageIndex2 < segments.size) {
            // Rate and pitch are loaded once per text, on the first segment only.
            if (pageIndex2 == 0) {
                TtsManager.getInstance()?.loadRateAndPitch(autoPlay)
            }
            TtsManager.getInstance()?.speak(ttsSegments!![pageIndex2], TtsProgressListener())
            return true
        }
        // False means there are no segments or all of them have been spoken.
        return false
    }

    fun toggleFollow() {
        contentDetail?.let { detail ->
            val view = detail.view ?: return
            // The thread's author id is the default follow target. It is replaced below only when
            // it is null or empty.
            var authorId = threadItem!!.authorid

            val followAction: String
            // The UI and the cached isFollow flag are updated before the server call, so the
            // button reflects the change immediately.
            if (AppUtils.parseIntOrZero(view.isFollow) == 1) {
                updateFollowState(0)
                detail.view!!.isFollow = "0"
                followAction = "del"
                DbHelper.unfollow(threadItem!!.authorid)
            } else {
                updateFollowState(1)
                detail.view!!.isFollow = "1"
                followAction = "add"

                val followDb = FollowDB()
                val item = threadItem!!
                if (item.authorid != null && "" != item.authorid) {
                    followDb.uid = item.authorid
                    followDb.username = item.author
                } else {
                    authorId = detail.view!!.authorid
                    followDb.uid = authorId
                    followDb.username = item.src
                }
                DbHelper.upsertFollow(followDb)
            }

            MyApp.getInstance().api.followUser(authorId, followAction, this)
        }
    }

    fun openImageViewer(i1: Int, element: ImageElement?) {
        if (element == null) {
            return
        }
        // URLs are extracted lazily if the list is still empty when an image is tapped.
        if (imageUrlList == null || imageUrlList.isEmpty()) {
            extractImageUrls(currentHtml!!)
        }
        if (imageUrlList.size > 0) {
            // The tapped element index is kept in pendingScrollPosition before the viewer opens.
            pendingScrollPosition = i1
            SeeBigPicActivity.start(activity, element.imageUrl, imageUrlList)
            Log.d(logTag, "openImage: url:${element.imageUrl} list:${imageUrlList.toString()}")
        }
    }

    fun resetTtsState() {
        // -1 sentinels: playTtsPage clamps pageIndex2 to 0, and requestTtsContinueList treats
        // position -1 as a fresh start.
        pageIndex2 = -1
        stopAudioPlayback()
        showTtsPausedState()
        cancelAutoPlayTimer()

        position = -1
        ttsContinueIndexTotal = -1

        relatedItems?.clear()

        lastDateline = "0"

        contentDetailCache.clear()
    }

    fun applyTextSize() {

        val fontSize = SessionManager.getInstance().fontSize

        // Only font sizes 13, 15 and 19 are mapped; others keep the current sizes. The title is
        // always 3 points larger than the comment title: 18/15, 21/18, 24/21.
        when (fontSize) {
            13 -> {
                headerHolder?.titleView?.setTextSize(18f)
                commentTitleView?.textSize = 15f
            }
            15 -> {
                headerHolder?.titleView?.setTextSize(21f)
                commentTitleView?.textSize = 18f
            }
            19 -> {
                headerHolder?.titleView?.setTextSize(24f)
                commentTitleView?.textSize = 21f
            }
        }
    }

    fun loadNativeAd() {
        val builder = AdLoader.Builder(this, adUnitId)
        builder.forNativeAd { unifiedNativeAd ->
            val adView = getReplyViewHolder()?.adView
            // Throws if the reply view holder or its ad view is missing when the ad arrives.
            bindNativeAd(this, unifiedNativeAd, adView!!)
        }
        val videoOptions = VideoOptions.Builder().b(true).build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        builder.withNativeAdOptions(adOptions)
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                Log.e(logTag, "Failed to load native ad: $error")
                AppUtils.debugLog(logTag, "Failed to load native ad: $error")
            }

            override fun h() {
                super.h()
                // The ad image stays hidden until this callback makes it visible.
                getReplyViewHolder()?.adImageView?.visibility = View.VISIBLE
            }
        }).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun stopTtsPlayback() {
        // Audio is stopped before the button resets, so the button never shows idle while speech
        // continues.
        stopAudioPlayback()
        resetTtsButton()
    }

    fun extractImageUrls(html: String) {
        val matcher: Matcher = Pattern.compile(IMAGE_REGEX).matcher(html)
        while (matcher.find()) {
            // Only the first capture group is used as the URL.
            if (matcher.groupCount() >= 1) {
                val url = matcher.group(1)
                // URLs are appended, not replacing earlier ones. Each is also queued in
                // GlideUtils.pendingUrls.
                imageUrlList.add(url)
                GlideUtils.pendingUrls.offer(url)
            }
        }
    }

}
