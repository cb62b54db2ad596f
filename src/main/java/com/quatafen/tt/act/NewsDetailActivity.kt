/*
 * Shows one article as a RecyclerView of parsed HTML elements between a header row and a footer
 * row, and carries out the reader's actions on it. onCreate reads the cid from the intent extra or
 * a VIEW link and asks for the detail and its replies. Each server reply comes back to update,
 * where a ContentDetail runs bindContent: the footer is built first, then loadHtmlContent feeds
 * the cleaned HTML to RichText through ElementAdapter. Later replies fill the gift, lucky, vote
 * and reply parts of the footer. Text-to-speech reads the article in sentence pieces, then moves
 * on to prefetched next articles, under an optional sleep timer.
 */
package com.quatafen.tt.act

import ad.AdHolder
import ad.NativeAdHolder
import adapter.ExtraAdapter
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
import app.listener.ItemClickListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.ContentDetail
import com.quatafen.tt.modules.GetLuckyResult
import com.quatafen.tt.modules.GetVoteResult
import com.quatafen.tt.modules.NewsList
import com.quatafen.tt.modules.ShowGiftResult
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.service.MService
import com.quatafen.tt.utils.PostSendUtils
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.dortarel.widget.glide471library.GlideUtils
import dialog.PicCommentDialog
import app.element.AudioElement
import app.element.ImageElement
import app.element.VideoElement
import item.ListItem
import item.ListItemManager
import kotlinx.android.synthetic.main.activity_news_detail.*
import listener.OnModeSelectListener
import evmelor.com.htmlrecycler.AudioPlayerNews
import app.util.LoadingUtils
import util.StringUtil
import java.util.ArrayList
import java.util.HashMap
import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.provider.MediaStore
import android.text.format.DateFormat
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.SimpleItemAnimator
import callback.LinkDialogListener
import callback.OnTimingSelectListener
import com.dortarel.widget.glide471library.GifImage6Park
import app.api.DbHelper
import app.dialog.LanguageSetDialog
import app.dialog.SendReplyDialog
import java.io.File
import java.io.FileNotFoundException
import java.util.Date
import app.util.AppUtils
import app.util.ScreenshotUtils
import app.util.SessionManager
import app.util.ShareDialogs
import app.util.Toasts
import app.util.TtsManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.forum.DirAdapter
import callback.ContentHandler
import callback.IntHandler
import com.quatafen.tt.modules.ReplyItem
import app.dialog.TtsTimingDialog
import app.element.NewsContentFooterElement
import app.element.NewsContentHeaderElement
import app.fans.GygListFragment
import holder.ContentViewHolder
import holder.FooterHolder
import app.tree.TreeDir
import app.tree.TreeAdapter
import app.tree.TreeNode
import app.adapter.ReplyAdapter2
import callback.LanguageSelectListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.quatafen.tt.modules.FollowDB
import app.element.ContentElement
import htmlparse.JsoupDocumentProvider
import app.media.AudioClickListener
import app.media.RichText
import app.observe.BaseObserver
import java.util.Observable
import java.util.Observer
import java.util.regex.Matcher
import java.util.regex.Pattern
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import com.quatafen.tt.modules.LikeDB
import com.quatafen.tt.modules.UserInfo
import app.adapter.GiftDetailAdapter
import app.adapter.NewsAdapter
import android.widget.RelativeLayout
import app.util.DateFormats
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import app.detail.DetailCallback
import helper.DetailHelper
import com.zhihu.matisse.Matisse
import android.speech.tts.UtteranceProgressListener
import android.view.ViewGroup
import app.element.ElementType
import app.element.IFrameElement
import app.html.RichTextHandler
import com.quatafen.tt.modules.BBSHome
import com.quatafen.tt.modules.CommonParkUidResult
import com.quatafen.tt.modules.CommonResult
import com.quatafen.tt.modules.ParseUrlResult
import com.quatafen.tt.modules.ReplyListResult
import htmlrecycler.holders.AudioViewHolder
import htmlrecycler.holders.IframeViewHolder
import htmlrecycler.holders.MediaViewHolder
import java.util.LinkedList
import android.icu.text.Transliterator
import android.webkit.WebView
import android.widget.FrameLayout
import org.jsoup.Jsoup
import androidx.appcompat.app.AppCompatDelegate

@Suppress("LateinitUsage", "DEPRECATION", "UNUSED_PARAMETER")
class NewsDetailActivity : BaseActivity() {

    private var replyIndex: String? = null
    private var urls: ArrayList<String> = ArrayList()
    /**
     * Selected row of the timing dialog. Row 0 means no sleep timer. startCountDownTimer uses it
     * as an index into countdownList, and the timer's onFinish sets it back to 0.
     */
    private var imageIndex = 0
    /**
     * Title passed to loadHtmlContent. onTtsToggleClicked puts it in front of the spoken text, so
     * the title is read first.
     */
    private var currentSource: String? = ""
    /**
     * Set in bindView to whether the author's user_sex is "female". playTtsPage passes it to
     * TtsManager.loadRateAndPitch before the first piece of each article.
     */
    private var autoPlay = true
    private var ttsInit = false
    /**
     * Read by ElementAdapter.onBindImage through getAutoPlay. While true, the next queued image
     * URL goes to GlideUtils.loadNewsDetail once, and setAutoPlay(false) then sends later binds to
     * GlideUtils.showImage.
     */
    private var autoPlay2 = true

    init {
        TtsProgressListener()
    }

    /**
     * Latest gift, lucky and vote results stored by update. showGiftList, showLucky and
     * bindVoteView each return at once while their result is still null.
     */
    private var showGiftResult: ShowGiftResult? = null
    private var luckyResult: GetLuckyResult? = null
    private var voteResult: GetVoteResult? = null
    /**
     * currentUrl and the lateinit views below are set only where shown (loadData for most of
     * them). Reading one that was never set throws UninitializedPropertyAccessException.
     */
    lateinit var currentUrl: String
    lateinit var textViewFollowTitle: TextView
    lateinit var avatarImageView: ImageView
    lateinit var layoutReport: View
    lateinit var ttsImageView: ImageView
    lateinit var layoutTTS: View
    lateinit var commentAd: View
    lateinit var commentTitle: TextView
    /**
     * List entry the article was opened from, with its id cleared in parseIntentExtras, or a fresh
     * ThreadListItem. fillThreadInfo and bindView fill its missing fields from the detail before
     * it is stored in history or favorites.
     */
    private var threadItem: ThreadListItem? = null
    private var bbsImageLogo: ImageView? = null
    lateinit var bbsReplyImage: ImageView
    private var listItemManager: ListItemManager? = null
    /**
     * The open reply dialog, or null. replyDialogListener.onDismiss clears it, so photo results
     * and the post-ok broadcast reach a dialog only while one is showing.
     */
    var replyDialog: SendReplyDialog? = null
    private var extraAdapter: ExtraAdapter? = null
    private var picCommentDialog: PicCommentDialog? = null
    private var pageIndex = 0
    /**
     * Marks a load-more of replies in progress. setFollowed(true) sets it when the list reaches
     * its bottom; isLoadingMore reads it; update uses it to toast an empty last page and resets it
     * to false after each result.
     */
    private var followed = false
    /**
     * The native ad currently bound. bindNativeAd destroys it when a newer ad replaces it, and
     * onDestroy destroys it as well.
     */
    private var nativeAd: NativeAd? = null
    private var threadsList: ArrayList<ThreadListItem>? = null
    /**
     * Glide options that cache images on disk and show img_load both while loading and on error.
     * They are used for the cover avatar and the lucky image.
     */
    private var imageOptions: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        .error(R.mipmap.img_load).placeholder(R.mipmap.img_load)
    /**
     * Same caching as imageOptions, but with the default head image as placeholder and error
     * image. They are used for the header avatar.
     */
    private var avatarOptions: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        .error(R.mipmap.wd_mr_head).placeholder(R.mipmap.wd_mr_head)
    /**
     * Chrome clients of the iframe rows, keyed by iframe URL. ElementAdapter puts one in on every
     * bind, so a rebind of the same URL replaces the older entry. releaseWebAndAudio stops and
     * destroys each client's WebView.
     */
    private var webChromeClientMap: HashMap<String, CustomViewChromeClient> = HashMap()
    private var isPaused: Boolean = false
    /**
     * Post-result receiver. registerRefreshReceiverForComments registers it and clearReceiver
     * unregisters it in onDestroy.
     */
    private var receiver: BroadcastReceiver? = null
    /**
     * Obtained in onCreate. onKeyDown uses it to step the music stream volume.
     */
    private var audioManager: AudioManager? = null
    private var isShowOneAd: Boolean = true

    private var replyItemClickListener: ItemClickListener = object : ItemClickListener {
        // Opens the reply thread of a tapped reply row. A position at or past the adapter's count
        // is ignored, and the last argument tells whether the reply's sizeInt is positive. A null
        // item from getItem throws on the non-null assertion.
        override fun onItemClick(view: View?, position: Int) {
            if (replyAdapter != null) {
                if (replyAdapter!!.itemCount > position) {
                    val item = replyAdapter!!.getItem(position)
                    ReplyListAct.start(activity, getNewsId(), item!!.rid, 1, item.sizeInt > 0)
                }
            }
        }
    }

    private var newsItemClickListener: ItemClickListener = object : ItemClickListener {
        // Marks a tapped similar article as read and redraws its row, so the read state shows on
        // return. It then opens that article in a new NewsDetailActivity, passing the item along.
        // A null item is ignored.
        override fun onItemClick(view: View?, position: Int) {
            val item = similarAdapter!!.getItem(position)
            if (item != null) {
                item.is_read = true
                similarAdapter!!.notifyItemChanged(position)
                NewsDetailActivity.start(activity, item.cid, item)
            }
        }
    }

    private var softHeightDown = 0
    private var strImgFile: String = ""
    private var isTtsSpeaking = false

    private var refreshListener: PulltoRefreshView.OnFooterRefreshListener = object : PulltoRefreshView.OnFooterRefreshListener {
        // Footer load-more for show types two and three. bindContentDetail attaches it, and it
        // fetches the next reply page from nextStart.
        override fun onLoadMore(view: PulltoRefreshView?) {
            refreshContent()
        }
    }

    private var replyPage = 0

    private var replyClickListener: IntHandler = object : IntHandler {
        // Reply button inside a reply row. It keeps that reply's rid in replyId and opens a reply
        // dialog addressed to its author, so the text posted from it goes under that reply.
        override fun onIntValue(position: Int) {
            if (replyAdapter != null) {
                if (replyAdapter!!.itemCount > position) {
                    val item = replyAdapter!!.getItem(position)
                    if (item != null) {
                        replyId = item.rid
                        replyDialog = SendReplyDialog.createWithPost(activity, replyDialogListener, item.username, getNewsId(), replyId)
                    }
                }
            }
        }
    }

    private val listItems: ArrayList<ListItem<*>> = ArrayList()
    private var isSimilarLoaded = false

    var replyDialogListener: LinkDialogListener = object : LinkDialogListener {
        // Photo button of the reply dialog: starts the photo picker, whose result comes back in
        // onActivityResult.
        override fun onConfirm() {
            PostAct.requestPickPhoto(activity)
        }

        override fun onLinkSelected(text: String?, uri: Uri?) {
            // Posts only once a detail has loaded. The service is started and a spinner shown. The
            // value from createSendPost is kept in lastRefreshTime, and the post-ok broadcast must
            // carry it back for the reply list to open. A null uri posts with no picture list.
            if (contentDetail != null) {
                MService.startService(activity)
                var list: ArrayList<Uri>? = null
                if (uri != null) {
                    list = ArrayList()
                    list.add(uri)
                }
                LoadingUtils.showLoading(activity, 0, false)
                lastRefreshTime = PostSendUtils.createSendPost(activity, getNewsId(), replyId, text, list)
            }
        }

        override fun onDismiss() {
            // The dialog closed, so later photo results and broadcasts no longer reach it.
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
    private var isShowSimContent = false
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Scroll offset past which onScrolled shows the header items through updateHeaderAlpha. It is
     * compared with the offset accumulated in currentPosition.
     */
    private var scrollPosition = 160
    private var maxScrollPosition = 160 + 100
    private var commentCount = 0
    private var lastSyncTime: Long? = 0L
    /**
     * The running sleep timer, if any. startCountDownTimer replaces it after cancelling the old
     * one, and cancelAutoPlayTimer stops it.
     */
    private var countDownTimer: CountDownTimer? = null

    private var modeSelectListener: OnModeSelectListener = object : OnModeSelectListener {
        // Stores the chosen mode as the skin mode and reads it back. A stored 0 turns night mode
        // off for the whole app; any other value turns it on.
        override fun onModeSelected(mode: Int) {
            setSelectedMode(mode)
            if (getSelectedMode() == 0) {
                applyDefaultMode()
            } else {
                applySelectedMode()
            }
        }
    }

    /**
     * Text built by createTtsContent: the title, a comma, then the plain text of the html.
     */
    private var ttsContent: String? = null

    /**
     * Refreshes the visible image items whose download has just finished.
     */
    private var downloadListener: GlideUtils.Listener = object : GlideUtils.Listener {
        override fun onReady(url: String?) {
            Log.i(logTag, "downloadOKCheckRefresh url:$url")
            // A download with no URL cannot be matched to a row.
            if (url == null) {
                return
            }
            // The visible range is measured only when none is known yet. Later calls reuse it
            // until visibleRefreshListener measures again when scrolling stops.
            if (mFirstVisibleItemPos == -1) {
                val manager = contentRv.layoutManager as LinearLayoutManager
                mFirstVisibleItemPos = manager.findFirstVisibleItemPosition()
                mVisbleItemCount = manager.findLastVisibleItemPosition() - mFirstVisibleItemPos + 5
            }
            // The range runs five rows past the last visible one, so rows about to scroll in get
            // their image too.
            var count = mVisbleItemCount
            if (adapter != null) {
                // The count is clipped so the range stops at itemCount. For example, first 10,
                // count 12 and itemCount 18 give count 8.
                if (adapter?.itemCount!! < mFirstVisibleItemPos + count) {
                    count = adapter?.itemCount!! - mFirstVisibleItemPos
                }
            }
            if (adapter != null) {
                if (adapter?.itemCount!! >= mFirstVisibleItemPos + count) {
                    // The range is inclusive, so it walks count + 1 positions. A position equal to
                    // the element count is dropped by the size check below.
                    for (i in mFirstVisibleItemPos..mFirstVisibleItemPos + count) {
                        if (i < adapter!!.elements.size) {
                            val element = adapter!!.elements[i]
                            // Only image rows whose URL equals the finished download are redrawn;
                            // other rows keep their views.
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
    /**
     * Full-screen view an iframe's chrome client has placed over the window, or null. Only one is
     * shown at a time.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var adHolder: AdHolder? = null
    private var nativeAdHolder: NativeAdHolder? = null
    private var videoElement: VideoElement? = null
    private var audioElement: AudioElement? = null

    /**
     * Pauses every other audio player when one starts playing.
     */
    private var audioPlayListener: AudioClickListener = object : AudioClickListener {
        override fun onAudioClick(url: String?) {
            if (audioPlayers != null) {
                val keys = audioPlayers.keys
                if (keys != null) {
                    for (key in keys) {
                        val player = audioPlayers[key]
                        // The player whose key equals the clicked URL keeps playing. Each pause is
                        // wrapped in a catch, so one failing player does not stop the loop over
                        // the others.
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

    /**
     * Index of the vote option now checked. bindVoteView checks row 0 at the start, and the row
     * click handler moves it.
     */
    private var checkedIndex = 0

    private var languageSelectListener: LanguageSelectListener = object : LanguageSelectListener {
        // Nothing happens when the same language is picked again. Otherwise toggleLanguage stores
        // the script and redraws: 0 picks simplified, 1 and 2 traditional.
        override fun onLanguageSelected(language: Int) {
            if (getLanguage() != language) {
                setLanguage(language)
                toggleLanguage()
                Toasts.show(activity, R.string.lau_set_ok)
            }
        }
    }

    /**
     * Set to -1 until a visible range has been measured. onReady measures it lazily when it
     * is still -1.
     */
    var mFirstVisibleItemPos = -1
    /**
     * Last visible row and the row count to refresh. Both are set by visibleRefreshListener, and
     * the count is also set lazily by downloadListener.
     */
    var mLastVisibleItemPos = -1
    var mVisbleItemCount = 0

    /**
     * Recomputes the visible range of the content list and refreshes those items.
     */
    private var visibleRefreshListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            // Called with a null view when scrolling comes to rest, to redraw the rows now on
            // screen.
            val layoutManager = contentRv.layoutManager as LinearLayoutManager?
            mFirstVisibleItemPos = layoutManager!!.findFirstVisibleItemPosition()
            mLastVisibleItemPos = layoutManager.findLastVisibleItemPosition()
            // Five extra rows are taken past the last visible one. For example, first 3 and last 7
            // give 7 - 3 + 5 = 9.
            mVisbleItemCount = mLastVisibleItemPos - mFirstVisibleItemPos + 5
            Log.i(logTag, "onStopNestedScroll mFirstVisibleItemPos:$mFirstVisibleItemPos mVisbleItemCount:$mVisbleItemCount")
            var count = mVisbleItemCount
            if (contentRv.adapter != null) {
                // The count is clipped to the rows that exist: first 3, count 9 and itemCount 8
                // give 5, so notifyItemRangeChanged never runs past the end.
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

        /**
         * Class simple name as a tag; the instance's log calls use logTag instead.
         */
        private val TAG: String = NewsDetailActivity::class.java.simpleName

        /**
         * Opens the article cid. item is the list entry it is opened from, or null.
         */
        fun start(context: Context?, cid: String?, item: ThreadListItem?) {
            // A null context opens nothing.
            if (context == null) return
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra(AppUtils.intentStringKey, cid)
            intent.putExtra(AppUtils.intentObjKey, item)
            // A context that is not an activity needs a new task to start one.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Text in the Chinese script chosen for content by toggleLanguage ("CN" simplified, "TW"
         * traditional); with no choice stored, or below Android 10, the text is kept. Null gives "".
         */
        fun decodeText(text: String?): String {
            if (text == null) return ""
            val script = SessionManager.getInstance().getStringOrEmpty("KEY_LAUNGUAGE_CONTENT")
            // android.icu.text.Transliterator exists only from API 29 (Android Q), which is why
            // older devices keep the text as it is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ("CN" != script && "TW" != script)) {
                return text
            }
            // The ICU transform "Hant-Hans" turns traditional characters into simplified ones, and
            // "Hans-Hant" does the reverse.
            return Transliterator.getInstance(if ("CN" == script) "Hant-Hans" else "Hans-Hant").transliterate(text)
        }

        /**
         * The html without its script and style elements, which are not content to show.
         */
        fun cleanHtml(html: String): String {
            // parseBodyFragment wraps the fragment in a full document. Taking body().html()
            // returns only the fragment's markup, without the added html and body tags.
            val body = Jsoup.parseBodyFragment(html).body()
            body.select("script, style").remove()
            return body.html()
        }

        /**
         * The src of every <img> tag in html, in order.
         */
        fun extractImageUrls(html: String?): ArrayList<String> {
            // This companion version returns a new list. The instance extractImageUrls with a
            // non-null String instead appends to imageUrlList and the Glide queue.
            val urls = ArrayList<String>()
            if (html == null) return urls
            val matcher = Pattern.compile(PATTERN_IMAGES).matcher(html)
            while (matcher.find()) {
                // Group 1 is the src value without its quotes.
                urls.add(matcher.group(1))
            }
            return urls
        }
    }

    lateinit var layoutEditClick: View
    private var stringList: ArrayList<String>? = null
    private var threadItems: ArrayList<ThreadListItem>? = null
    private var headerView: View? = null
    private var job: NewsContentFooterElement? = null
    var currentIndex: Int = 0
    private var counter: Int = 0
    private var lastTime: Long = 0
    lateinit var replyCountView: TextView
    lateinit var imageViewCollect: ImageView
    private var listView: RecyclerView? = null
    lateinit var layoutReplyBtn: View
    lateinit var imageViewShare: ImageView
    lateinit var layoutTopUserIcon: View
    private var leftButton: Button? = null
    private var centerButton: Button? = null
    private var rightButton: Button? = null
    lateinit var ttsButton: ImageView
    private var footerView: View? = null
    private var emptyView: View? = null
    private var textList: ArrayList<String> = ArrayList()
    private var itemClickListener: ItemClickListener? = null
    private var pendingText: String? = null
    private var startTime: Long? = null
    private var replyAlertResultListener: OnTimingSelectListener? = null
    private var lastPosition: Int = 0
    var clickListener: View.OnClickListener? = null
    private var headerHolder: ContentViewHolder? = null
    private var footerHolder: FooterHolder? = null
    var bannerNumber: Int = 0
    private var contentDetail: ContentDetail? = null
    private var commentRecycler: RecyclerView? = null
    private var coverImage: ImageView? = null
    private var headerTitleView: TextView? = null
    var mLoading: Boolean = false
    var countdownListener: TtsTimingDialog? = null
    var contentKey: String? = null
    var replyCount: Int = 0
    var imageViews: ArrayList<ImageView> = ArrayList()
    private var commentDecorator: IntHandler? = null
    var contentHandler: ContentHandler? = null
    private var replyId: String? = null
    var mActionBarSize: Int = 0
    private var mHeaderHeight: Int = 0
    private var countdownTotal: Long? = null
    private var replyAdapter: ReplyAdapter2? = null
    var lastViewedTime: Long? = 0L

    /**
     * The activity itself, so anonymous objects and lambdas can pass it without a qualified this.
     */
    private var activity: NewsDetailActivity = this

    private var layoutPanel: View? = null
    private var followButton: Button? = null
    private var giftButton: Button? = null
    private var commentTitleView: TextView? = null

    private var relatedAdapter: TreeAdapter? = null
    /**
     * Element adapter of the content list. loadHtmlContent creates it, so it stays null until a
     * detail has been bound.
     */
    private var adapter: ElementAdapter? = null
    /**
     * Empty header and footer rows made in bindView. loadHtmlContent hands them to RichText, and
     * ElementAdapter answers them with the activity's header and footer holders.
     */
    private var headerElement: NewsContentHeaderElement? = null
    private var footerElement: NewsContentFooterElement? = null

    // Data fields
    private var imageUrlList: ArrayList<String> = ArrayList()
    /**
     * Cleaned html of the article. The TTS toggle and openImageViewer read it, and openImageViewer
     * asserts it is non-null.
     */
    private var currentHtml: String? = ""
    private var cachedText: String? = null
    /**
     * Number of image URLs collected so far. hasMultipleImages is set once it reaches
     * AppUtils.pageSize.
     */
    private var mImageCount = 0
    /**
     * Read through getScrolling and passed to GlideUtils.loadNewsDetail.
     */
    private var hasMultipleImages = false

    // TTS state
    private var pageIndex2 = 0
    /**
     * Read by isLoaded, which onBindImage passes to GlideUtils.setLayoutSize.
     */
    private var hasLoadStarted = false
    /**
     * Sentence pieces of ttsContent, spoken one after another by playTtsPage.
     */
    private var ttsSegments: Array<String>? = null

    // TTS continue
    private var relatedItems: ArrayList<ThreadListItem>? = null
    /**
     * Paging cursor of the next-article list. It is "0" for the first page, then the dateline of
     * the last row received.
     */
    private var lastDateline: String? = null
    /**
     * Index in relatedItems of the next-article entry being read, -1 before the first.
     * requestTtsContinueList treats -1 as a fresh start and any other value as having reached the
     * end of the list.
     */
    private var position = 0
    /**
     * Counts each step playTtsContinue takes through relatedItems, skipped entries included.
     * resetTtsState sets it to -1.
     */
    private var ttsContinueIndexTotal = 0
    /**
     * Details of upcoming articles keyed by cid, filled as their replies arrive. playTtsContinue
     * speaks nothing for an entry whose detail is not here yet.
     */
    private var contentDetailCache = HashMap<String, ContentDetail>()

    // Audio players

    // Language
    private var isChineseSimplified = false
    private var language = 0

    // Image viewer

    private var checkedValue: String? = null
    /**
     * Timing-dialog callback made in initListeners. It starts or cancels the sleep timer for the
     * chosen row.
     */
    private var loadMoreHelper: OnTimingSelectListener? = null
    private var imageAdapterLoader: AudioClickListener? = null
    private var commentPage = 0
    private var lastVisibleItem = 0
    private var savedPosition = 0
    private var savedOffset = 0
    private var urlList: ArrayList<String>? = null
    /**
     * The article's cid. After parseIntentExtras it is never null, but it is "" when neither the
     * extra nor the link supplies one.
     */
    private var currentCid: String? = null
    private var contentAdapter: ElementAdapter? = null
    private var viewCreated: Boolean = false
    /**
     * When true, replies are built into tree nodes shown by relatedAdapter. When false they go,
     * with deleted ones removed, to the flat replyAdapter.
     */
    private var isPlainReplies: Boolean = false
    public lateinit var giftView: View
    private var commentCountView: TextView? = null
    private var layoutSimBBS3: View? = null
    private var similarAdapter: NewsAdapter? = null
    private var newsRecycler: RecyclerView? = null
    private var giftAdapter: GiftDetailAdapter? = null
    /**
     * Keyed by URL. onAudioClick compares each key with the URL that started playing.
     */
    private var audioPlayers: HashMap<String, AudioPlayerNews> = HashMap()
    private var showReplyTitle: Boolean = false
    /**
     * Tree nodes of the replies, shared by setupCommentList's TreeAdapter and the reply pages
     * added in update.
     */
    private val replyItems: ArrayList<TreeNode<*>> = ArrayList()

    private var keyListenerAdapter: KeyListenerAdapter?=null

    /**
     * Minutes of each timing row. imageUrls holds, at the same indexes, the text after the bar
     * that the timing dialog shows.
     */
    var countdownList: ArrayList<Int>?=null
    var imageUrls: ArrayList<String>?=null

    /**
     * Scroll offset accumulated from the dy of each onScrolled call, starting at 0 from the top.
     */
    private var currentPosition= 0

    private var viewHolder: LinkDialogListener?=null

    /**
     * Set in onCreate. setupFooterView formats the reply count with it.
     */
    lateinit var commentCountFormat: String

    /**
     * In onResume it holds the resume time in seconds. onPause turns it into the seconds spent on
     * the page.
     */
    private var viewTime = 0
    private var favorite = false
    /**
     * Value returned by createSendPost for the last reply sent from this page, 0 until one is
     * sent. The post-ok broadcast must match it.
     */
    private var lastRefreshTime = 0L
    private var contentView: View? = null
    /**
     * True while an iframe's full-screen view covers the window. The chrome client sets and clears
     * it, and isContentLoaded and isFullscreenShown read it.
     */
    private var fullscreenShown = false
    private val contentItems: ArrayList<TreeNode<*>> = ArrayList()
    private var detailCallback: DetailCallback? = null
    private var glideManager: GlideUtils.Listener? = null
    /**
     * Element index of the image opened in the viewer, or -1. onResume redraws that row once and
     * resets it.
     */
    private var notifyPosition = -1
    private var detailHelper: DetailHelper? = null

  private var adContainerView: View? = null

  public lateinit var avatarView: ImageView

  private var bottomView: View? = null

  private var followTV: Button? = null

  private var nextStart: String? = null

  /**
   * Views found by findCustomView, keyed by id, made on first use.
   */
  private var viewCache: HashMap<Int, View?>? = null

    override fun initView() {
        setContentView(R.layout.activity_news_detail)
    }

    private fun createTtsContent(title: String?, html: String?) {
        Log.i(logTag, "createTTSContent title:$title")
        // -1 makes the next playTtsPage start over from piece 0 of the new text.
        pageIndex2 = -1
        // Html.fromHtml drops the tags, keeping the readable text. A null html gives an empty
        // body, so only the title is spoken.
        var content = Html.fromHtml(html ?: "").toString()
        if (!TextUtils.isEmpty(title)) {
            content = "$title,$content"
        }
        ttsContent = content
        if (content != null) {
            // ttsSegments holds the sentence pieces that the TTS index walks through.
            ttsSegments = StringUtil.splitSentences(content)
        }
        // Any earlier ttsSegments is replaced, so speaking always follows the latest article
        // built.
        Log.i("TTSListener", "ttsInit length:" + content.length)
    }

    private fun bindNativeAd(nativeAd: NativeAd, adView: NativeAdView) {
        // The ad bound before is destroyed first, so only one native ad is held at a time.
        this.nativeAd?.destroy()
        this.nativeAd = nativeAd
        // Set the media view.
        adView.mediaView = nativeAdHolder?.mediaView
        // The media view stretches the ad's media to fill it, then shows its media content.
        nativeAdHolder?.mediaView?.setImageScaleType(ImageView.ScaleType.FIT_XY)
        nativeAdHolder?.mediaView?.setMediaContent(nativeAd.mediaContent)

        adView.setNativeAd(nativeAd)
    }

    override fun loadData() {
        // Looks up the toolbar views and wires their taps: TTS controls, author channel, report,
        // reply editor, follow, reply list, share and favorite star. Both list views get the
        // background of the current skin mode.
        textViewFollowTitle = findViewById<View>(R.id.textViewFollowTitle) as TextView
        replyCountView = findViewById<View>(R.id.textViewReplyCount) as TextView
        imageViewCollect = findViewById<View>(R.id.imageViewCollect) as ImageView
        layoutReplyBtn = findViewById<View>(R.id.layoutReplyBtn)
        imageViewShare = findViewById<View>(R.id.imageViewShare) as ImageView

        coverImage = findViewById<View>(R.id.imageFaceHeader) as ImageView
        headerTitleView = findViewById<View>(R.id.textViewHeaderTitle) as TextView
        imageViewHome = findViewById<View>(R.id.imageViewHome) as ImageView
        imageViewHome!!.setOnClickListener { v -> (v.context as Activity).finish() }
        ttsButton = findViewById<View>(R.id.ttsButton) as ImageView
        layoutTTS = findViewById<View>(R.id.layoutTTS)
            // Fixed size, a 20-view cache and no change animation keep a row redrawn by
            // notifyItemChanged after an image download from cross-fading.
            findViewById<RecyclerView>(R.id.contentRv).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.contentRv).setItemViewCacheSize(20)
            findViewById<RecyclerView>(R.id.contentRv).setDrawingCacheEnabled(true)
            findViewById<RecyclerView>(R.id.contentRv).setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
            (findViewById<RecyclerView>(R.id.contentRv).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        if(SessionManager.getInstance().isSkinMode)
            findViewById<RecyclerView>(R.id.contentRv)?.setBackgroundColor(Color.parseColor("#1d1d1f"))
        else
            findViewById<RecyclerView>(R.id.contentRv)?.setBackgroundColor(Color.parseColor("#ffffff"))
        // Devices below TtsManager.minSdk get no TTS button.
        if (Build.VERSION.SDK_INT < TtsManager.minSdk) {
            layoutTTS.setVisibility(View.GONE)
        }
        layoutTTS.setOnClickListener {onTtsToggleClicked()}
        // The animated top button opens the row with play, close and timing buttons and hides
        // itself; updateTtsButtonVisibility folds the row back when the list scrolls.
        findViewById<GifImage6Park>(R.id.ttsTopButton).setOnClickListener {
                findViewById<LinearLayout>(R.id.ttsTopPlaySubLayout)!!.setVisibility(View.VISIBLE)
                findViewById<GifImage6Park>(R.id.ttsTopButton)!!.setVisibility(View.GONE)

        }
        findViewById<ImageView>(R.id.ttsTopButtonPlay).setOnClickListener {onTtsToggleClicked()}
        findViewById<ImageView>(R.id.ttsTopButtonClose).setOnClickListener{resetTtsState()}
        findViewById<ImageView>(R.id.ttsTopButtonTiming).setOnClickListener {showTimingDialog()}
        // The home button is shown only when isStackDeep() is true.
        imageViewHome!!.setVisibility(if(isStackDeep()) View.VISIBLE else View.GONE)
        // The author icon opens the author's channel once the detail has loaded.
        layoutTopUserIcon = findViewById<View>(R.id.layoutTopUserIcon)
        layoutTopUserIcon.setOnClickListener {openChannel()}
        layoutReport = findViewById<View>(R.id.layoutMore)
        layoutReport.setOnClickListener {
            ShareUserAct.start(this, getNewsId(), "", getThreadListItem()?.title, "", getContentDetail()?.view)
        }
        layoutEditClick = findViewById<View>(R.id.layoutEditClick)
        layoutEditClick.setOnClickListener {
            // The editor opens only when logged in. An empty replyId makes the post a top-level
            // reply, not an answer to a reply.
            if(AppUtils.isLoggedInOrRedirect()){
                replyId = ""
                replyDialog = SendReplyDialog.create(activity, replyDialogListener, getNewsId(), replyId)
            }

        }
        textViewFollowTitle.setOnClickListener{toggleFollow()}
        layoutReplyBtn.setOnClickListener {
            ReplyListAct.start(activity, getNewsId(), "", 0, false)
        }
        imageViewShare.setOnClickListener {
            // The share dialog gets two extra actions: the first opens the language dialog, the
            // second saves and shares a screenshot of the article.
            ShareDialogs.createShareDialog(activity, getContentDetail()?.shareInfo, getNewsId(), isOriginalView(getContentDetail()?.view), View.OnClickListener {
                // Language names come from R.array.lau_array. The dialog is given the current
                // language and reports the choice to languageSelectListener.
                val strarr = activity.resources.getStringArray(R.array.lau_array)
                val langslist = ArrayList<String>()
                if (strarr != null && strarr.isNotEmpty()){
                    for (item in strarr)
                        langslist.add(item);
                }

                LanguageSetDialog.createAndShow(activity, getLanguage(), langslist, languageSelectListener);

            }, View.OnClickListener {
                    // The screenshot needs WRITE_EXTERNAL_STORAGE. Without it the permission is
                    // requested, and the user must tap again once it is granted.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        MainActivity.requestStoragePermission(activity, true)

                    } else {

                        Toasts.showShortRes(activity, R.string.screenshot_create)
                        val dname = "screenshoot.png"
                        // A worker thread waits 100 ms, then posts the capture back to the UI
                        // thread, where the list views may be read.
                        val generaterunnable = Runnable {
                                Thread.sleep(100L);
                                if(activity!=null){
                                    activity.runOnUiThread{
                                        try {
                                            // saveScreenshot writes dname under the image path and
                                            // returns its path. An empty path skips the share
                                            // dialog.
                                            val currentpath = ScreenshotUtils.saveScreenshot(findViewById<RecyclerView>(R.id.contentRv), dname, getFooterHolder(), getContentDetail()?.showType)
                                            if (!TextUtils.isEmpty(currentpath)) {
                                                ShareDialogs.createScreenShareDialog(activity, getContentDetail()?.shareInfo, currentpath) { v ->
                                                    val laudate = Date()
                                                    DateFormat.format("MM/dd/hh:mm:ss", laudate);
                                                    val launame = laudate.getTime().toString() + ".png"
                                                    val path = AppUtils.imageSavePath
                                                    val fullpath = path + launame
                                                    // The file is renamed to the current time in
                                                    // milliseconds plus .png, so successive saves do not
                                                    // overwrite each other, and then added to the
                                                    // MediaStore gallery.
                                                    File(path, dname).renameTo(File(path, launame))

                                                    var sucess = false
                                                    try {
                                                        MediaStore.Images.Media.insertImage(activity.getContentResolver(), fullpath, launame, null)
                                                        sucess = true
                                                    } catch (e: FileNotFoundException) {
                                                        e.printStackTrace();
                                                    } catch (e: Exception) {
                                                        e.printStackTrace();
                                                    }


                                                    // A failed gallery insert shows save_fail; otherwise
                                                    // the toast names the full path.
                                                    if (sucess) {
                                                        val show_string = activity.getResources()
                                                            .getString(R.string.save_to);
                                                        Toasts.showShortText(activity, show_string + fullpath);
                                                    } else {
                                                        Toasts.showShortRes(activity, R.string.save_fail);
                                                    }


                                                }

                                            }
                                            // The list is redrawn after the capture.
                                            findViewById<RecyclerView>(R.id.contentRv).adapter?.notifyDataSetChanged()
                                        }catch(e:Exception){
                                            e.printStackTrace()
                                        }catch(e2:OutOfMemoryError){
                                            Log.e(logTag, "screenshot out of memory", e2)
                                            Toasts.showShortRes(activity, R.string.save_fail)
                                        }
                                    }
                                }
                        }
                        Thread(generaterunnable).start()
                    }

                })

        }
        // Toggle the collected state of the current thread
        imageViewCollect.setOnClickListener {
            // type 1 marks the item as a saved favorite. Tapping a saved one removes it and sets
            // type 2; tapping any other saves it as type 1 and fills the star.
            if (getThreadListItem()!!.type == 1) {
                getThreadListItem()!!.is_collect = 0
                getThreadListItem()!!.type = 2
                imageViewCollect.setImageResource(R.mipmap.icon_sc)
                // The delete is keyed by the item's current id. On the collect path below, the id
                // is set to null before saveCachedThread.
                DbHelper.deleteThreadListItem(getThreadListItem()!!.id)
                // The star and toast change at once, without waiting on the database.
                Toasts.showShortRes(activity, R.string.collect_cancel)
            } else {
                getThreadListItem()!!.is_collect = 1
                imageViewCollect.setImageResource(R.mipmap.icon_sc_down)
                getThreadListItem()!!.id = null
                getThreadListItem()!!.type = 1
                DbHelper.saveCachedThread(getThreadListItem(), "")
                Toasts.showShortRes(activity, R.string.collected)
            }
        }
        // Pull-down refresh and load-more start off. For show types two and three,
        // bindContentDetail turns on the footer load-more.
        findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).setEnablePullTorefresh(false)

        findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).setEnablePullLoadMoreDataStatus(false)
        if(SessionManager.getInstance().isSkinMode)
            findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view)?.setBackgroundColor(Color.parseColor("#1d1d1f"))
        else
            findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view)?.setBackgroundColor(Color.parseColor("#ffffff"))
    }

    fun setupCommentList() {
        // Shows replies as a tree: relatedAdapter wraps replyItems with one DirAdapter, and a
        // tapped node opens the thread of its reply. The view steps need commentRecycler from
        // initReplyView; with none, only the adapter is built.
        val padding = 10
        if (this.commentRecycler != null) {
            this.commentRecycler!!.setPadding(0, padding, 0, 0)
        }
        if (SessionManager.getInstance().isSkinMode()) {
            if (this.commentRecycler != null) {
                this.commentRecycler!!.setBackgroundColor(Color.parseColor("#1d1d1f"))
            }
        } else if (this.commentRecycler != null) {
            this.commentRecycler!!.setBackgroundColor(Color.parseColor("#ffffff"))
        }
        if (this.commentRecycler != null) {
            this.commentRecycler!!.setLayoutManager(LinearLayoutManager(this))
        }
        this.relatedAdapter = TreeAdapter(this.replyItems, listOf(
            DirAdapter(this.currentCid, AppUtils.isBbsIdValid(this.threadItem?.bbsid), false, this.commentDecorator)))
        this.relatedAdapter!!.setOnTreeNodeListener(object : TreeAdapter.TreeClickListener {
            override fun onClick(node: TreeNode<*>, holder: RecyclerView.ViewHolder): Boolean {
                // Each node's content is taken to be a TreeDir; a node of another type throws
                // ClassCastException here.
                val dir = node.getContent() as TreeDir
                val item: ReplyItem? = dir.reply
                if (item != null) {
                    ReplyListAct.start(activity, currentCid, item.rid, 1, item.sizeInt > 0)
                } else {
                    Log.e(logTag, "ERR onClick item == null")
                }
                return false
            }
        })
        if (this.commentRecycler != null) {
            this.commentRecycler!!.setVisibility(View.VISIBLE)
        }
        if (this.commentRecycler != null) {
            this.commentRecycler!!.setAdapter(this.relatedAdapter)
        }
    }

    fun bindView() {
        // Fills the page from contentDetail: avatar, source title, html list and favorite star,
        // then stores the thread through DbHelper. Without a detail nothing changes.
        if (this.contentDetail == null) {
            return
        }
        this.headerElement = NewsContentHeaderElement("")
        this.footerElement = NewsContentFooterElement("")
        fillThreadInfo()
        val view = this.contentDetail!!.view
        if (view != null) {
            // The author's sex picks the TTS rate and pitch profile that playTtsPage loads.
            this.autoPlay = "female" == view.user_sex
            app.util.GlideUtils.loadAvatar(this, this.imageOptions, view.authorid, coverImage)
            if (headerTitleView != null) {
                headerTitleView!!.setText(decodeText(view.src))
            }
            loadHtmlContent(view.content, view.title)
            // The star is filled when the cid is already among the cached favorites.
            if (DbHelper.hasCachedThread(this.currentCid)) {
                imageViewCollect.setImageResource(R.mipmap.icon_sc_down)
            } else {
                imageViewCollect.setImageResource(R.mipmap.icon_sc)
            }
            // The list item keeps its own bbsid when it has one; otherwise the detail's board is
            // taken.
            if (threadItem?.bbsid == null || "" == threadItem?.bbsid) {
                threadItem!!.bbsid = view.bbsid
            }
            threadItem!!.src = view.src
            threadItem!!.sitename = view.sitename
            // The thread is passed to GygListFragment.addFromThread unless its board is disabled.
            if (!AppUtils.isDisabled(view.bbsid)) {
                GygListFragment.addFromThread(threadItem)
            }
            // The item is saved without its id, which is restored afterwards
            val id = threadItem!!.id
            threadItem!!.id = null
            DbHelper.saveFavoriteThread(threadItem, "")
            threadItem!!.id = id
            // A thread among the favorites is the favorite row from here on (type 1 and its id), so
            // the star's next tap takes it out, as the filled star shows.
            if (DbHelper.hasCachedThread(this.currentCid)) DbHelper.saveCachedThread(threadItem, "")
        }
        // Any sleep timer still running is cancelled once the page is bound.
        cancelAutoPlayTimer()
    }

    fun refreshTitleViews() {
        // Decodes the title and source again into the script now chosen, after a language change.
        // Views that do not exist yet are skipped.
        if (this.contentDetail == null) {
            return
        }
        if (!(this.headerHolder == null || this.headerHolder!!.titleView == null)) {
            this.headerHolder!!.titleView!!.setText(decodeText(this.contentDetail!!.view?.title))
        }
        if (!(this.headerHolder == null || this.headerHolder!!.sourceView == null)) {
            this.headerHolder!!.sourceView!!.setText(decodeText(this.contentDetail!!.view?.src))
        }
        if (headerTitleView != null) {
            headerTitleView!!.setText(decodeText(this.contentDetail!!.view?.src))
        }
    }

    fun bindVoteView() {
        // Builds the vote block from voteResult. A closed vote (is_over 1) lists each option with
        // its count; an open one lists checkable rows, checks row 0 and shows the vote button.
        // Rows go into footerHolder's layout, so the footer must exist first.
        if (this.voteResult == null) return
        val resString = resources.getString(R.string.ticket)
        if (TextUtils.isEmpty(voteResult?.title) || voteResult?.list == null) {
            return
        }
        if (this.footerHolder != null && this.footerHolder!!.voteLayout != null) {
            this.footerHolder!!.voteLayout!!.setVisibility(View.VISIBLE)
        }
        if (this.footerHolder != null && this.footerHolder!!.voteTitle != null) {
            footerHolder!!.voteTitle!!.setText(voteResult?.title)
        }
        // is_over is parsed leniently: a missing or non-numeric value reads as 0, an open vote.
        val isOver = AppUtils.parseIntOrZero(voteResult?.is_over) == 1
        if (isOver) {
            footerHolder?.voteButton?.setVisibility(View.GONE)
        } else {
            footerHolder?.voteButton?.setVisibility(View.VISIBLE)
            footerHolder?.voteButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // getScrollEnabled serves as the already-voted flag here. The first tap
                    // submits checkedValue and sets it; later taps only show already_vote.
                    if (!getScrollEnabled()) {
                        MyApp.getInstance().api.submitVote(currentCid, voteResult?.v_id, checkedValue, null)
                        Toasts.showShortRes(activity, R.string.vote_ok)
                        setScrollEnabled(true)
                    } else {
                        Toasts.showShortRes(activity, R.string.already_vote)
                    }
                }
            })
        }
        if (voteResult?.list != null) {
            val size = voteResult?.list!!.size
            for (index in 0 until size) {
                val item = voteResult?.list!![index]
                if (item != null) {
                    val inflate = layoutInflater.inflate(R.layout.vote_item, null)
                    val textViewIndex = inflate.findViewById<TextView>(R.id.textViewIndex)
                    val imageViewCheck = inflate.findViewById<ImageView>(R.id.imageViewCheck)
                    val textViewVoteNumber = inflate.findViewById<TextView>(R.id.textViewVoteNumber)
                    val textViewContent = inflate.findViewById<TextView>(R.id.textViewContent)
                    textViewIndex.setText(item.index)
                    textViewContent.setText(item.label)
                    if (isOver) {
                        textViewVoteNumber.setText("${item.result} $resString")
                        imageViewCheck.setVisibility(View.GONE)
                    } else {
                        // The row's index is its tag, so the click handler knows which option it
                        // is.
                        inflate.setTag(index)
                        textViewVoteNumber.setVisibility(View.GONE)
                        // Check images are added in list order, so for open votes the row tag
                        // indexes imageViews.
                        imageViews.add(imageViewCheck)
                        inflate.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val tag = v.getTag() as Int
                                // Tapping the row already checked does nothing.
                                if (tag == checkedIndex) return
                                if (checkedIndex >= 0 && checkedIndex < imageViews.size) {
                                    // The old check is cleared first; selectVoteOption then checks
                                    // the new row and records its value.
                                    imageViews.get(checkedIndex).setImageResource(R.mipmap.icon_tp_01)
                                }
                                if (tag >= 0 && tag < imageViews.size) {
                                    if (tag < voteResult?.list!!.size) {
                                        val voteItem = voteResult?.list!!.get(tag)
                                        selectVoteOption(tag, voteItem.`val`, imageViews.get(tag))
                                    }
                                }
                            }
                        })
                    }
                    // Row 0 starts checked, so a vote sent without choosing uses the first
                    // option's value.
                    if (index == 0) {
                        selectVoteOption(0, item.`val`, imageViewCheck)
                    }
                    footerHolder?.voteOptionsLayout?.addView(inflate)
                }
            }
        }
    }

    fun registerRefreshReceiverForComments() {
        // Listens for MService's post-ok and post-fail broadcasts. Both hide the spinner; post-ok
        // also dismisses the reply dialog.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.action != null) {
                    val action = intent.action
                    if (action == MService.getPostOkAction()) {
                        LoadingUtils.hideLoading()
                        if (this@NewsDetailActivity.replyDialog != null) {
                            this@NewsDetailActivity.replyDialog!!.dismiss()
                        }
                        val stringExtra = intent.getStringExtra(AppUtils.intentStringKey)

                        // The reply list opens only for this page's own post: the broadcast's
                        // string extra must parse to the non-zero lastRefreshTime set when it was
                        // sent.
                        if (activity != null && !activity!!.isFinishing() && lastRefreshTime != 0L && lastRefreshTime == AppUtils.parseLongOrZero(stringExtra)) {
                            this@NewsDetailActivity.openReplyList()
                        }
                    } else if (action == MService.getPostFailAction()) {
                        LoadingUtils.hideLoading()
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(MService.getPostOkAction())
        intentFilter.addAction(MService.getPostFailAction())
        registerReceiver(this.receiver, intentFilter)
    }

    fun requestDetail() {
        // Asks for the reply list with replyId ("" when unset) in the slot refreshContent fills
        // with nextStart. The result reaches update as a ReplyListResult.
        if (replyId == null) {
            replyId = ""
        }
        MyApp.getInstance().api.getReplyList(currentCid, "", replyId, this)
    }

    fun updateHeaderAlpha(visible: Boolean, scrollY: Int) {
        // Shows or hides the cover, source title and follow text together. Between mActionBarSize
        // and mHeaderHeight they fade in by 1/100 per pixel: with mActionBarSize 100,
        // mHeaderHeight 300 and scrollY 150, alpha is 0.5.
        if (this.coverImage != null) {
            this.coverImage!!.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
        }
        if (this.headerTitleView != null) {
            this.headerTitleView!!.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
        }
        this.textViewFollowTitle.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
        if (scrollY > mActionBarSize && scrollY <= mHeaderHeight) {
            if (coverImage != null) {
                coverImage!!.setAlpha(Math.abs(scrollY - mActionBarSize) / 100.0f)
            }
            if (headerTitleView != null) {
                headerTitleView!!.setAlpha(Math.abs(scrollY - mActionBarSize) / 100.0f)
            }
            this.textViewFollowTitle.setAlpha(Math.abs(scrollY - mActionBarSize) / 100.0f)
        } else if (scrollY > mHeaderHeight) {
            val imageView = this.coverImage
            // Past mHeaderHeight, alpha is pinned to 1, and the views are only touched again when
            // the cover has not reached 1 yet.
            if (imageView == null || imageView.getAlpha() != 1.0f) {
                if (this.coverImage != null) {
                    this.coverImage!!.setAlpha(1.0f)
                }
                if (headerTitleView != null) {
                    headerTitleView!!.setAlpha(1.0f)
                }
                this.textViewFollowTitle.setAlpha(1.0f)
            }
        }
    }

    fun openReplyList() {
        // Opens the full reply list from the top, with no reply chosen.
        ReplyListAct.start(activity, this.currentCid, "", 0, false)
    }

    fun startCountDownTimer() {
        val list = countdownList
        if (list != null) {
            // Index 0 never starts a timer, and neither does an index past the end of countdownList.
            if (imageIndex > 0 && imageIndex < list.size) {
                // Timing entries are minutes; one extra second is added
                countdownTotal = list[imageIndex].toLong() * 60 * 1000L + 1000L
                // Any earlier timer is cancelled before the new one is kept, so only one runs. For
                // example, a row of 30 gives 30 × 60000 + 1000 = 1801000 ms.
                cancelAutoPlayTimer()
                // Ticks every second. onTick hands the time left to the timing dialog, and
                // onFinish stops speech and returns the choice to row 0.
                val timer = object : CountDownTimer(countdownTotal!!, 1000L) {
                    override fun onFinish() {
                        Log.i(logTag, "countDownTimer onFinish sysTime:" + System.currentTimeMillis())
                        imageIndex = 0
                        stopAudioPlayback()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        lastViewedTime = millisUntilFinished
                        countdownListener?.selectTiming(millisUntilFinished)
                        Log.i(logTag, "countDownTimer onTick millisUntilFinished:" + millisUntilFinished + "sysTime:"
                                + System.currentTimeMillis())
                    }
                }
                countDownTimer = timer
                timer.start()
            }
        }
    }

    fun openChannel() {
        // Opens the author's channel; before the detail has loaded nothing happens.
        contentDetail?.view?.let { view ->
            ChannelAct.launch(view.authorid, activity)
        }
    }

    /*
     * 請求下一批文章的文字,語音用
     */
    fun requestTtsContinueList() {
        // Board "64" takes its next articles from the board home and its cache; any other board
        // takes them from the news home list.
        val bbsId = threadItem?.bbsid
        Log.i(logTag, "getTTSContinueList bbsId:$bbsId mTTSContinueIndex:$position")
        if ("64" == bbsId) {
            // position -1 marks a fresh start. Cached threads are used when there are any and
            // their details fetched at once; otherwise the first page ("0") is requested.
            if (position == -1) {
                lastDateline = "0"
                relatedItems = MyApp.getInstance().threadCache

                if (relatedItems != null && relatedItems!!.isNotEmpty()) {
                    fetchTtsContinueDetails(relatedItems, relatedItems!!.size)
                } else {
                    MyApp.getInstance().api.getBbsHome(lastDateline, "0", this)
                }
            } else {
                // Any other position means the list has run out. Position, cache and list are
                // reset, and the page after lastDateline is requested; its reply reaches
                // takeTtsContinueList through update.
                this.position = -1
                contentDetailCache.clear()
                relatedItems?.clear()
                MyApp.getInstance().api.getBbsHome(lastDateline, "0", this)
            }
        } else {
            if (this.position == -1) {
                lastDateline = "0"
                relatedItems = MyApp.getInstance().homeThreads
                if (relatedItems != null && relatedItems!!.isNotEmpty()) {
                    fetchTtsContinueDetails(relatedItems, relatedItems!!.size)
                } else {
                    MyApp.getInstance().api.getNewsList(lastDateline, "0", this)
                }
            } else {
                this.position = -1
                contentDetailCache.clear()
                relatedItems?.clear()
                MyApp.getInstance().api.getNewsList(lastDateline, "0", this)
            }
        }
    }

    fun cancelAutoPlayTimer() {
        // Stops the sleep timer, if one is running, without clearing the chosen row.
        countDownTimer?.cancel()
    }

    /**
     * 根據itemList抓【接續播放】的內容
     */
    fun fetchTtsContinueDetails(itemList: ArrayList<ThreadListItem>?, actualLength: Int) {
        // Sends one detail request per item among the first actualLength entries. Replies come
        // back in any order, and failed ones are dropped; items without a cid are skipped.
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
                            val baseObserver = observable as BaseObserver<*>
                            if (baseObserver.state == 1) {
                                val result = baseObserver.result
                                if (result is ContentDetail) {
                                    val resultDetail = result
                                    // The cid comes from the request params, not the result, so
                                    // each detail is filed under the cid it was asked for.
                                    val cid = baseObserver.params["cid"] as String?
                                    Log.i(logTag, "cid:$cid detail:$resultDetail")
                                    if (!TextUtils.isEmpty(cid)) {
                                        contentDetailCache[cid!!] = resultDetail
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    /** A board home or news list page for the read-out: its rows become the next articles, whose texts are fetched. */
    private fun takeTtsContinueList(status: String?, threadlist: ArrayList<ThreadListItem>?) {
        // Only a success status takes the page. An empty page leaves the list and cursor as they
        // were.
        if (AppUtils.statusSuccess == status || AppUtils.statusSuccessMore == status) {
            if (threadlist != null) {
                val length: Int = threadlist.size
                Log.i(logTag, "TTS continue list newLen:" + length)
                if (length > 0) {
                    // The last row's dateline becomes the cursor for the page after this one.
                    lastDateline = threadlist.get(length - 1).dateline
                    relatedItems = threadlist
                    this.fetchTtsContinueDetails(relatedItems, length)
                }
            }
        }
    }

    fun playTtsContinue() {
        // Runs when the current article's pieces are used up. It steps position to the next entry,
        // speaks that entry from its cached detail, and at the last entry asks for more.
        Log.i(logTag, "ttsContinuePlay ++ mTTSContinueList:$relatedItems mTTSContinueIndexTotal:$ttsContinueIndexTotal")

        relatedItems?.let { list ->
            val size = list.size
            Log.i(logTag, "ttsContinuePlay size:$size mTTSContinueIndex:$position")
            // It moves on only while a later entry exists. With size 5, position 3 becomes 4; at 4
            // nothing more happens here.
            if (size - 1 > position) {
                position++
                ttsContinueIndexTotal++
                var item: ThreadListItem? = list[position]
                // The first item may be the article already being read (currentCid), so it is skipped to
                // avoid speaking it twice.
                if (position == 0) {
                    // currentCid.equals on a null cid gives false rather than throwing, since it
                    // is Kotlin's nullable equals.
                    if (item != null && currentCid.equals(item.cid)) {
                        Log.i(logTag, "mTTSContinueIndex == 0 size:$size mCid$currentCid == item.cid:${item.cid}")
                        position++
                        ttsContinueIndexTotal++
                        item = list.getOrNull(position)
                    }
                }
                // The spoken piece index restarts at 0 for the new article, because
                // createTtsContent sets it to -1.
                if (item != null && !TextUtils.isEmpty(item.cid)) {
                    val detail = contentDetailCache[item.cid]
                    detail?.let {
                        it.view?.let { view ->
                            createTtsContent(view.title, view.content)
                            playTtsPage()
                        }
                    }
                }
                // Reaching the last entry requests the next list now, so its details can arrive
                // while that entry is being read.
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
        // One-shot guard: TtsManager init runs at most once per activity instance.
        if (hasLoadStarted) {
            // Later loads return here, so TtsManager is not set up again.
            return
        }
        hasLoadStarted = true
        TtsManager.getOrCreate()?.init(false)
    }

    fun toggleLanguage() {
        // Writes the script decodeText reads, then redraws the content list, titles and both reply
        // adapters. 0 picks simplified ("CN"), 1 and 2 traditional ("TW"); other values do
        // nothing.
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
        // Does nothing until TtsManager has been initialised; markLoadStarted performs that init.
        val ttsMgr = TtsManager.getInstance() ?: return
        // Acts as a play/stop switch. While speaking, it stops. Otherwise it rebuilds the text
        // from the loaded article, starts at piece 0, and asks in parallel for the next-article
        // list.
        when {
            ttsMgr.isSpeaking() -> stopTtsPlayback()
            else -> {
                createTtsContent(currentSource, currentHtml)
                requestTtsContinueList()
                playTtsPage()
                showTtsPlayingState()
            }
        }
    }

    fun loadHtmlContent(html: String?, tag: String?) {
        // Cleans the html, collects its image URLs, and builds the content list through RichText
        // with a new ElementAdapter and the header and footer rows. A null html leaves the list as
        // it was.
        var html = html
        html ?: return
        html = cleanHtml(html)
        this.currentHtml = html
        // The instance extractImageUrls appends each src to imageUrlList and queues it for Glide;
        // the companion version's result is not used here.
        extractImageUrls(currentHtml!!)

        if (imageUrlList != null) {
            mImageCount = imageUrlList.size
            // Each call adds another scroll listener to contentRv. Dragging sets mLoading, and
            // coming to rest clears it and redraws the visible range.
            findViewById<RecyclerView>(R.id.contentRv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            Log.i("News1", "SCROLL_STATE_IDLE")
                            setLoading(false)
                            visibleRefreshListener.onClick(null)
                        }

                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            Log.i("News1", "SCROLL_STATE_DRAGGING")
                            setLoading(true)
                        }

                        RecyclerView.SCROLL_STATE_SETTLING -> Log.i("News1", "SCROLL_STATE_SETTLING")
                    }
                }
            })
            // For example, with pageSize 20, an article of 20 or more images sets
            // hasMultipleImages.
            if (mImageCount >= AppUtils.pageSize) {
                this.hasMultipleImages = true
            }
        }
        Log.i(logTag, "mImageCount:" + this.mImageCount)

        currentSource = tag
        // TtsManager is set up on the first load only.
        markLoadStarted(currentHtml, tag)

        val parser = JsoupDocumentProvider(currentHtml!!)

        // Only image taps open the viewer; other element taps are ignored.
        val elementAdapter = ElementAdapter(this) { element: ContentElement, index: Int, _: View ->
            if (element is ImageElement) {
                openImageViewer(index, element)
            }
        }
        adapter = elementAdapter

        // Any language other than 0 starts the adapter with simplified script off.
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
        // Speaks piece pageIndex2 with a fresh progress listener, whose onDone raises the index
        // and calls here again. With 3 pieces, index 3 returns false, and the caller moves to the
        // next article.
        if (pageIndex2 < 0) {
            pageIndex2 = 0
        }
        val segments = ttsSegments
        if (segments != null && pageIndex2 < segments.size) {
            // Rate and pitch are loaded once per article, at its first piece.
            if (pageIndex2 == 0) {
                TtsManager.getInstance()?.loadRateAndPitch(autoPlay)
            }
            TtsManager.getInstance()?.speak(ttsSegments!![pageIndex2], TtsProgressListener())
            return true
        }
        return false
    }

    fun toggleFollow() {
        // Flips the follow state of the author. Both labels, the detail's isFollow and the local
        // follow table are updated first, then the server is told "add" or "del". Without a loaded
        // detail or view nothing happens.
        contentDetail?.let { detail ->
            val view = detail.view ?: return
            var authorId = threadItem!!.authorid

            val followAction: String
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
                // The list item's author is used when it has one; otherwise the detail's authorid
                // and the item's src stand in for id and name.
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

    fun openImageViewer(index: Int, element: ImageElement?) {
        // A null element opens nothing.
        if (element == null) {
            return
        }
        // The URL list is rebuilt from the html when empty; nothing opens if the article has no
        // images.
        if (imageUrlList == null || imageUrlList.isEmpty()) {
            extractImageUrls(currentHtml!!)
        }
        if (imageUrlList.size > 0) {
            // The tapped element index is kept in notifyPosition before the viewer opens.
            notifyPosition = index
            // The viewer starts at the tapped image within the full list of the article's images.
            SeeBigPicActivity.startWithList(activity, element.imageUrl, imageUrlList)
            Log.d(logTag, "openImage: url:${element.imageUrl} list:${imageUrlList.toString()}")
        }
    }

    fun resetTtsState() {
        // Close button. It stops speech, shows the paused state and cancels the timer. position -1
        // makes the next requestTtsContinueList take the fresh-start path, with the cursor back at
        // "0".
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

        // Maps the stored font size to the header title and comment title sizes: 13 gives 18 and
        // 15, 15 gives 21 and 18, 19 gives 24 and 21. Other values keep the layout's sizes.
        val fontSize = SessionManager.getInstance().fontSize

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
        // Requests one native ad for adUnitId with its video starting muted. The ad is bound to
        // the footer's ad view when it arrives; onAdLoaded shows the footer's ad image view, and
        // failures are only logged.
        val builder = AdLoader.Builder(this, adUnitId)
        builder.forNativeAd { unifiedNativeAd ->
            val adView = getFooterHolder()?.adView
            // Throws if the footer holder or its ad view is missing when the ad arrives.
            bindNativeAd(unifiedNativeAd, adView!!)
        }
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        builder.withNativeAdOptions(adOptions)
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                Log.e(logTag, "Failed to load native ad: $error")
                AppUtils.debugLog(logTag, "Failed to load native ad: $error")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                getFooterHolder()?.adImageView?.visibility = View.VISIBLE
            }
        }).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun stopTtsPlayback() {
        // Stops speech and puts the buttons back in the idle look, keeping pageIndex2 and the
        // next-article state.
        stopAudioPlayback()
        resetTtsButton()
    }

    /**
     * Appends without clearing, so each call adds every match of the html again. Every URL also
     * goes to GlideUtils.pendingUrls, whose head onBindImage loads while auto-play is on.
     */
    fun extractImageUrls(html: String) {
        val matcher: Matcher = Pattern.compile(PATTERN_IMAGES).matcher(html)
        while (matcher.find()) {
            if (matcher.groupCount() >= 1) {
                val url = matcher.group(1)
                imageUrlList.add(url)
                GlideUtils.pendingUrls.offer(url)
            }
        }
    }


    fun setupFooterView() {
        // Builds the footer row from contentDetail. FooterHolder is made before the null check, so
        // a footer holder exists even without a detail. Then come the warning, board and brief
        // buttons, likes, replies, similar articles, up to four boards, ad and gift grid, and
        // finally the lucky and vote requests.
        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(R.layout.activity_news_detail_content_footer, null)
        this.footerHolder = FooterHolder(contentView)
        if (contentDetail == null) {
            return
        }

        setupHeaderAndFooter()
        val detailView = contentDetail!!.view

        // Three coloured parts in one TextView: the middle part in blue, the others grey.
        footerHolder?.warningView?.text = Html.fromHtml(
            "<font color=\"#cacbcc\">${resources.getString(R.string.detail_wran1)}</font>" +
                    "<font color=\"#406599\">${resources.getString(R.string.contact)}</font>" +
                    "<font color=\"#cacbcc\">${resources.getString(R.string.us)}</font>"
        )

        // 1. 处理栏目区按钮
        val linkInfo = contentDetail!!.linkInfo
        // Without link info, both the board and brief buttons are hidden.
        if (linkInfo == null) {
            footerHolder?.bbsButton?.visibility = View.GONE
            footerHolder?.briefButton?.visibility = View.GONE
        } else {
            // Boards that AppUtils.isTypeFortyNine accepts keep their board button hidden; the
            // brief button still shows.
            if (AppUtils.isTypeFortyNine(contentDetail?.bbsid)) {
                footerHolder?.bbsButton?.visibility = View.GONE
            } else {
                footerHolder?.bbsButton?.visibility = View.VISIBLE
                footerHolder?.bbsButton?.text = linkInfo.bbsname
            }
            footerHolder?.briefButton?.visibility = View.VISIBLE
        }

        // Owner beats manager for the brief button's label, matching the order its click handler
        // checks.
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
        var likeListener: View.OnClickListener? = null
        if (detailView != null) {
            // Counts a like once per article. When no LikeDB row exists, one is stored and the
            // shown count raised by one; a later tap finds the row and does nothing.
            likeListener = View.OnClickListener {
                val likeDB = DbHelper.findLikeDB(getNewsId())
                if (likeDB == null) {
                    val like = AppUtils.parseIntOrZero(detailView.likes)
                    val thankDB = LikeDB()
                    thankDB.cid = getNewsId()
                    DbHelper.upsertLike(thankDB)
                    detailView.likes = (like + 1).toString()
                    getFooterHolder()?.likeCountView?.text = detailView.likes
                }
            }

            footerHolder?.likeCountView?.text = detailView.likes + ""

            isPlainReplies = AppUtils.isTypeThree(contentDetail?.showType)
            // The replies count as parsed by getRepliesInt decides between the reply list and the
            // empty state.
            if (detailView.getRepliesInt() > 0) {

                if (!isPlainReplies) {
                    // For the flat list, deleted replies are removed before they are shown.
                    val replyList = ReplyListAct.removeDeleted(detailView.replyAry)
                    detailView.replyAry = replyList
                }

                replyCountView.visibility = View.VISIBLE
                replyCountView.text = detailView.replies

                // commentCountFormat is set in onCreate, so this relies on onCreate having
                // finished first.
                commentCountView?.text = String.format(commentCountFormat, detailView.replies + "")

                // 底部评论显示
                replyAdapter = ReplyAdapter2(this, currentCid, AppUtils.isDisabled(threadItem?.bbsid), activity)
                // A reply adapter is built even for the tree view, and the click listener is set
                // on it in both cases.
                replyAdapter!!.setTitleVisible(showReplyTitle)
                replyAdapter!!.setItems(detailView.replyAry)
                replyAdapter!!.replyListener = replyClickListener

                // Vertical scrolling is off, so the reply list does not scroll by itself inside
                // the outer content list.
                val replyLayout = object : LinearLayoutManager(this) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                replyLayout.orientation = LinearLayoutManager.VERTICAL
                commentRecycler?.layoutManager = replyLayout
                // The tree view rebuilds replyItems from the first page; later pages are added to
                // it in update.
                if (isPlainReplies) {
                    replyItems.clear()
                    ReplyListAct.buildTree(replyItems, detailView.replyAry)
                    setupCommentList()
                } else {
                    commentRecycler?.adapter = replyAdapter
                }

                replyAdapter!!.setOnItemClickListener(replyItemClickListener)

                commentRecycler?.visibility = View.VISIBLE
            } else {
                replyCountView.visibility = View.GONE

                commentRecycler?.visibility = View.GONE
                // With no replies, the all-replies row is shown, and its tap opens the reply list.
                loadingView?.visibility = View.VISIBLE
                commentCountView?.setText(R.string.comments_empty)
                commentCountView?.setCompoundDrawables(null, null, null, null)
            }

            val similarly = detailView.similarly
            if (similarly != null && !similarly.isEmpty()) {
                similarAdapter = NewsAdapter(this, null)
                similarAdapter!!.setItemClickListener(newsItemClickListener)
                // 相似列表去掉视频标记，多图按单图显示
                if (similarly.size > 0) {
                    for (thread in similarly) {
                        // Video rows lose their video mark and skip the picture step. Rows with at
                        // least one picture are marked as having exactly one.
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
            // The boards container shows only when there are similar boards.
            if (simList != null && simList.size > 0) {
                contentView?.visibility = View.VISIBLE

                var listSize = simList.size
                // At most four board slots exist; 6 boards give 4.
                if (listSize > 4) {
                    listSize = 4
                }

                val simLayoutArray = arrayListOf(
                    layoutSimBBS0, layoutSimBBS1,
                    layoutSimBBS2, layoutSimBBS3)

                val simButtons = arrayListOf(
                    actionButton,
                    actionButton2,
                    bbsButton3,
                    bbsButton4)

                // Slot i gets board i. A null board leaves its slot hidden, and slots past
                // listSize are not touched.
                for (i in 0 until listSize) {
                    val bean = simList.get(i)
                    if (bean != null) {
                        val button: Button? = simButtons.get(i)
                        button?.setText(bean.bbsname)

                        val layout: View? = simLayoutArray.get(i)
                        layout?.visibility = View.VISIBLE
                        // The layout's tag carries the board for its click listener.
                        layout?.tag = bean
                        layout?.setOnClickListener(BbsClickListener())
                    }
                }
            }
        }

        // 控制广告
        if (AppUtils.parseIntOrZero(contentDetail?.showAd) == 1) {
            // The ad block and request run only when showAd parses to 1.
            footerHolder?.adContainer?.visibility = View.VISIBLE
            loadNativeAd()
        }

        // 设置事件监听器
        footerHolder?.warningView?.setOnClickListener {
            // The warning line's tap opens the contact screen for this article.
            ContactAct.start(getActivity(), getNewsId(), "", ContactAct::class.java)
        }

        footerHolder?.likeView?.setOnClickListener {
            // A like needs a login and no stored like for the article; the vote request goes out
            // before the count changes.
            if (AppUtils.isLoggedInOrRedirect() && DbHelper.findLikeDB(getNewsId()) == null) {
                MyApp.getInstance().api.vote(getNewsId(), this)

                // While no full-screen view is shown, the count is first raised from its text.
                // likeListener then sets it to the stored likes plus one.
                if (!isContentLoaded()) {
                    isPaused = true
                    if (getFooterHolder()?.likeCountView != null) {
                        val text = getFooterHolder()!!.likeCountView!!.text.toString()
                        val likes = AppUtils.parseIntOrZero(text) + 1
                        getFooterHolder()?.likeCountView?.text = "" + likes
                    }
                }
                likeListener?.onClick(it)
            }
        }

        footerHolder?.bbsButton?.setOnClickListener {
            // Link info is read again at tap time, so it follows the latest detail.
            val linkInfo = getContentDetail()?.linkInfo
            if (linkInfo != null) {
                BBSTopAct.navigate(linkInfo.bbsid, linkInfo.bbsname)
            } else {
                Toasts.showShortText(getActivity(), "data empty")
            }
        }

        footerHolder?.briefButton?.setOnClickListener {
            // The same order as the label: owner opens selfUrl, manager opens bzUrl, others open
            // the board brief when link info has a bbsid.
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
                    if (linkInfo != null && linkInfo.bbsid != null) {
                        BBSBriefAct.start(this, linkInfo.bbsid, linkInfo.bbsname)
                    }
                }
            }
        }

        // === 1. 礼物布局点击跳转 ===
        footerHolder?.giftView?.setOnClickListener {
            // A tap on the gift block opens the gift screen with no gift chosen.
            GiftAct.start(this, getNewsId(), "", "", "")
        }

        // === 2. 礼物部分初始化 ===
        // 6列网格
        val layoutGrid = object : GridLayoutManager(this, 6) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // A six-column grid that does not scroll by itself inside the content list.
        footerHolder?.giftRecycler?.layoutManager = layoutGrid

        // 点击项跳转
        val giftCallback = object : ItemClickListener {
            // A tapped gift opens the gift screen on that gift's id. Taps on indexes past the
            // current list are ignored.
            override fun onItemClick(view: View?, index: Int) {
                val result = showGiftResult
                if (result != null) {
                    val list = result.gift_list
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
        // The grid stays empty until update delivers a ShowGiftResult and showGiftList hands it
        // the list.
        footerHolder?.giftRecycler?.adapter = giftAdapter

        applyTextSize()
        // Both replies reach update, which calls showLucky and bindVoteView.
        MyApp.getInstance().api.getLucky(currentCid, this)
        MyApp.getInstance().api.getVote(currentCid, this)
    }

    fun showTtsPlayingState() {
        // The play image becomes the stop image, and the collapsed top button shows its animation.
        // The expanded row is folded away.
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
        // Fills the header row when ElementAdapter binds it, and picks the list's scroll handling
        // by show type. Without the holder or the detail nothing happens.
        if (headerHolder == null) return
        val body = contentDetail ?: return
        val v = body.view

        v?.let {
            headerHolder?.let {holder->
                holder.titleView?.text = Companion.decodeText(it.title)
            }

            val uid = it.authorid

            // The header avatar is loaded by author id with the default-head placeholder.
            app.util.GlideUtils.loadAvatar(this@NewsDetailActivity, avatarOptions, uid, headerHolder?.avatar())



            headerHolder?.sourceView?.text = Companion.decodeText(it.src)
            // dateline is read as a number; a missing or non-numeric one becomes 0 before
            // formatting.
            headerHolder?.dateView()?.text = DateFormats.formatDateDash(AppUtils.parseLongOrZero(it.dateline))

            if ("original" == it.type) {
                headerHolder?.originalView()?.setText(R.string.original)
                headerHolder?.originalContainer()?.visibility = android.view.View.VISIBLE
            } else {
                headerHolder?.originalContainer()?.visibility = android.view.View.GONE
            }
            // An empty showViews leaves the layout's view count text.
            if (!TextUtils.isEmpty(it.showViews)) {
                headerHolder?.viewCountView()?.setText(it.showViews)
            }
            val settings1 = SessionManager.getInstance()
            // Without a valid logged-in uid, the follow state comes from the local follow table,
            // not the server.
            if (!settings1.isUidValid()) {
                it.isFollow = if(DbHelper.isFollowing(threadItem?.authorid)) "1" else "0"
            }

            updateFollowStateByText(it.isFollow)

            // A detail without a show type is treated as type one.
            if(TextUtils.isEmpty(contentDetail?.showType)){
                contentDetail?.showType = AppUtils.typeOne
            }
            if(contentDetail?.showType==AppUtils.typeOne){
                (findCustomView(R.id.contentRv) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        when (newState) {
                            RecyclerView.SCROLL_STATE_IDLE -> {
                                Log.i("News1", "SCROLL_STATE_IDLE")
                                setLoading(false)
                                visibleRefreshListener.onClick(null)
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
                        // currentPosition accumulates dy, so it tracks the offset from the top.
                        // For example, 120 then 60 gives 180, past scrollPosition 160, and the
                        // header shows.
                        currentPosition = getScrollY() + dy
                        Log.i(logTag, "scrollY1:" + getScrollY())
                        updateTtsButtonVisibility()
                        if (getScrollY() > scrollPosition) {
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
                    // Types two and three scroll the same way as type one, and also load the next
                    // reply page at the bottom.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        currentPosition = getScrollY() + dy
                        Log.i(logTag, "scrollY1:" + getScrollY())
                        updateTtsButtonVisibility()
                        if (getScrollY() > scrollPosition) {
                            updateHeaderAlpha(true, getScrollY())
                        } else {
                            updateHeaderAlpha(false, getScrollY())
                        }
                        // 最后一项可见时加载更多
                        if (!recyclerView.canScrollVertically(1)) {
                            // At the bottom, the load-more flag blocks a second request until
                            // update clears it.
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


        headerHolder?.shareButton()?.setOnClickListener {
            openChannel()
        }


        headerHolder?.followView()?.setOnClickListener {
            toggleFollow()
        }
    }

    fun showTtsPausedState() {
        // Shows the play image and hides the top playing row.
        ttsButton.setBackgroundResource(R.mipmap.icon_top_p)
        (findCustomView(R.id.ttsTopButtonPlay) as ImageView).setImageResource(R.mipmap.btn_yy_xf_play)

        (findCustomView(R.id.ttsTopPlayLayout) as RelativeLayout).visibility = android.view.View.GONE
    }

    fun isLoadingMore(): Boolean {
        // True between the bottom-reached load-more and the next update.
        return followed
    }

    fun setupHeaderAndFooter() {
        // Also takes the first reply cursor, nextStart, from the detail.
        val body = contentDetail ?: return
        nextStart=body.nextStart


        // Type one puts replies in the first container and recommendations in the second. Types
        // two and three swap them and hide the all-replies row. initReplyView always gets
        // whichever container holds the reply layout.
        if(contentDetail?.showType== AppUtils.typeOne){
            footerHolder?.replyContainer()?.addView(layoutInflater.inflate(R.layout.layout_news_reply, null))
            footerHolder?.recommendContainer()?.addView(layoutInflater.inflate(R.layout.layout_news_recommend, null))

            initReplyView(footerHolder?.replyContainer())
            initRecommendView(footerHolder?.recommendContainer())
        }else if(contentDetail?.showType== AppUtils.typeTwo || contentDetail?.showType== AppUtils.typeThree){
            footerHolder?.replyContainer()?.addView(layoutInflater.inflate(R.layout.layout_news_recommend, null))
            footerHolder?.recommendContainer()?.addView(layoutInflater.inflate(R.layout.layout_news_reply, null))

            initReplyView(footerHolder?.recommendContainer())
            initRecommendView(footerHolder?.replyContainer())

            loadingView?.visibility=View.GONE
        }

        // The all-replies row opens the full reply list.
        loadingView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openReplyList()
            }
        })


    }





    fun resetTtsButton() {
        // Puts the buttons back in their idle look, with the still animation image on the top
        // button.
        ttsButton.setBackgroundResource(R.mipmap.icon_top_p)
        (findCustomView(R.id.ttsTopButtonPlay) as ImageView).setImageResource(R.mipmap.btn_yy_xf_play)
        (findCustomView(R.id.ttsTopButton) as GifImage6Park).setImageResource(R.mipmap.btn_yy_gif_s)
    }

    fun parseIntentExtras() {
        // cid comes from the string extra, or else from the cid query of a VIEW link. A link
        // without it, or no cid at all, leaves "".
        val intent = getIntent()
        if (intent != null) {
            currentCid = intent.getStringExtra(AppUtils.intentStringKey)
            if ((currentCid == null || "" == currentCid) && Intent.ACTION_VIEW == intent.getAction()) {
                val uri = intent.getData()
                if (uri != null) {
                    currentCid = uri.getQueryParameter("cid")
                    Log.i("", "ACTION_VIEW cid:" + currentCid)
                }
            }

            if (currentCid == null) {
                currentCid = ""
            }

            // The read is recorded even when the cid is "".
            DbHelper.recordReadHistory(currentCid)
            threadItem = intent.getSerializableExtra(AppUtils.intentObjKey) as ThreadListItem?
            if (threadItem != null) {
                // The passed item's id is cleared, so database rows saved from it are not tied to
                // the list's row.
                threadItem!!.id = null
            } else {
                threadItem = ThreadListItem()
            }
        }
    }

    fun fillThreadInfo() {
        // Copies board, source and site from the detail into the list item, with board only when
        // it has none.
        if (threadItem == null) threadItem = ThreadListItem()
        if (TextUtils.isEmpty(threadItem?.bbsid)) {
            threadItem?.bbsid=contentDetail?.bbsid
            threadItem?.src=(contentDetail?.view?.src)
        }
        threadItem?.src=(contentDetail?.view?.src)
        threadItem?.sitename=(contentDetail?.view?.sitename)
        // An article opened without a list item (deep link) takes its cid, title, author and date
        // from the detail, so history, favorites and the follow state can find it.
        if (TextUtils.isEmpty(threadItem?.cid)) {
            threadItem?.cid = currentCid
            threadItem?.title = contentDetail?.view?.title
            threadItem?.authorid = contentDetail?.view?.authorid
            threadItem?.dateline = contentDetail?.view?.dateline
        }
    }



    fun updateTtsButtonVisibility() {
        // While TTS has content (pageIndex2 not -1), scrolling folds the expanded controls back
        // into the animated top button.
        if (pageIndex2 != -1) {
            if ((findCustomView(R.id.ttsTopButton) as GifImage6Park).visibility != View.VISIBLE) {
                (findCustomView(R.id.ttsTopButton) as GifImage6Park).setVisibility(View.VISIBLE)
                (findCustomView(R.id.ttsTopPlaySubLayout) as LinearLayout).setVisibility(View.GONE)
            }
        }
    }

    fun getScrollY(): Int {
        // The offset accumulated by onScrolled, not the View's own scroll position.
        return currentPosition
    }

    fun isContentLoaded(): Boolean {
        // Returns fullscreenShown.
        return fullscreenShown
    }

    fun stopAudioPlayback() {
        TtsManager.getInstance()?.stop()
    }

    fun loadContent() {
        // The reply reaches update as a ContentDetail, which triggers bindContent.
        MyApp.getInstance().api.getContentDetail(currentCid,this)
    }

    fun canEditBz(view: ContentDetail.View?): Boolean {
        // True when the view is there, its manager flag is "1" and bzUrl is not "".
        return view != null && "1" == view.isManager && "" != view.bzUrl
    }

    // ------------------------逻辑处理------------------------------

    /**
     * 显示定时关闭对话框
     */

    fun showTimingDialog() {
        // Timing rows are parsed once. Each "minutes|text" entry of the array (the debug array in
        // debug mode) adds its number to countdownList and its text to imageUrls; an entry "30|…"
        // adds 30. Entries without a bar are skipped.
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
                        var tmps: List<String> = tmp.split("|")
                        if (tmps != null && tmps.size > 1) {
                            countdownList?.add(AppUtils.parseIntOrZero(tmps[0]))
                            imageUrls?.add(tmps[1])
                        }
                    }
                    i++
                }
            }
        }

        // A dialog still showing is closed before a new one opens with the current row; the chosen
        // row goes to loadMoreHelper.
        if (countdownListener != null) {
            if (countdownListener!!.isShowing) {
                if (countdownListener != null) countdownListener!!.dismiss()
            }
        }
        countdownListener=TtsTimingDialog.createAndShow(activity, imageIndex, imageUrls, loadMoreHelper)
    }

    fun setImageViewHome(imageViewHome: View?) {
        this.imageViewHome = imageViewHome
    }

    fun setLayoutAllReply(layoutAllReply: View?) {
        // Sets loadingView, the all-replies row.
        this.loadingView = layoutAllReply
    }

    fun setLayoutSimBBS0(layoutSimBBS0: View?) {
        this.layoutSimBBS0 = layoutSimBBS0
    }

    fun setLayoutSimBBS1(layoutSimBBS1: View?) {
        this.layoutSimBBS1 = layoutSimBBS1
    }

    fun setLayoutSimBBS2(layoutSimBBS2: View?) {
        this.layoutSimBBS2 = layoutSimBBS2
    }

    fun setLayoutSimBBS3(layoutSimBBS3: View?) {
        this.layoutSimBBS3 = layoutSimBBS3
    }

    fun setLayoutSimBBSButton(layoutSimBBSButton: View?) {
        this.contentView = layoutSimBBSButton
    }

    fun isFullscreenShown() : Boolean{
        return fullscreenShown
    }

    /**
     * A null root is ignored. The footer holder's fields are set only if a footer holder already
     * exists. commentRecycler and the holder's replyRecyclerView are looked up with the same id.
     */
    fun initReplyView(rootView:View?) {
        if(rootView==null) return
        // These fields are set only if a footer holder already exists; the activity fields below
        // are set either way.
        footerHolder?.layoutReplys = rootView.findViewById(R.id.layoutReplys)
        footerHolder?.layoutAllReply = rootView.findViewById(R.id.layoutAllReply)
        footerHolder?.replyRecyclerView = rootView.findViewById(2131361948)

        commentTitleView = rootView.findViewById(R.id.textViewComTitle)

        commentRecycler = rootView.findViewById(2131361948)
        loadingView = rootView.findViewById(R.id.layoutAllReply)
        commentCountView = rootView.findViewById(R.id.textViewCommentCount)
    }
    fun initRecommendView(rootView:View?) {
        // Looks up the recommendation views: the boards container, the four board slots and their
        // buttons, and the similar-articles list. A null root leaves them as they were.
        if(rootView==null) return
        val textViewNewsListTitle = rootView.findViewById<TextView>(R.id.textViewNewsListTitle)
        contentView = rootView.findViewById(2131362284)
        layoutSimBBS0 = rootView.findViewById(R.id.layoutSimBBS0)
        layoutSimBBS1 = rootView.findViewById(R.id.layoutSimBBS1)
        layoutSimBBS2 = rootView.findViewById(R.id.layoutSimBBS2)
        layoutSimBBS3 = rootView.findViewById(R.id.layoutSimBBS3)
        actionButton = rootView.findViewById(R.id.btnbbs0)
        actionButton2 = rootView.findViewById(R.id.btnbbs1)
        bbsButton3 = rootView.findViewById(R.id.btnbbs2)
        bbsButton4 = rootView.findViewById(R.id.btnbbs3)
        newsRecycler = rootView.findViewById(R.id.newsRv)

    }


    fun isOwnSelfView(views: ContentDetail.View?):Boolean {
        // True when the owner flag is "1" and selfUrl is not ""; a null view gives false.
        if (views == null) {
            return false
        }
        return ("1"==views.isOwner ) && ("" != views.selfUrl)
    }

    fun clearReceiver(){
        // Unregisters only if registerRefreshReceiverForComments created a receiver.
        receiver?.let { unregisterReceiver(it) }
    }
    fun isOriginalView(views: ContentDetail.View?):Boolean {
        // True only when the view's type is "original"; a null view or type gives false.
        return views?.type?.let { "original" == it } ?: false
    }

    fun getNewsId():String?{
        return currentCid
    }

    fun getWebChromeClientMap():HashMap<String,CustomViewChromeClient>{
        return webChromeClientMap
    }
    fun getAudioPlayerMap():HashMap<String,AudioPlayerNews>{
        return audioPlayers
    }
    fun pauseAllAudio(){
        // Pauses every audio row's player. onResume calls it, so audio does not keep playing on
        // return to the page; each failure is only printed.
        audioPlayers?.let {
            audioPlayers!!.keys.forEach {
                var player = audioPlayers?.get(it)
                player?.let {
                    try {
                        player!!.pause()
                    } catch (e: Exception) {
                        e.printStackTrace()

                    }
                }
            }
        }
    }
    fun releaseWebAndAudio(){
        // On destroy: removes the content rows, stops and destroys every iframe WebView and stops
        // every audio player. Each step's exception is only printed, so the rest still run.
        try {
            val customView = findViewById<View>(R.id.contentRv) as RecyclerView
            customView.removeAllViews()
        }catch (ex:Exception){ex.printStackTrace()}
        webChromeClientMap?.let {

            val set = it.keys
            for(s in set){
                val temp = webChromeClientMap?.get(s)
                temp?.let {
                    if(temp.getWebView()!=null){
                        try {
                            temp.getWebView()!!.stopLoading()
                            temp.getWebView()!!.destroy()
                        }catch (ex:Exception){ex.printStackTrace()}

                    }

                }
            }
        }
        audioPlayers?.let {

            val set = it.keys

            for(s in set){
                val temp = audioPlayers?.get(s)
                temp?.let {
                    try {
                        temp.stop()

                    }catch (ex:Exception){ex.printStackTrace()}

                }
            }

        }
    }

    fun setFollowed(enable:Boolean){
        followed = enable
    }

    fun setFavorite(favorite: Boolean) {
        this.favorite = favorite
    }

    fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    fun getLanguage(): Int {
        return language
    }

    fun setLanguage(language: Int) {
        this.language = language
    }

    fun getDetailHelper(): DetailHelper? {
        return detailHelper
    }

    fun getActivity(): NewsDetailActivity {
        return activity
    }

    fun getCheckedIndex(): Int {
        return checkedIndex
    }

    fun getCheckedValue(): String? {
        return checkedValue
    }

    fun selectVoteOption(index: Int, value: String?, imageViewCheck: ImageView) {
        // Only records and checks the new row; callers clear the old check first.
        checkedValue = value
        checkedIndex = index
        imageViewCheck.setImageResource(R.mipmap.icon_tp_02)
    }

    fun getGlideManager(): GlideUtils.Listener? {
        return glideManager
    }

    fun getCommentPage(): Int {
        return commentPage
    }

    fun getHeaderHolder(): ContentViewHolder? {
        return headerHolder
    }

    fun getFooterHolder(): FooterHolder? {
        return footerHolder
    }

    fun getLuckyResult():GetLuckyResult?{
        return luckyResult
    }
    fun getVoteResult():GetVoteResult?{
        return voteResult
    }
    fun getPlayerHelper(): AudioClickListener? {
        return imageAdapterLoader
    }

    fun refreshReplyView() {
        // Requests the reply list again from replyId.
        requestDetail()
    }

    fun updateFollowState(tvFollowTitleText:Int){
        // 1 shows the followed label in both the header and the toolbar; any other value shows
        // follow.
        if(tvFollowTitleText == 1){
            headerHolder?.textViewFollow?.setText(R.string.followed)
            textViewFollowTitle.setText(R.string.followed)
        }else{
            headerHolder?.textViewFollow?.setText(R.string.follow)
            textViewFollowTitle.setText(R.string.follow)
        }
    }

    fun updateFollowStateByText(followValue:String?){
        updateFollowState(AppUtils.parseIntOrZero(followValue))
    }

    fun showGiftList() {
        // Needs giftAdapter from setupFooterView. An empty or missing list keeps the gift block
        // hidden.
        if (showGiftResult == null) return
        if (showGiftResult?.gift_list != null && showGiftResult?.gift_list!!.size > 0) {
            if (giftAdapter != null) {
                giftAdapter?.gifts = showGiftResult?.gift_list
                footerHolder?.layoutGift?.visibility = View.VISIBLE
            }
        }
    }

    fun showLucky() {
        // A lucky entry with a picture shows the image instead of the text. A tap while logged in
        // sends doLucky with a spinner, and its reply comes back to update.
        if (luckyResult == null) return
        if (luckyResult?.lucky != null && !TextUtils.isEmpty(luckyResult?.lucky?.pic)) {
            footerHolder?.imageViewLucky?.visibility = View.VISIBLE
            footerHolder?.textViewLucky?.visibility = View.INVISIBLE
            app.util.GlideUtils.loadUrl(activity, imageOptions, luckyResult?.lucky?.pic, footerHolder?.imageViewLucky)
            footerHolder?.imageViewLucky?.setOnClickListener {
                if (AppUtils.isLoggedInOrRedirect()) {
                    MyApp.getInstance().api.doLucky(getNewsId(), getLuckyResult()?.lucky?.l_id, this)
                    LoadingUtils.showLoading(getActivity(), 0, false)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results are handled. Request 1 is the Matisse picker, whose first uri
        // goes to the reply dialog; the photo request code goes to the dialog's photo target.
        // Results with no dialog open are dropped.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                val list = Matisse.obtainResult(data)
                if (list != null && list.size > 0) {
                    val uri = list[0]
                    if (uri == null) {
                        Toasts.show(activity, R.string.pic_empty_retry)
                        return
                    }
                    if (replyDialog != null) {
                        replyDialog!!.setImage(activity, uri)
                    }
                }
            } else if (requestCode == AppUtils.REQUEST_CODE_PHOTO) {
                if (replyDialog != null) {
                    AppUtils.handlePhotoResult(resultCode, data, replyDialog?.photoTarget)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The region sets the content language: TW gives 1, HK gives 2, any other keeps 0,
        // simplified.
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val region = SessionManager.getInstance().getRegion()
        if ("TW" == region) {
            language = 1
            isChineseSimplified = false
        } else if ("HK" == region) {
            language = 2
            isChineseSimplified = false
        }
        // The intent is read before the detail request, so currentCid is set when requestDetail
        // and loadContent run.
        initViews()
        initListeners()
        LoadingUtils.showLoading(this, 0, false)
        requestDetail()
        commentCountFormat = resources.getString(R.string.comments_count_str)
        AppUtils.debugLog(logTag, "onCreate")
    }

    override fun onDestroy() {
        AppUtils.debugLog(logTag, "onDestroy")
        // Glide callbacks and the URL queue are cleared first, so downloads finishing afterwards
        // do not reach this page.
        GlideUtils.clearCaches()
        cancelRequests()
        releaseResources()
        clearReceiver()
        releaseWebAndAudio()
        nativeAd?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Each volume key press steps the music stream by one, with the sound and vibration flags
        // removed. The key still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event!!.action == KeyEvent.ACTION_DOWN) {
            audioManager!!.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
            return super.onKeyDown(keyCode, event)
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event!!.action == KeyEvent.ACTION_DOWN) {
            audioManager!!.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        AppUtils.debugLog(logTag, "onPause")
        // viewTime held the resume time in seconds; it becomes the seconds spent on the page
        viewTime = (System.currentTimeMillis() / 1000).toInt() - viewTime
        // For example, resumed at second 1000 and paused at 1090, the server gets "90".
        AppUtils.debugLog(logTag, "request viewtime")
        MyApp.getInstance().api.setViewTime(currentCid, "" + viewTime, "app2", null)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Request 1 is the photo permission: granted opens the picker, refused shows a toast and
        // the permission dialog. A refused write permission only explains and shows the dialog.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PostAct.requestPickPhoto(activity)
            } else {
                Toast.makeText(activity, R.string.write_permission_disable, Toast.LENGTH_SHORT).show()
                MainActivity.showPermissionDialog(activity)
            }
        } else if (requestCode == AppUtils.writePermissionRequestCode && grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toasts.show(activity, R.string.permission_write_denied)
            MainActivity.showPermissionDialog(activity)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        AppUtils.debugLog(logTag, "onReStart")
        super.onRestart()
    }

    override fun onResume() {
        // Resume time in whole seconds; onPause subtracts it.
        viewTime = (System.currentTimeMillis() / 1000).toInt()
        AppUtils.debugLog(logTag, "onResume")
        MService.startService(this)
        pauseAllAudio()
        // refresh the item that was left pending, once the adapter holds it
        if (notifyPosition != -1 && adapter != null) {
            // The row is redrawn only once the adapter holds it; until then the position stays
            // pending.
            if (adapter!!.itemCount > notifyPosition) {
                adapter?.notifyItemChanged(notifyPosition)
                notifyPosition = -1
            }
        }
        // Glide sizes images from the screen width, which is read again on each resume.
        GlideUtils.initScreenWidth(this)
        super.onResume()
    }

    override fun onStart() {
        AppUtils.debugLog(logTag, "onStart")
        super.onStart()
    }

    override fun onStop() {
        AppUtils.debugLog(logTag, "onStop")
        super.onStop()
    }


  // Handles the server results delivered through the observer.
  public override fun update(observable: Observable?, data: Any?): Unit {
    // The spinner is hidden for every result, success or not.
    LoadingUtils.hideLoading()
    if (observable != null) {
      val baseObserver: BaseObserver<*> = observable as BaseObserver<*>
      if (baseObserver.state == 1) {
        val baseResult: Any? = baseObserver.result
        if (baseResult is ContentDetail) {
          this.contentDetail = baseResult as ContentDetail
          // A status of "5300" shows the deleted toast and closes the page.
          if ("5300" == contentDetail?.status) {
            Toasts.showShortRes(activity, R.string.news_detail_deleted)
            finish()
          }
          else {
            PostSendUtils.handleSendResult(activity, contentDetail?.news_tmp_name, contentDetail?.ParkUidNum)
            Log.i(logTag, "redirect:" + contentDetail?.redirect)
            // A non-empty redirect opens in the browser and finishes the activity.
            if (!TextUtils.isEmpty(contentDetail?.redirect)) {
              Log.i(logTag, "redirect go")
              AppUtils.openInBrowser(activity, contentDetail?.redirect)
              finish()
            }
            // Gifts are asked for with the author's id when the view is there, otherwise with an
            // empty one.
            if (contentDetail?.view != null) {
              MyApp.getInstance().api.getGift(currentCid, contentDetail?.view?.authorid, "", this)
            }
            else {
              MyApp.getInstance().api.getGift(currentCid, "", "", this)
            }
            this.bindContent()
          }
        }
        else if (baseResult is ShowGiftResult) {
          this.showGiftResult = baseResult as ShowGiftResult
          this.showGiftList()
        }
        else if (baseResult is GetLuckyResult) {
          this.luckyResult = baseResult as GetLuckyResult
          this.showLucky()
        }
        else if (baseResult is CommonResult) {
          val commonResult: CommonResult = baseResult as CommonResult
          // 0 is View.VISIBLE; the result's message shows under the footer.
          footerHolder?.getMsgView()?.visibility = 0
          footerHolder?.getMsgView()?.text = commonResult.msg
        }
        else if (baseResult is CommonParkUidResult) {
          val commonResult2: CommonParkUidResult = baseResult as CommonParkUidResult
          PostSendUtils.handleSendResult(activity, commonResult2.news_tmp_name, commonResult2.ParkUidNum)
        }
        else if (baseResult is ReplyListResult) {
          val replyListResult: ReplyListResult = baseResult as ReplyListResult
          // Only statuses "2200" and "2202" add the page; others are ignored.
          if ("2200" == replyListResult.status || "2202" == replyListResult.status) {
            if (contentDetail?.view != null && contentDetail?.view?.replyAry == null) {
              contentDetail?.view?.replyAry = ArrayList()
            }
            // The show type of each reply page decides again whether it goes into the tree or the
            // flat list.
            isPlainReplies = AppUtils.isTypeTwoAlt(replyListResult.showType)
            if (replyListResult.replylist != null) {
              if (isPlainReplies) {
                ReplyListAct.buildTree(replyItems, replyListResult.replylist!!)
                relatedAdapter?.refresh(replyItems)
              }
              else {
                replyListResult.replylist = ReplyListAct.removeDeleted(replyListResult.replylist)
                // The old size is taken before appending, so the inserted range starts after the
                // old rows. For example, 10 old and 5 new insert at 10 with count 5.
                val size: Int = if (contentDetail?.view?.replyAry == null) 0 else (contentDetail?.view?.replyAry!!).size
                if (contentDetail?.view != null) {
                  (contentDetail?.view?.replyAry)?.addAll(replyListResult.replylist!!)
                }
                replyAdapter?.notifyItemRangeInserted(size, replyListResult.replylist!!.size)
              }
              // An empty page shows the everything-loaded toast only when this result answers a
              // load-more; nextStart only moves on a non-empty page, so an empty page keeps
              // the previous cursor.
              if (replyListResult.replylist!!.size == 0 && followed) {
                // nextStart only moves on a non-empty page, so an empty one keeps the previous
                // cursor.
                Toasts.showShortRes(activity, R.string.load_all_content)
              } else if (replyListResult.replylist!!.size > 0) {
                nextStart = replyListResult.nextStart
              }
            }
          }
        }
        else if (baseResult is ParseUrlResult) {
          // "2000" opens the resolved URL in a new task; otherwise the original link from the
          // request params opens in the browser.
          if ("2000" == (baseResult as ParseUrlResult).status) {
            try {
              val intent: Intent = Intent("android.intent.action.VIEW", Uri.parse((baseResult as ParseUrlResult).url))
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              activity?.startActivity(intent)
            }
            catch (e: Exception) {
              Toasts.showShortText(activity, "" + e.message)
              e.printStackTrace()
            }
          }
          else {
            AppUtils.openInBrowser(activity, baseObserver.params?.get("url") as String?)
          }
        }
        else if (baseResult is GetVoteResult) {
          this.voteResult = baseResult as GetVoteResult
          this.bindVoteView()
        }
        else if (baseResult is NewsList) {
          // The read-out's next articles outside board "64" come from the news list, as from the board home below.
          this.takeTtsContinueList(baseResult.status, baseResult.threadlist)
        }
        else if (baseResult is BBSHome) {
          // A board home page feeds the read-out the same way.
          this.takeTtsContinueList(baseResult.status, baseResult.threadlist)
        }
      }
      else {
        Toasts.showShortRes(activity, R.string.network_fail_normal)
      }
    }
    (findCustomView(R.id.main_pull_refresh_view) as PulltoRefreshView).onRefreshComplete()
    // The footer's refresh state is completed and the load-more flag cleared after every result,
    // failures included, so the next bottom-reach can load again.
    followed = false
  }

  /**
   * Content list adapter that adds the activity's handling to RichTextHandler. It registers
   * iframes and audio players, fills the header once per holder, hands out the activity's own
   * header and footer holders, loads images and routes link taps.
   */
  public inner class ElementAdapter public constructor(context: Context, onClick: (ContentElement, Int, View) -> Unit) : RichTextHandler(context, onClick) {
    public override fun onBindElement(holder: RecyclerView.ViewHolder, position: Int): Unit {
      super.onBindElement(holder, position)
      Log.i("News1", "onBindElement position:" + position)
      val contentElement: ContentElement = elements.get(position)
      if (holder is IframeViewHolder) {
        // Each iframe bind gets a new chrome client keyed by its URL, so releaseWebAndAudio can
        // reach its WebView later.
        val customViewChromeClient: CustomViewChromeClient = CustomViewChromeClient()
        customViewChromeClient.setWebView((holder as IframeViewHolder).iframe!!)
        getWebChromeClientMap().put((contentElement as IFrameElement).url, customViewChromeClient)
        (holder as IframeViewHolder).iframe!!.setWebChromeClient(customViewChromeClient)
        (holder as IframeViewHolder).iframe!!.getSettings().setJavaScriptEnabled(true)
      }
      else if (holder is AudioViewHolder) {
        // Audio players are keyed by source URL, so audioPlayListener can pause every player but
        // the one started.
        getAudioPlayerMap().put((contentElement as AudioElement).audioSourceUrl, (holder as AudioViewHolder).audioView!!)
        (holder as AudioViewHolder).audioView?.setAudioClickListener(audioPlayListener)
      }
      else if (holder is MediaViewHolder) {
        val previousIsImage: Boolean = position >= 1 && elements.get(position - 1) is ImageElement
        if (position + 1 < elements.size && elements.get(position + 1) is ImageElement) {
          (holder as MediaViewHolder).layout?.paddingBottom
        }
      }
      else if (holder is ContentViewHolder) {
        // The header is filled only on its first bind; the loading flag stays set on the holder.
        if ((holder as ContentViewHolder).isLoadingFlag()) {
          return
        }
        (holder as ContentViewHolder).setLoadingFlag(true)
        this@NewsDetailActivity.bindContentDetail()
      }
      else if (holder is FooterHolder) {
        this@NewsDetailActivity.onFooterBound(position)
      }
    }

    public override fun onCreateTypedHolder(parent: ViewGroup, elementType: ElementType): RecyclerView.ViewHolder {
      if (elementType === ElementType.Header) {
        // A new header holder is made and kept on the activity, so bindContentDetail and the title
        // updates reach the one on screen.
        this@NewsDetailActivity.setHeaderHolder(ContentViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.activity_news_detail_content_header, null)))
        return this@NewsDetailActivity.getHeaderHolder()!!
      }
      else if (elementType === ElementType.Footer) {
        // Always the activity's single footer holder; the non-null assertion throws if it was not
        // created first.
        return this@NewsDetailActivity.getFooterHolder()!!
      }
      else {
        return super.onCreateTypedHolder(parent, elementType)
      }
    }

    public override fun onBindImage(holder: RecyclerView.ViewHolder, element: ContentElement, position: Int): Unit {
      val imageElement: ImageElement = element as ImageElement
      val holder = holder as MediaViewHolder
      val layoutParams: RelativeLayout.LayoutParams? = GlideUtils.setLayoutSize(getActivity(), isLoaded(), (holder as MediaViewHolder).layout, (holder as MediaViewHolder).image, imageElement.imageUrl, imageElement.width, imageElement.height)
      // setLayoutSize returning null zeroes the element's size. A width of -1 takes the computed
      // size, so later binds reuse it.
      if (layoutParams == null) {
        imageElement.width = 0
        imageElement.height = 0
      }
      else if (imageElement.width == -1) {
        imageElement.width = layoutParams.width
        imageElement.height = layoutParams.height
      }
      Log.i("News1", "url:" + imageElement.imageUrl + " width:" + imageElement.width + " height:" + imageElement.height)
      Log.i("News1", "ImageElementLoad isScroll false")
      // While auto-play is on, only the next queued image is loaded.
      if (this@NewsDetailActivity.getAutoPlay()) {
        // Downloads report to downloadListener, which redraws the matching visible image row.
        GlideUtils.listener = getGlideManager()
        val linkedList: LinkedList<String>? = GlideUtils.pendingUrls
        if (linkedList != null && !linkedList.isEmpty()) {
          GlideUtils.loadNewsDetail(getActivity(), GlideUtils.pendingUrls.poll(), this@NewsDetailActivity.getScrolling(), this@NewsDetailActivity.getAutoPlay(), 0)
          // After one load, auto-play is off, and later binds draw their own image with
          // GlideUtils.showImage.
          this@NewsDetailActivity.setAutoPlay(false)
        }
      }
      else {
        GlideUtils.showImage(getActivity(), imageElement.imageUrl, (holder as MediaViewHolder).layout, imageElement.width, imageElement.height, (holder as MediaViewHolder).image, (holder as MediaViewHolder).imageGif, (holder as MediaViewHolder).video, false, position)
      }
    }

    public override fun onCreateElementHolder(parent: ViewGroup): RecyclerView.ViewHolder {
      return super.onCreateElementHolder(parent)
    }

    public override fun onLinkClicked(url: String?): Unit {
      // An empty link is ignored.
      if (TextUtils.isEmpty(url)) {
        return
      }
      // Links to trusted hosts go to the server to be resolved, with a spinner; the ParseUrlResult
      // comes back to update. Others open in the browser.
      if (AppUtils.isTrustedHost(url)) {
        MyApp.getInstance().api.parseUrl(url, getActivity())
        LoadingUtils.showLoading(getActivity(), 0, false)
      }
      else {
        AppUtils.openInBrowser(getActivity(), url)
      }
    }
  }

  // Moves on to the next utterance once one has been spoken.
  public inner class TtsProgressListener() : UtteranceProgressListener() {
    /**
     * Runs after each spoken piece. The next piece is spoken, or, when none is left,
     * playTtsContinue moves to the next article.
     */
    public override fun onDone(utteranceId: String?): Unit {
      Log.i("TTSListener", "onDone utteranceId:" + utteranceId)
      this@NewsDetailActivity.pageIndex2 = this@NewsDetailActivity.pageIndex2 + 1
      if (!this@NewsDetailActivity.playTtsPage()) {
        this@NewsDetailActivity.playTtsContinue()
      }
    }

    public override fun onStart(utteranceId: String?): Unit {
      Log.i("TTSListener", "onStart utteranceId:" + utteranceId)
    }

    public override fun onError(utteranceId: String?): Unit {
      Log.i("TTSListener", "onError utteranceId:" + utteranceId)
    }

    public override fun onAudioAvailable(utteranceId: String?, audio: ByteArray?): Unit {
    }

    public override fun onStop(utteranceId: String?, interrupted: Boolean): Unit {
      super.onStop(utteranceId, interrupted)
      Log.i("TTSListener", "onStop utteranceId:" + utteranceId + " interrupted:" + interrupted)
    }

    public override fun onError(utteranceId: String?, errorCode: Int): Unit {
      Log.i("TTSListener", "onError utteranceId:" + utteranceId + " errorCode:" + errorCode)
    }
  }

  public fun getAutoPlay(): Boolean {
    // Returns autoPlay2, the one-shot image load flag, not autoPlay.
    return autoPlay2
  }

  public fun getLastVisibleItem(): Int {
    return lastVisibleItem
  }

  public fun getScrolling(): Boolean {
    // Returns hasMultipleImages, which onBindImage passes to GlideUtils.loadNewsDetail.
    return hasMultipleImages
  }

  public fun getScrollEnabled(): Boolean {
    // Returns isTtsSpeaking, which the vote button uses as its already-voted flag.
    return isTtsSpeaking
  }

  public fun getAdapter(): ElementAdapter? {
    return adapter
  }

  public fun onFooterBound(position: Int): Unit {
  }

  public fun setAutoPlay(autoPlay: Boolean): Unit {
    this.autoPlay2 = autoPlay
  }

  public fun setHeaderHolder(headerHolder: ContentViewHolder): Unit {
    this.headerHolder = headerHolder
  }

  public fun setCommentPage(commentPage: Int): Unit {
    this.commentPage = commentPage
  }

  public fun setScrollEnabled(scrollEnabled: Boolean): Unit {
    // Sets isTtsSpeaking; the vote button sets it to true after a vote.
    this.isTtsSpeaking = scrollEnabled
  }

  // Looks views up by id once and keeps them for later calls.
  public fun findCustomView(id: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap<Int, View?>()
    }
    var view: View? = (viewCache as HashMap<Int, View?>).get(id)
    // A missing view is stored as null, which reads the same as absent, so the next call tries
    // findViewById again.
    if (view == null) {
      view = findViewById(id)
      (viewCache as HashMap<Int, View?>).put(id, view)
    }
    return view
  }

    /**
     * Chrome client of one iframe: keeps its WebView so it can be stopped and destroyed, and
     * shows the iframe's full-screen view (a playing video) over the whole window.
     */
    inner class CustomViewChromeClient : WebChromeClient() {
        /**
         * The iframe's WebView, set on each bind of its row.
         */
        private var webView: WebView? = null

        fun setWebView(webView: WebView) {
            this.webView = webView
        }

        fun getWebView(): WebView? {
            return webView
        }

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            // While one full-screen view is shown, a second request is refused at once through its
            // callback.
            if (customView != null) {
                callback?.onCustomViewHidden()
                return
            }
            customView = view
            customViewCallback = callback
            (window.decorView as FrameLayout).addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // The view covers the whole decor view until onHideCustomView removes it.
            fullscreenShown = true
        }

        override fun onHideCustomView() {
            // Nothing is done when no full-screen view is showing; otherwise the view is removed
            // and its callback told it was hidden.
            if (customView == null) return
            (window.decorView as FrameLayout).removeView(customView)
            customView = null
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
            fullscreenShown = false
        }
    }

    /**
     * Reads the article named by the intent and asks for it.
     */
    fun initViews() {
        parseIntentExtras()
        loadContent()
    }

    /**
     * Registers for post results, hands the image-download listener to the rich text, and
     * takes the sleep timer chosen in the timing dialog: row 0 switches it off.
     */
    fun initListeners() {
        registerRefreshReceiverForComments()
        glideManager = downloadListener
        loadMoreHelper = object : OnTimingSelectListener {
            override fun adjustTiming(position: Int) {
                imageIndex = position
                if (position == 0) {
                    cancelAutoPlayTimer()
                } else {
                    startCountDownTimer()
                }
            }
        }
    }

    /**
     * Fills the screen from contentDetail. The footer holder comes first, since the content list
     * asks for it as its last row.
     */
    fun bindContent() {
        setupFooterView()
        bindView()
    }

    /**
     * Asks for the next page of replies, from nextStart.
     */
    fun refreshContent() {
        // The reply reaches update as a ReplyListResult, which appends the page and moves
        // nextStart.
        MyApp.getInstance().api.getReplyList(currentCid, "", nextStart, this)
    }

    fun getContentDetail(): ContentDetail? {
        return contentDetail
    }

    fun getThreadListItem(): ThreadListItem? {
        return threadItem
    }

    fun setLoading(loading: Boolean) {
        // Set true while dragging and false when the list comes to rest.
        mLoading = loading
    }

    fun isLoaded(): Boolean {
        // True once markLoadStarted has run for this page.
        return hasLoadStarted
    }

    /**
     * Stops the queued image downloads of this article and their callbacks into it.
     */
    fun cancelRequests() {
        GlideUtils.listener = null
        GlideUtils.pendingUrls.clear()
    }

    /**
     * Stops speech and the sleep timer and closes the timing dialog.
     */
    fun releaseResources() {
        stopAudioPlayback()
        cancelAutoPlayTimer()
        countdownListener?.dismiss()
    }

    /**
     * The reading mode is the stored skin mode, 0 normal and 1 dark, as on the skin screen.
     */
    fun setSelectedMode(mode: Int) {
        SessionManager.getInstance().setSkinMode(mode)
    }

    fun getSelectedMode(): Int {
        // Reads the value setSelectedMode stored, under "KEY_SKIN_MODE".
        return SessionManager.getInstance().getInt("KEY_SKIN_MODE")
    }

    fun applyDefaultMode() {
        // Forces the light theme for the whole app, whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    fun applySelectedMode() {
        // Forces the night theme for the whole app, whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }
}
