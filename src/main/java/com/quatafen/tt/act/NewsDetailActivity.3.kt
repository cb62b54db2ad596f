package com.quatafen.tt.act

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.forum.DirAdapter
import callback.ContentHandler
import callback.IntHandler
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.ContentDetail
import com.quatafen.tt.modules.GetVoteResult
import com.quatafen.tt.modules.ReplyItem
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.service.MService
import app.api.DbHelper
import app.dialog.TtsTimingDialog
import app.element.NewsContentFooterElement
import app.element.NewsContentHeaderElement
import app.fans.GygListFragment
import holder.ContentViewHolder
import holder.FooterHolder
import imageload.ImageOptions
import app.tree.TreeDir
import app.tree.TreeAdapter
import app.tree.TreeNode
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts

class NewsDetailActivity : BaseActivity() {
    var imageIndex: Int = 0
    private var countDownTimer: CountDownTimer? = null
    private var timingList: ArrayList<Int>? = null
    private var headerHolder: ContentViewHolder? = null
    private var footerHolder: FooterHolder? = null
    private var imageLoadConfig: NewsContentHeaderElement? = null
    private var receiver: BroadcastReceiver? = null
    private var imageLoadOptions: NewsContentFooterElement? = null
    var newsId: String? = null
    var bannerNumber: Int = 0
    private var contentDetail: ContentDetail? = null
    var voteResult: GetVoteResult? = null
    lateinit var imageViewCollect: ImageView
    private var commentRecycler: RecyclerView? = null
    lateinit var textViewFollowTitle: TextView
    var threadItem: ThreadListItem? = null
    private var coverImage: ImageView? = null
    private var headerTitleView: TextView? = null
    private var commentAdapter: TreeAdapter? = null
    var mLoading: Boolean = false
    var countdownListener: TtsTimingDialog? = null
    var contentKey: String? = null
    var activity: NewsDetailActivity? = this
    private var autoPlay: Boolean = true
    var replyCount: Int = 0
    var contentDetailCache: HashMap<String, ContentDetail>? = null
    private var imageOptions: ImageOptions? = null
    var imageViews: ArrayList<ImageView> = ArrayList()
    private var commentDecorator: IntHandler? = null
    private val commentList: ArrayList<TreeNode<*>> = ArrayList()
    var contentHandler: ContentHandler? = null
    private var replyId: String? = null
    var mActionBarSize: Int = 0
    private var mHeaderHeight: Int = 0
    private var countdownTotal: Long? = null
    var countdownRemaining: Long? = null

    fun setupCommentList() {
        val padding = 10
        if (this.commentRecycler != null) {
            this.commentRecycler!!.setPadding(0, padding, 0, 0)
        }
        // Skin mode uses a dark background; otherwise the background is white.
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
        this.commentAdapter = TreeAdapter(this.commentList, listOf(
            DirAdapter(this.newsId, AppUtils.isBbsIdValid(this.threadItem?.bbsid), false, this.commentDecorator)))
        this.commentAdapter!!.setOnTreeNodeListener(object : TreeAdapter.TreeClickListener {
            override fun onClick(node: TreeNode<*>, holder: RecyclerView.ViewHolder): Boolean {
                val dir = node.getContent() as TreeDir
                val item: ReplyItem? = dir.reply
                if (item != null) {
                    // The last argument is true only when the reply reports a size above zero.
                    ReplyListAct.open(activity, newsId, item.rid, 1, item.getSizeInt() > 0)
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
            this.commentRecycler!!.setAdapter(this.commentAdapter)
        }
    }

    fun bindView() {
        if (this.contentDetail == null) {
            return
        }
        this.imageLoadConfig = NewsContentHeaderElement("")
        this.imageLoadOptions = NewsContentFooterElement("")
        fillThreadInfo()
        val view = this.contentDetail!!.view
        if (view != null) {
            // autoPlay stays true until a view loads. It is then true only when user_sex is
            // exactly "female".
            this.autoPlay = "female" == view.user_sex
            app.util.GlideUtils.loadAvatar(this, this.imageOptions, view.authorid, coverImage)
            if (headerTitleView != null) {
                headerTitleView!!.setText(decodeText(view.src))
            }
            loadHtmlContent(view.content, view.title)
            // The collect icon shows whether this thread is already stored in DbHelper.
            if (DbHelper.hasCachedThread(this.newsId)) {
                imageViewCollect.setImageResource(R.mipmap.icon_sc_down)
            } else {
                imageViewCollect.setImageResource(R.mipmap.icon_sc)
            }
            // A missing or empty bbsid is filled from the loaded view; a non-empty one is kept.
            if (threadItem?.bbsid == null || "" == threadItem?.bbsid) {
                threadItem!!.bbsid = view.bbsid
            }
            threadItem!!.src = view.src
            threadItem!!.sitename = view.sitename
            // The thread is saved to the list only when the view's bbsid is not disabled; this
            // save keeps the id.
            if (!AppUtils.isDisabled(view.bbsid)) {
                GygListFragment.saveThread(threadItem)
            }
            // The item is saved without its id, which is restored afterwards
            val id = threadItem!!.id
            threadItem!!.id = null
            DbHelper.saveFavoriteThread(threadItem, "")
            threadItem!!.id = id
        }
        // Runs even when the detail has no view.
        cancelAutoPlayTimer()
    }

    fun refreshTitleViews() {
        if (this.contentDetail == null) {
            return
        }
        // Each header view is updated only if both the holder and that view exist.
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
        if (this.voteResult == null) return
        val resString = resources.getString(R.string.ticket)
        // With no title or no option list, the vote layout is left as it is and nothing is added.
        if (TextUtils.isEmpty(voteResult?.title) || voteResult?.list == null) {
            return
        }
        if (this.footerHolder != null && this.footerHolder!!.voteLayout != null) {
            this.footerHolder!!.voteLayout!!.setVisibility(View.VISIBLE)
        }
        if (this.footerHolder != null && this.footerHolder!!.voteTitle != null) {
            footerHolder!!.voteTitle!!.setText(voteResult?.title)
        }
        // Only an is_over that parses to 1 closes the vote; any other value leaves voting open.
        val isOver = AppUtils.parseIntOrZero(voteResult?.is_over) == 1
        if (isOver) {
            footerHolder?.voteButton?.setVisibility(View.GONE)
        } else {
            footerHolder?.voteButton?.setVisibility(View.VISIBLE)
            footerHolder?.voteButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // While scrollEnabled is false the vote is still open to this screen.
                    // Submitting sets it to true, so a second tap only shows already_vote. The
                    // success toast is shown without waiting for the request.
                    if (!scrollEnabled) {
                        MyApp.getInstance().api.submitVote(newsId, voteResult?.v_id, checkedValue, null)
                        Toasts.showText(activity, R.string.vote_ok)
                        setScrollEnabled(true)
                    } else {
                        Toasts.showText(activity, R.string.already_vote)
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
                        // Shows the result count followed by the ticket string.
                        textViewVoteNumber.setText("${item.result} $resString")
                        imageViewCheck.setVisibility(View.GONE)
                    } else {
                        // The tag is the option's position in voteResult.list, which is used for
                        // both imageViews and the list.
                        inflate.setTag(index)
                        textViewVoteNumber.setVisibility(View.GONE)
                        imageViews.add(imageViewCheck)
                        inflate.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val tag = v.getTag() as Int
                                // Tapping the option that is already checked changes nothing.
                                if (tag == checkedIndex) return
                                if (checkedIndex >= 0 && checkedIndex < imageViews.size) {
                                    // The previously checked option goes back to the unchecked
                                    // icon.
                                    imageViews.get(checkedIndex).setImageResource(R.mipmap.icon_tp_01)
                                }
                                if (tag >= 0 && tag < imageViews.size) {
                                    if (tag < voteResult?.list!!.size) {
                                        val voteItem = voteResult?.list!!.get(tag)
                                        setCheckedImage(tag, voteItem.`val`, imageViews.get(tag))
                                    }
                                }
                            }
                        })
                    }
                    // The first option is preselected, even when the vote is over and its check
                    // image is hidden.
                    if (index == 0) {
                        setCheckedImage(0, item.`val`, imageViewCheck)
                    }
                    footerHolder?.voteOptionsLayout?.addView(inflate)
                }
            }
        }
    }

    fun registerRefreshReceiverForComments() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.action != null) {
                    val action = intent.action
                    if (action == MService.postOkAction) {
                        // The loading indicator is hidden on both success and failure, whichever
                        // post sent the broadcast.
                        LoadingUtils.hideLoading()
                        if (this@NewsDetailActivity.replyDialog != null) {
                            this@NewsDetailActivity.replyDialog!!.dismiss()
                        }
                        val stringExtra = intent.getStringExtra(AppUtils.intentStringKey)

                        // The reply list opens only for a post whose broadcast extra matches this
                        // screen's lastRefreshTime. A lastRefreshTime of 0 never matches, and
                        // neither does an extra that parses to 0.
                        if (activity != null && !activity!!.isFinishing() && lastRefreshTime != 0L && lastRefreshTime == AppUtils.parseLongOrZero(stringExtra)) {
                            this@NewsDetailActivity.openReplyList()
                        }
                    } else if (action == MService.postFailAction) {
                        LoadingUtils.hideLoading()
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(MService.postOkAction)
        intentFilter.addAction(MService.postFailAction)
        registerReceiver(this.receiver, intentFilter)
    }

    fun requestDetail() {
        // A null replyId becomes an empty string and stays so for later requests.
        if (replyId == null) {
            replyId = ""
        }
        MyApp.getInstance().api.getReplyList(newsId, "", replyId, this)
    }

    /**
     * Visibility is applied on every call. At or below the action bar height, alpha is left as it
     * was.
     */
    fun updateHeaderAlpha(visible: Boolean, scrollY: Int) {
        if (this.coverImage != null) {
            this.coverImage!!.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
        }
        if (this.headerTitleView != null) {
            this.headerTitleView!!.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
        }
        this.textViewFollowTitle.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
        // Fades in between the action bar height and the header height. For example, with
        // mActionBarSize 150 and scrollY 200, alpha is 50 / 100 = 0.5.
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
            // Past the header, alpha is forced to 1 only when the cover is missing or not yet
            // fully opaque, so repeated scrolls skip the updates.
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
        ReplyListAct.open(activity, this.newsId, "", 0, false)
    }

    fun startCountDownTimer() {
        val list = timingList
        if (list != null) {
            // Index 0 never starts a timer, and neither does an index past the end of timingList.
            if (imageIndex > 0 && imageIndex < list.size) {
                // Timing entries are seconds; one extra second is added
                countdownTotal = list[imageIndex].toLong() * 1000L + 1000L
                stopCountDownTimer()
                val timer = object : CountDownTimer(countdownTotal!!, 1000L) {
                    override fun onFinish() {
                        Log.i(logTag, "countDownTimer onFinish sysTime:" + System.currentTimeMillis())
                        // Resetting to 0 means a later startCountDownTimer call does nothing until
                        // imageIndex is set again.
                        imageIndex = 0
                        stopAudioPlayback()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        // Keeps the last tick's value; it is not cleared when the timer finishes.
                        countdownRemaining = millisUntilFinished
                        countdownListener?.setRemainingTime(millisUntilFinished)
                        Log.i(logTag, "countDownTimer onTick millisUntilFinished:" + millisUntilFinished + "sysTime:"
                                + System.currentTimeMillis())
                    }
                }
                countDownTimer = timer
                timer.start()
            }
        }
    }
}
