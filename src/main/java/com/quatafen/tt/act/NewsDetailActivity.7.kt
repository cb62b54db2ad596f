package com.quatafen.tt.act

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.adapter.GiftDetailAdapter
import com.google.android.gms.ads.nativead.NativeAd
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.ContentDetail
import com.quatafen.tt.modules.GetLuckyResult
import com.quatafen.tt.modules.GetVoteResult
import com.quatafen.tt.modules.ShowGiftResult
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.service.MService
import com.dortarel.widget.glide471library.GlideUtils
import app.dialog.SendReplyDialog
import app.detail.DetailCallback
import helper.DetailHelper
import holder.ContentViewHolder
import holder.FooterHolder
import evmelor.com.zenravia.AudioPlayerNews
import app.media.AudioClickListener
import com.zhihu.matisse.Matisse
import t1.f_2
import app.tree.TreeNode
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts

class NewsDetailActivity : BaseActivity() {
    lateinit var layoutEditClick: View
    private var viewTime = 0
    private var nativeAd: NativeAd? = null
    private var headerHolder: ContentViewHolder? = null
    private var footerHolder: FooterHolder? = null
    private var favorite = false
    private var receiver: BroadcastReceiver? = null
    private var currentCid: String? = null
    private var audioManager: AudioManager? = null
    private var language = 0
    private var checkedIndex = 0
    private var mAdapter: MyAdapter? = null
    private var pageIndex = 0
    private var showGiftResult: ShowGiftResult? = null
    private var luckyResult: GetLuckyResult? = null
    private var voteResult: GetVoteResult? = null
    private var lastRefreshTime = 0L
    lateinit var commentCountFormat: String
    private var textViewComTitle: TextView? = null
    private var contentRv: RecyclerView? = null
    lateinit var layoutReplyBtn: View
    private var loadingView: View? = null
    private var textViewComment: TextView? = null
    lateinit var layoutReport: View
    private var contentView: View? = null
    lateinit var layoutTopUserIcon: View
    private var actionButton: Button? = null
    lateinit var textViewFollowTitle: TextView
    private var actionButton2: Button? = null
    private var threadItem: ThreadListItem? = null
    private var bbsButton3: Button? = null
    private var imageViewHome: View? = null
    private var bbsButton4: Button? = null
    private var layoutSimBBS0: View? = null
    private var layoutSimBBS1: View? = null
    private var layoutSimBBS2: View? = null
    private var layoutSimBBS3: View? = null
    lateinit var layoutTTS: View
    private var newsRecycler: RecyclerView? = null
    private var followed = false
    private var upLoadImgHelper: SendReplyDialog? = null
    private var fullscreenShown = false
    private var giftAdapter: GiftDetailAdapter? = null
    private var activity: NewsDetailActivity = this
    private var requestOptions: f_2? = null
    private var webChromeClientMap: HashMap<String, CustomViewChromeClient>? = null
    private var audioPlayers: HashMap<String, AudioPlayerNews>? = null
    private var isChineseSimplified = false
    private var checkedValue: String? = null
    private val contentItems: ArrayList<TreeNode<*>> = ArrayList()
    private var detailCallback: DetailCallback? = null
    private var glideManager: GlideUtils.Listener? = null
    private val logTag: String = ""
    private var notifyPosition = -1
    private var imageAdapterLoader: AudioClickListener? = null
    private var detailHelper: DetailHelper? = null
    private var commentPage = 0

    fun setImageViewHome(imageViewHome: View?) {
        this.imageViewHome = imageViewHome
    }

    /**
     * Assigns loadingView, which initReplyView also fills from the same id.
     */
    fun setLayoutAllReply(layoutAllReply: View?) {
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

    /**
     * Assigns contentView, which initRecommendView also fills.
     */
    fun setLayoutSimBBSButton(layoutSimBBSButton: View?) {
        this.contentView = layoutSimBBSButton
    }

    fun isFullscreenShown() : Boolean{
        return fullscreenShown
    }

    /**
     * A null root is ignored. The footer holder's fields are set only if a footer holder already
     * exists. contentRv and the holder's replyRecyclerView are looked up with the same id.
     */
    fun initReplyView(rootView:View?) {
        if(rootView==null) return
        footerHolder?.layoutReplys = rootView.findViewById(R.id.layoutReplys)
        footerHolder?.layoutAllReply = rootView.findViewById(R.id.layoutAllReply)
        footerHolder?.replyRecyclerView = rootView.findViewById(2131361948)

        textViewComTitle = rootView.findViewById(R.id.textViewComTitle)

        contentRv = rootView.findViewById(2131361948)
        loadingView = rootView.findViewById(R.id.layoutAllReply)
        textViewComment = rootView.findViewById(R.id.textViewCommentCount)
    }
    fun initRecommendView(rootView:View?) {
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
        if (views == null) {
            return false
        }
        // Only an isOwner of exactly "1" together with a selfUrl other than "" counts as the
        // user's own view. A null view gives false.
        return ("1"==views.isOwner ) && ("" != views.selfUrl)
    }

    fun clearReceiver(){
        // Unregisters only when a receiver was registered. receiver keeps its reference
        // afterwards.
        receiver?.let { unregisterReceiver(it) }
    }
    fun isOriginalView(views: ContentDetail.View?):Boolean {
        // True only when type is exactly "original". A null view or a null type gives false.
        return views?.type?.let { "original" == it } ?: false
    }

    fun getNewsId():String?{
        return currentCid
    }

    fun getWebChromeClientMap():HashMap<String,CustomViewChromeClient>?{
        return webChromeClientMap
    }
    fun getAudioPlayerMap():HashMap<String,AudioPlayerNews>?{
        return audioPlayers
    }
    fun pauseAllAudio(){
        audioPlayers?.let {
            // Each pause has its own try, so one failing player does not stop the others from
            // pausing.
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
    /**
     * Clears the content list's views first, then stops and destroys every tracked WebView, then
     * stops every audio player. Each step has its own try, so one failure does not skip the rest.
     */
    fun releaseWebAndAudio(){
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
                            // stopLoading runs before destroy so that no load is still in progress
                            // on a destroyed WebView.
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

    /**
     * Records the chosen vote index and value and marks the given check image. Other options'
     * images are not changed here.
     */
    fun selectVoteOption(index: Int, value: String?, imageViewCheck: ImageView) {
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
        loadReplies()
    }

    /**
     * Only the value 1 shows "followed". Every other value, including 0, shows "follow". Both the
     * header holder's label and the title label are updated.
     */
    fun updateFollowState(tvFollowTitleText:Int){
        if(tvFollowTitleText == 1){
            headerHolder?.textViewFollow?.setText(R.string.followed)
            textViewFollowTitle.setText(R.string.followed)
        }else{
            headerHolder?.textViewFollow?.setText(R.string.follow)
            textViewFollowTitle.setText(R.string.follow)
        }
    }

    fun updateFollowStateByText(followValue:String?){
        // The text is turned into a number by AppUtils.parseIntOrZero. Only a result of 1 shows
        // "followed".
        updateFollowState(AppUtils.parseIntOrZero(followValue))
    }

    fun showGiftList() {
        // The gift layout is shown only for a non-empty gift list with an existing adapter.
        // Otherwise its visibility is left as it was.
        if (showGiftResult == null) return
        if (showGiftResult?.gift_list != null && showGiftResult?.gift_list!!.size > 0) {
            if (giftAdapter != null) {
                giftAdapter?.setGifts(showGiftResult?.gift_list)
                footerHolder?.layoutGift?.visibility = View.VISIBLE
            }
        }
    }

    fun showLucky() {
        if (luckyResult == null) return
        // The lucky image appears only when a picture URL is present. The text is set to INVISIBLE
        // rather than GONE, so it keeps its space in the layout.
        if (luckyResult?.lucky != null && !TextUtils.isEmpty(luckyResult?.lucky?.pic)) {
            footerHolder?.imageViewLucky?.visibility = View.VISIBLE
            footerHolder?.textViewLucky?.visibility = View.INVISIBLE
            app.util.GlideUtils.loadUrl(activity, requestOptions, luckyResult?.lucky?.pic, footerHolder?.imageViewLucky)
            // The click needs a login. It reads the lucky id at click time, so it uses the latest
            // luckyResult rather than the one present when the listener was set.
            footerHolder?.imageViewLucky?.setOnClickListener {
                if (AppUtils.checkLogin()) {
                    MyApp.getInstance().api.doLucky(getNewsId(), getLuckyResult()?.lucky?.l_id, this)
                    LoadingUtils.showLoading(getActivity(), 0, false)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            // Request code 1 is the image picker. Only the first picked item is used, and a null
            // first item shows a retry toast instead.
            if (requestCode == 1) {
                val list = Matisse.obtainResult(data)
                if (list != null && list.size > 0) {
                    val uri = list[0]
                    if (uri == null) {
                        Toasts.show(activity, R.string.pic_empty_retry)
                        return
                    }
                    if (upLoadImgHelper != null) {
                        upLoadImgHelper!!.onImageSelected(activity, uri)
                    }
                }
            } else if (requestCode == AppUtils.REQUEST_CODE_PHOTO) {
                if (upLoadImgHelper != null) {
                    AppUtils.handlePhotoResult(resultCode, data, upLoadImgHelper?.photoTarget)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val region = SessionManager.getInstance().getRegion()
        // "TW" sets language 1 and "HK" sets language 2. Any other region leaves language at 0.
        if ("TW" == region) {
            language = 1
            isChineseSimplified = false
        } else if ("HK" == region) {
            language = 2
            isChineseSimplified = false
        }
        // Views and listeners are set up before the progress dialog and the detail request, so
        // results can be bound when they arrive.
        initViews()
        initListeners()
        LoadingUtils.showLoading(this, 0, false)
        requestDetail()
        // commentCountFormat is lateinit. Reading it before this line throws.
        commentCountFormat = resources.getString(R.string.comments_count_str)
        AppUtils.log(logTag, "onCreate")
    }

    override fun onDestroy() {
        AppUtils.log(logTag, "onDestroy")
        // Requests are cancelled before resources and players are released. The native ad is
        // destroyed before super.onDestroy.
        GlideUtils.clearCaches()
        cancelRequests()
        releaseResources()
        clearReceiver()
        releaseWebAndAudio()
        nativeAd?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Volume keys change the music stream directly, with FLAG_REMOVE_SOUND_AND_VIBRATE so the
        // change makes no sound or vibration. The event is still passed to super in both branches.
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
        AppUtils.log(logTag, "onPause")
        // viewTime held the resume time in seconds; it becomes the seconds spent on the page
        viewTime = (System.currentTimeMillis() / 1000).toInt() - viewTime
        AppUtils.log(logTag, "request viewtime")
        MyApp.getInstance().api.setViewTime(currentCid, "" + viewTime, "app2", null)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Request code 1 opens PostAct once permission is granted. A denial shows a toast and the
        // permission-denied notice.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PostAct.start(activity)
            } else {
                Toast.makeText(activity, R.string.write_permission_disable, Toast.LENGTH_SHORT).show()
                MainActivity.showPermissionDenied(activity)
            }
        } else if (requestCode == AppUtils.REQUEST_CODE_WRITE_PERMISSION && grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toasts.show(activity, R.string.permission_write_denied)
            MainActivity.showPermissionDenied(activity)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        AppUtils.log(logTag, "onReStart")
        super.onRestart()
    }

    override fun onResume() {
        // Stores the resume instant in whole seconds. onPause subtracts it from the pause instant,
        // so every pause must follow a resume for the value to mean seconds viewed. For example,
        // resume at 1000 s and pause at 1045 s reports "45".
        viewTime = (System.currentTimeMillis() / 1000).toInt()
        AppUtils.log(logTag, "onResume")
        MService.setCurrentActivity(this)
        // Every audio player is paused each time the page comes back to the front, so none resumes
        // playing on its own.
        pauseAllAudio()
        // refresh the item that was left pending, once the adapter holds it
        if (notifyPosition != -1 && mAdapter != null) {
            // If the adapter holds notifyPosition or fewer items, the position stays pending and
            // is tried again on the next resume.
            if (mAdapter!!.getCount() > notifyPosition) {
                mAdapter?.l(notifyPosition)
                notifyPosition = -1
            }
        }
        GlideUtils.initScreenWidth(this)
        super.onResume()
    }

    override fun onStart() {
        AppUtils.log(logTag, "onStart")
        super.onStart()
    }

    override fun onStop() {
        AppUtils.log(logTag, "onStop")
        super.onStop()
    }

}
