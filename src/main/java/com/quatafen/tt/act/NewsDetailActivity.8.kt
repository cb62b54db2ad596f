package com.quatafen.tt.act

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.speech.tts.UtteranceProgressListener
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ReplyAdapter2
import app.element.ContentElement
import app.element.ElementType
import app.element.IFrameElement
import app.element.ImageElement
import app.element.AudioElement
import app.html.RichTextHandler
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts
import callback.LanguageSelectListener
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.BBSHome
import com.quatafen.tt.modules.CommonParkUidResult
import com.quatafen.tt.modules.CommonResult
import com.quatafen.tt.modules.ContentDetail
import com.quatafen.tt.modules.GetLuckyResult
import com.quatafen.tt.modules.GetVoteResult
import com.quatafen.tt.modules.ParseUrlResult
import com.quatafen.tt.modules.ReplyListResult
import com.quatafen.tt.modules.ShowGiftResult
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.utils.PostSendUtils
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.dortarel.widget.glide471library.GlideUtils
import zenravia.holders.AudioViewHolder
import zenravia.holders.IframeViewHolder
import zenravia.holders.MediaViewHolder
import evmelor.com.zenravia.AudioPlayerNews
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.Observable
import app.tree.TreeAdapter
import app.tree.TreeNode
import detail.ContentViewHolder
import detail.FooterHolder

/**
 * Detail screen for one content item: binds the body, replies, gifts, votes and related threads,
 * and drives text-to-speech over them.
 */
public class NewsDetailActivity public constructor() : BaseActivity() {
  public companion object {
  }

  // Handles the server results delivered through the observer.
  public override fun update(observable: Observable?, data: Any?): Unit {
    // Any result, success or failure, ends the loading indicator.
    LoadingUtils.hideLoading()
    if (observable != null) {
      val baseObserver: BaseObserver = observable as BaseObserver
      if (baseObserver.type() == 1) {
        val baseResult: Any? = baseObserver.result
        if (baseResult is ContentDetail) {
          this.contentDetail = baseResult as ContentDetail
          // Status 5300 closes the screen with the deleted-content toast instead of binding.
          if ("5300" == contentDetail?.status) {
            Toasts.showToast(activity, R.string.news_detail_deleted)
            finish()
          }
          else {
            PostSendUtils.handleSendResult(activity, contentDetail?.news_tmp_name, contentDetail?.parkUidNum)
            Log.i(logTag, "redirect:" + contentDetail?.redirect)
            if (!TextUtils.isEmpty(contentDetail?.redirect)) {
              Log.i(logTag, "redirect go")
              AppUtils.openInBrowser(activity, contentDetail?.redirect)
              finish()
            }
            // The author id is sent only when the detail has a view; otherwise an empty id is
            // passed.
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
          this.showLuckyImage()
        }
        else if (baseResult is CommonResult) {
          val commonResult: CommonResult = baseResult as CommonResult
          replyViewHolder?.getMsgView()?.visibility = 0
          replyViewHolder?.getMsgView()?.text = commonResult.msg
        }
        else if (baseResult is CommonParkUidResult) {
          val commonResult2: CommonParkUidResult = baseResult as CommonParkUidResult
          PostSendUtils.handleSendResult(activity, commonResult2.news_tmp_name, commonResult2.parkUidNum)
        }
        else if (baseResult is ReplyListResult) {
          val replyListResult: ReplyListResult = baseResult as ReplyListResult
          if ("2200" == replyListResult.status || "2202" == replyListResult.status) {
            // The reply list is created on demand, so replies can be appended even when the detail
            // arrived without any.
            if (contentDetail?.view != null && contentDetail?.view?.replyAry == null) {
              contentDetail?.view?.replyAry = ArrayList()
            }
            // showType picks the layout: tree replies go through relatedAdapter, flat replies are
            // appended to replyAry and shown by replyAdapter.
            isPlainReplies = AppUtils.isTypeTwoAlt(replyListResult.showType)
            if (replyListResult.replylist != null) {
              if (isPlainReplies) {
                ReplyListAct.buildTree(replyItems, replyListResult.replylist!!)
                relatedAdapter?.refresh(replyItems)
              }
              else {
                // Deleted replies are dropped only on the flat path, before the inserted range is
                // counted.
                replyListResult.replylist = ReplyListAct.removeDeletedReplies(replyListResult.replylist)
                // The old count is taken before appending, so the inserted range starts at the
                // previous end: with 10 replies already shown and 5 arriving, items 10 to 14 are
                // announced.
                val size: Int = if (contentDetail?.view?.replyAry == null) 0 else (contentDetail?.view?.replyAry!!).size
                if (contentDetail?.view != null) {
                  (contentDetail?.view?.replyAry)?.addAll(replyListResult.replylist!!)
                }
                replyAdapter?.notifyItemRangeInserted(size, replyListResult.replylist!!.size)
              }
              // An empty page shows the everything-loaded toast unless this result follows a
              // follow refresh; nextStart only moves on a non-empty page, so an empty page keeps
              // the previous cursor.
              if (replyListResult.replylist!!.size == 0 && !followed) {
                Toasts.showToast(activity, R.string.load_all_content)
              } else if (replyListResult.replylist!!.size > 0) {
                nextStart = replyListResult.nextStart
              }
            }
          }
        }
        else if (baseResult is ParseUrlResult) {
          if ("2000" == (baseResult as ParseUrlResult).status) {
            try {
              // NEW_TASK is added so the view intent can start outside the current task stack.
              val intent: Intent = Intent("android.intent.action.VIEW", Uri.parse((baseResult as ParseUrlResult).url))
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              activity?.startActivity(intent)
            }
            catch (e: Exception) {
              Toasts.showMessage(activity, "" + e.message)
              e.printStackTrace()
            }
          }
          else {
            // When URL parsing does not return 2000, the URL from the original request params is
            // opened in the browser.
            AppUtils.openInBrowser(activity, baseObserver.params?.get("url") as String?)
          }
        }
        else if (baseResult is GetVoteResult) {
          this.voteResult = baseResult as GetVoteResult
          this.bindVoteView()
        }
        else if (baseResult is BBSHome) {
          val bbsHome: BBSHome = baseResult as BBSHome
          if (AppUtils.statusSuccess == bbsHome.status || AppUtils.statusSuccessMore == bbsHome.status) {
            if (bbsHome.threadlist != null) {
              val length: Int = (bbsHome.threadlist!!).size
              Log.i(logTag, "BBSHome newLen:" + length)
              if (length > 0) {
                // The last item's dateline is kept as the paging position for related threads.
                lastDateline = (bbsHome.threadlist!!).get(length - 1).dateline
                relatedItems = bbsHome.threadlist
                this.fetchTtsContinueDetails(relatedItems, length)
              }
            }
          }
        }
      }
      else {
        // Any observer type other than 1 is treated as a network failure.
        Toasts.showToast(activity, R.string.network_fail_normal)
      }
    }
    (findCustomView(R.id.main_pull_refresh_view) as PulltoRefreshView).onRefreshComplete()
    // The follow marker lasts for a single result only.
    followed = false
  }

  /**
   * Rich-text adapter that wires iframes, audio, images, header and footer rows back to the
   * enclosing activity.
   */
  public inner class ElementAdapter public constructor(context: Context, onClick: (ContentElement, Int, View) -> Unit) : RichTextHandler(context, onClick) {
    public override fun onBindElement(holder: RecyclerView.ViewHolder, position: Int): Unit {
      super.onBindElement(holder, position)
      Log.i("News1", "onBindElement position:" + position)
      val contentElement: ContentElement = elements.get(position)
      if (holder is IframeViewHolder) {
        val customViewChromeClient: CustomViewChromeClient = CustomViewChromeClient()
        customViewChromeClient.setWebView((holder as IframeViewHolder).iframe!!)
        // Chrome clients are keyed by iframe URL, so a later bind of the same URL replaces the
        // earlier entry.
        getWebChromeClientMap().put((contentElement as IFrameElement).url, customViewChromeClient)
        (holder as IframeViewHolder).iframe!!.setWebChromeClient(customViewChromeClient)
        (holder as IframeViewHolder).iframe!!.getSettings().setJavaScriptEnabled(true)
      }
      else if (holder is AudioViewHolder) {
        // Audio views are keyed by source URL; a repeated URL keeps only the latest view.
        getAudioPlayerMap().put((contentElement as AudioElement).audioSourceUrl, (holder as AudioViewHolder).audioView!!)
        (holder as AudioViewHolder).audioView?.setAudioClickListener(getPlayerHelper())
      }
      else if (holder is MediaViewHolder) {
        val previousIsImage: Boolean = position >= 1 && elements.get(position - 1) is ImageElement
        if (position + 1 < elements.size && elements.get(position + 1) is ImageElement) {
          (holder as MediaViewHolder).layout?.paddingBottom
        }
      }
      else if (holder is ContentViewHolder) {
        // The flag makes bindContentDetail run once per header holder, however often the header is
        // rebound.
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
        this@NewsDetailActivity.setHeaderHolder(ContentViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.activity_news_detail_content_header, null)))
        return this@NewsDetailActivity.getFollowViewHolder()!!
      }
      else if (elementType === ElementType.Footer) {
        // Always the activity's single reply holder; the non-null assertion throws if it was not
        // created first.
        return this@NewsDetailActivity.getReplyViewHolder()!!
      }
      else {
        return super.onCreateTypedHolder(parent, elementType)
      }
    }

    public override fun onBindImage(holder: RecyclerView.ViewHolder, element: ContentElement, position: Int): Unit {
      val imageElement: ImageElement = element as ImageElement
      val holder = holder as MediaViewHolder
      val layoutParams: RelativeLayout.LayoutParams? = GlideUtils.setLayoutSize(getActivity(), isLoaded(), (holder as MediaViewHolder).layout, (holder as MediaViewHolder).image, imageElement.imageUrl, imageElement.width, imageElement.height)
      // Without layout params the element is marked 0 by 0.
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
        GlideUtils.listener = getGlideManager()
        val linkedList: LinkedList<String>? = GlideUtils.pendingUrls
        if (linkedList != null && !linkedList.isEmpty()) {
          GlideUtils.loadNewsDetail(getActivity(), GlideUtils.pendingUrls.poll(), this@NewsDetailActivity.getScrolling(), this@NewsDetailActivity.getAutoPlay(), 0)
          // Auto-play is switched off after one queued URL is taken, so later binds fall through
          // to showImage; while the queue is empty it stays on and this bind loads nothing.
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
      // Null or empty links are ignored.
      if (TextUtils.isEmpty(url)) {
        return
      }
      // Trusted hosts are resolved through parseUrl; the answer comes back to update as a
      // ParseUrlResult.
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
    public override fun onDone(utteranceId: String?): Unit {
      Log.i("TTSListener", "onDone utteranceId:" + utteranceId)
      // The index advances before the next play call; when playTtsPage() reports false, playback
      // moves to playTtsContinue().
      this@NewsDetailActivity.setTtsIndex(this@NewsDetailActivity.getTtsIndex() + 1)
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

  private var adapter: ElementAdapter? = null

  private var activity: NewsDetailActivity? = this

  private var adContainerView: View? = null

  private val adUnitId: String

  private var audioPlayers: HashMap<String, AudioPlayerNews>? = null

  private var autoPlay: Boolean = true

  private var autoPlay2: Boolean = true

  public lateinit var avatarView: ImageView

  private var bottomView: View? = null

  public lateinit var commentCountView: TextView

  private var commentPage: Int = 0

  private var contentDetail: ContentDetail? = null

  private var contentView: View? = null

  private var currentCid: String? = null

  private var currentSource: String? = ""

  private var downloadHelper: LanguageSelectListener? = null

  private var followTV: Button? = null

  private var followed: Boolean = false

  private var glideManager: GlideUtils.Listener? = null

  private var headerHolder: ContentViewHolder? = null

  private var hasMultipleImages: Boolean = false

  private var imageUrlList: ArrayList<String>? = ArrayList()

  private var isPaused: Boolean = false

  private var isPlainReplies: Boolean = false

  private var isTtsSpeaking: Boolean = false

  private var lastDateline: String? = null

  private var lastRefreshTime: Long = 0L

  private var lastVisibleItem: Int = 0

  private var layoutPanel: View? = null

  private var layoutSimBBS0: View? = null

  private val logTag: String

  private var luckyResult: GetLuckyResult? = null

  private var nextStart: String? = null

  private var viewCache: HashMap<Int, View?>? = null

  private var receiver: BroadcastReceiver? = null

  private var relatedAdapter: TreeAdapter? = null

  private var relatedItems: ArrayList<ThreadListItem>? = null

  private var replyAdapter: ReplyAdapter2? = null

  private var replyCount: Int = 0

  private var replyCountView: TextView? = null

  private val replyItems: ArrayList<TreeNode<*>> = ArrayList()

  private var replyViewHolder: FooterHolder? = null

  private var scrollPosition: Int = 0

  private var showGiftResult: ShowGiftResult? = null

  private var threadItem: ThreadListItem? = null

  private var voteResult: GetVoteResult? = null

  /**
   * Reads autoPlay2, the field setAutoPlay writes.
   */
  public fun getAutoPlay(): Boolean {
    return autoPlay2
  }

  public fun getLastVisibleItem(): Int {
    return lastVisibleItem
  }

  /**
   * Backed by hasMultipleImages.
   */
  public fun getScrolling(): Boolean {
    return hasMultipleImages
  }

  /**
   * Backed by isTtsSpeaking, the field setScrollEnabled writes.
   */
  public fun getScrollEnabled(): Boolean {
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
    this.isTtsSpeaking = scrollEnabled
  }

  // Looks views up by id once and keeps them for later calls.
  public fun findCustomView(id: Int): View? {
    // A null lookup is cached as null and looked up again on the next call, so missing views are
    // retried.
    if (viewCache == null) {
      viewCache = HashMap<Int, View?>()
    }
    var view: View? = (viewCache as HashMap<Int, View?>).get(id)
    if (view == null) {
      view = findViewById(id)
      (viewCache as HashMap<Int, View?>).put(id, view)
    }
    return view
  }
}
