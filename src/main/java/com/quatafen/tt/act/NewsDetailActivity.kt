package com.quatafen.tt.act

import ad.AdHolder
import ad.NativeAdHolder
import adapter.ExtraAdapter
import adapter.ReplyAdapter
import adapter.ThreadAdapter
import android.content.BroadcastReceiver
import android.media.AudioManager
import android.net.Uri
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import audio.OnPlayListener
import callback.OnItemClickListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.ContentDetail
import com.quatafen.tt.modules.GetLuckyResult
import com.quatafen.tt.modules.GetVoteResult
import com.quatafen.tt.modules.ShowGiftResult
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.service.MService
import com.quatafen.tt.utils.PostSendUtils
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.dortarel.widget.glide471library.GlideUtils
import dialog.PicCommentDialog
import dialog.ReplyDialog
import app.element.AudioElement
import app.element.ImageElement
import app.element.VideoElement
import item.ListItem
import item.ListItemManager
import kotlinx.android.synthetic.main.activity_news_detail.*
import listener.OnLanguageSelectListener
import listener.OnModeSelectListener
import listener.OnReplyClickListener
import listener.ReplyDialogListener
import evmelor.com.zenravia.AudioPlayerNews
import app.util.LoadingUtils
import util.StringUtil
import util.ToastUtil
import java.util.ArrayList
import java.util.HashMap

class NewsDetailActivity : BaseActivity() {

    private var replyIndex: String? = null
    var activity = this
    private var urls: ArrayList<String> = ArrayList()
    private var imageIndex = 0
    private var nextStart = ""
    private var currentSource: String? = ""
    private var autoPlay = true
    var adapter: ContentAdapter? = null
    private var ttsInit = false
    private var autoPlay2 = true

    init {
        TtsProgressListener()
    }

    var contentDetail: ContentDetail? = null
    private var showGiftResult: ShowGiftResult? = null
    private var luckyResult: GetLuckyResult? = null
    private var voteResult: GetVoteResult? = null
    lateinit var currentUrl: String
    lateinit var textViewFollowTitle: TextView
    lateinit var avatarImageView: ImageView
    lateinit var layoutReport: View
    lateinit var ttsImageView: ImageView
    lateinit var layoutTTS: View
    lateinit var commentAd: View
    lateinit var commentTitle: TextView
    private var threadItem: ThreadListItem? = null
    private var layoutTopUserIcon: View? = null
    private var bbsImageLogo: ImageView? = null
    private var replyCountView: TextView? = null
    lateinit var bbsReplyImage: ImageView
    lateinit var layoutPanel: View
    var newsAdapter: ThreadAdapter? = null
    var replyAdapter: ReplyAdapter? = null
    private var listItemManager: ListItemManager? = null
    var replyDialog: ReplyDialog? = null
    private var extraAdapter: ExtraAdapter? = null
    private var picCommentDialog: PicCommentDialog? = null
    var replyId: String? = null
    lateinit var headerView: View
    private var pageIndex = 0
    private var followed = false
    /**
     * Returned to -1 whenever new TTS content is built.
     */
    var ttsIndex = -1
    private var ttsParagraphs: Array<String>? = null
    private var nativeAd: NativeAd? = null
    private var threadsList: ArrayList<ThreadListItem>? = null
    private var lastDateline = "0"
    private var pageIndex2 = -1
    private var ttsContinueIndexTotal = -1
    private var contentDetailCache: HashMap<String, ContentDetail> = HashMap()
    private var imageOptions: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.a)
        .i(R.mipmap.img_load).placeholder(R.mipmap.img_load)
    private var avatarOptions: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.a)
        .i(R.mipmap.wd_mr_head).placeholder(R.mipmap.wd_mr_head)
    private var webChromeClientMap: HashMap<String, VideoChromeClient> = HashMap()
    /**
     * Keyed by URL. onPlay compares each key with the URL that started playing.
     */
    var mAudioPlayerMap: HashMap<String, AudioPlayerNews> = HashMap()
    private var isPaused: Boolean = false
    private var receiver: BroadcastReceiver? = null
    private var audioManager: AudioManager? = null
    private var isShowOneAd: Boolean = true

    private var replyItemClickListener: OnItemClickListener = object : OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            if (replyAdapter != null) {
                if (replyAdapter!!.itemCount > position) {
                    val item = replyAdapter!!.getItem(position)
                    // The itemCount check keeps getItem within range. The last argument is true
                    // only when the reply's sizeInt is positive.
                    ReplyListAct.start(activity, getCid(), item!!.rid, 1, item.sizeInt > 0)
                }
            }
        }
    }

    private var newsItemClickListener: OnItemClickListener = object : OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // There is no bounds check here, so an item missing at this position is simply ignored
            // through the null check.
            val item = newsAdapter!!.getItem(position)
            if (item != null) {
                // The item is marked read and redrawn before the new detail screen opens, so the
                // list shows it as read on return.
                item.is_read = true
                newsAdapter!!.notifyItemChanged(position)
                NewsDetailActivity.start(activity, item.cid, item)
            }
        }
    }

    private var imageViews = ArrayList<ImageView>()
    private var softHeightDown = 0
    private var strImgFile: String = ""
    private var isTtsSpeaking = false

    private var refreshListener: PulltoRefreshView.OnRefreshListener = object : PulltoRefreshView.OnRefreshListener {
        override fun onRefresh(view: PulltoRefreshView?) {
            refreshContent()
        }
    }

    private var replyPage = 0

    private var replyClickListener: OnReplyClickListener = object : OnReplyClickListener {
        override fun onReplyClick(position: Int) {
            if (replyAdapter != null) {
                if (replyAdapter!!.itemCount > position) {
                    val item = replyAdapter!!.getItem(position)
                    if (item != null) {
                        // Remembers which reply is being answered. The dialog is kept so onDismiss
                        // can clear it.
                        replyId = item.rid
                        replyDialog = ReplyDialog.show(activity, replyDialogListener, item.username, getCid(), getTid())
                    }
                }
            }
        }
    }

    private val listItems: ArrayList<ListItem<*>> = ArrayList()
    private var isSimilarLoaded = false
    var lastRefreshTime = 0L

    var replyDialogListener: ReplyDialogListener = object : ReplyDialogListener {
        override fun onOpenPost() {
            PostAct.start(activity)
        }

        override fun onSend(text: String?, uri: Uri?) {
            // Nothing is sent until the detail has loaded. A single attached uri is wrapped in a
            // list, and the list stays null when there is no attachment.
            if (contentDetail != null) {
                MService.start(activity)
                var list: ArrayList<Uri>? = null
                if (uri != null) {
                    list = ArrayList()
                    list.add(uri)
                }
                LoadingUtils.showLoading(activity, 0, false)
                // lastRefreshTime takes whatever PostSendUtils.send returns for this post.
                lastRefreshTime = PostSendUtils.send(activity, getCid(), getTid(), text, list)
            }
        }

        override fun onDismiss() {
            replyDialog = null
        }
    }

    private var replyTitleView: TextView? = null
    private var commentMore: RecyclerView? = null
    private var layoutShare: View? = null
    private var titleView: TextView? = null
    private var layoutSimBBS2: View? = null
    private var actionButton: Button? = null
    private var actionButton2: Button? = null
    private var bbsButton3: Button? = null
    private var bbsButton4: Button? = null
    private var layoutSimBBS0: View? = null
    private var layoutSimBBS1: View? = null
    private var imageViewHome: View? = null
    private var loadingView: View? = null
    private var similarRecyclerView: RecyclerView? = null
    private var isTtsMoreClick: Boolean = false
    private var checkedValue: String = ""
    private var isShowSimContent = false
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    private var scrollPosition = 160
    private var maxScrollPosition = 160 + 100
    private var commentCount = 0
    private var lastSyncTime: Long? = 0L
    private var lastViewedTime: Long? = 0L
    private var countDownTimer: CountDownTimer? = null
    private var countdownList: ArrayList<Int>? = null
    private var imageUrlList: ArrayList<String>? = null

    private var modeSelectListener: OnModeSelectListener = object : OnModeSelectListener {
        override fun onModeSelected(mode: Int) {
            setSelectedMode(mode)
            // Mode 0 takes the default path. Any other value applies the selected mode.
            if (getSelectedMode() == 0) {
                applyDefaultMode()
            } else {
                applySelectedMode()
            }
        }
    }

    private var ttsContent: String? = null

    /**
     * Refreshes the visible image items whose download has just finished.
     */
    private var downloadListener: GlideUtils.Listener = object : GlideUtils.Listener {
        override fun onReady(url: String?) {
            Log.i(logTag, "downloadOKCheckRefresh url:$url")
            if (url == null) {
                return
            }
            // -1 means the visible range has not been computed yet, so it is worked out once here.
            // The +5 widens the range past the last visible row. For example, first 3 and last 7
            // gives a count of 9.
            if (mFirstVisibleItemPos == -1) {
                val manager = contentRv.layoutManager as LinearLayoutManager
                mFirstVisibleItemPos = manager.findFirstVisibleItemPosition()
                mVisbleItemCount = manager.findLastVisibleItemPosition() - mFirstVisibleItemPos + 5
            }
            var count = mVisbleItemCount
            if (adapter != null) {
                // Clamps the range to the adapter size. For example, 10 items, first 3 and count 9
                // gives a count of 7.
                if (adapter?.itemCount!! < mFirstVisibleItemPos + count) {
                    count = adapter?.itemCount!! - mFirstVisibleItemPos
                }
            }
            if (adapter != null) {
                if (adapter?.itemCount!! >= mFirstVisibleItemPos + count) {
                    // The range includes both ends, so count + 1 positions are visited. The
                    // elements.size check drops the final index when it equals the size. For
                    // example, with first 3 and count 7 the loop runs 3..10, and 10 is skipped for
                    // 10 elements.
                    for (i in mFirstVisibleItemPos..mFirstVisibleItemPos + count) {
                        if (i < adapter!!.elements.size) {
                            val element = adapter!!.elements[i]
                            // Only image elements whose url equals the finished download are
                            // redrawn. Other visible rows are left untouched.
                            if (element != null && element is ImageElement && url == element.imageUrl) {
                                Log.i(logTag, "downloadOKCheckRefresh visible for refresh adapter pos:$i")
                                adapter!!.notifyItemChanged(i)
                            }
                        }
                    }
                }
            }
        }
    }

    val logTag = "NewsDetailActivity"
    private var commentPage = -1
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var adHolder: AdHolder? = null
    private var nativeAdHolder: NativeAdHolder? = null
    private var videoElement: VideoElement? = null
    private var audioElement: AudioElement? = null

    /**
     * Pauses every other audio player when one starts playing.
     */
    private var audioPlayListener: OnPlayListener = object : OnPlayListener {
        override fun onPlay(url: String?) {
            // Every player except the one keyed by the playing URL is paused. A failing pause is
            // only logged, so the remaining players are still paused.
            if (mAudioPlayerMap != null) {
                val keys = mAudioPlayerMap.keys
                if (keys != null) {
                    for (key in keys) {
                        val player = mAudioPlayerMap[key]
                        if (player != null && key != null && key != url) {
                            try {
                                player.pause()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    private var checkedIndex = 0

    private var languageSelectListener: OnLanguageSelectListener = object : OnLanguageSelectListener {
        override fun onLanguageSelected(language: Int) {
            // Selecting the current language does nothing, so no redundant re-apply or toast
            // happens.
            if (getLanguage() != language) {
                setLanguage(language)
                applyLanguage()
                ToastUtil.show(activity, R.string.lau_set_ok)
            }
        }
    }

    /**
     * Set to -1 until a visible range has been measured. onReady measures it lazily when it
     * is still -1.
     */
    var mFirstVisibleItemPos = -1
    var mLastVisibleItemPos = -1
    var mVisbleItemCount = 0

    /**
     * Recomputes the visible range of the content list and refreshes those items.
     */
    private var visibleRefreshListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            val layoutManager = contentRv.layoutManager as LinearLayoutManager?
            mFirstVisibleItemPos = layoutManager!!.findFirstVisibleItemPosition()
            mLastVisibleItemPos = layoutManager.findLastVisibleItemPosition()
            mVisbleItemCount = mLastVisibleItemPos - mFirstVisibleItemPos + 5
            Log.i(logTag, "onStopNestedScroll mFirstVisibleItemPos:$mFirstVisibleItemPos mVisbleItemCount:$mVisbleItemCount")
            var count = mVisbleItemCount
            if (contentRv.adapter != null) {
                // Clamps count so the notified range ends at the last item. For example, 8 items
                // with first 5 and last 7 gives 7, which is clamped to 3.
                if (contentRv.adapter!!.itemCount < mFirstVisibleItemPos + count) {
                    count = contentRv.adapter!!.itemCount - mFirstVisibleItemPos
                }
                contentRv.adapter!!.notifyItemRangeChanged(mFirstVisibleItemPos, count)
            }
        }
    }

    companion object {
        /**
         * Matches an <img> tag and captures its src attribute.
         */
        private val PATTERN_IMAGES = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>"
    }

    override fun setContentLayout() {
        setContentView(R.layout.activity_news_detail)
    }

    private fun createTtsContent(title: String?, html: String?) {
        Log.i(logTag, "createTTSContent title:$title")
        // Resets the read position so speech starts over for the new content.
        ttsIndex = -1
        // A null html is treated as empty. A non-empty title is prepended with a comma, so it is
        // spoken first as its own clause.
        var content = Html.fromHtml(html ?: "").toString()
        if (!TextUtils.isEmpty(title)) {
            content = "$title,$content"
        }
        ttsContent = content
        if (content != null) {
            // ttsParagraphs holds the sentence pieces that the TTS index walks through.
            ttsParagraphs = StringUtil.splitSentences(content)
        }
        Log.i("TTSListener", "ttsInit length:" + content.length)
    }

    private fun bindNativeAd(nativeAd: NativeAd, adView: NativeAdView) {
        // The previous ad is destroyed before it is replaced, so only one native ad is held at a
        // time.
        this.nativeAd?.destroy()
        this.nativeAd = nativeAd
        // Set the media view.
        adView.mediaView = nativeAdHolder?.mediaView
        nativeAdHolder?.mediaView?.setImageScaleType(ImageView.ScaleType.FIT_XY)
        nativeAdHolder?.mediaView?.setMediaContent(nativeAd.mediaContent)

        adView.setNativeAd(nativeAd)
    }
}
