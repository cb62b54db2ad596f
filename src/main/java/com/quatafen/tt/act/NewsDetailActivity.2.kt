package com.quatafen.tt.act

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.b_2
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import callback.LinkDialogListener
import callback.OnTimingSelectListener
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.GetVoteResult
import com.quatafen.tt.modules.ShowGiftResult
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.dortarel.widget.glide471library.GifImage6Park
import app.api.DbHelper
import app.dialog.LanguageSetDialog
import app.dialog.SendReplyDialog
import java.io.File
import java.io.FileNotFoundException
import java.util.Date
import app.listener.ItemClickListener
import evmelor.com.zenravia.AudioPlayerNews
import app.util.AppUtils
import app.util.ScreenshotUtils
import app.util.SessionManager
import app.util.ShareDialogs
import app.util.Toasts
import app.util.TtsManager

@Suppress("LateinitUsage", "DEPRECATION", "UNUSED_PARAMETER")
class NewsDetailActivity : BaseActivity() {
    lateinit var layoutEditClick: View
    private var nativeAd: com.google.android.gms.ads.nativead.a_2? = null
    private var stringList: ArrayList<String>? = null
    private var threadItems: ArrayList<ThreadListItem>? = null
    private var headerView: View? = null
    private var receiver: BroadcastReceiver? = null
    private var job: m8.r_2? = null
    var currentIndex: Int = 0
    private var counter: Int = 0
    var giftResult: ShowGiftResult? = null
    private var voteResult: GetVoteResult? = null
    private var lastTime: Long = 0
    lateinit var replyCountView: TextView
    private var titleView: TextView? = null
    lateinit var imageViewCollect: ImageView
    private var listView: RecyclerView? = null
    lateinit var layoutReplyBtn: View
    lateinit var imageViewShare: ImageView
    lateinit var layoutReport: View
    lateinit var layoutTopUserIcon: View
    private var leftButton: Button? = null
    lateinit var textViewFollowTitle: TextView
    private var centerButton: Button? = null
    private var threadListItem: ThreadListItem? = null
    private var rightButton: Button? = null
    private var imageViewHome: View? = null
    private lateinit var coverImage: ImageView
    private lateinit var headerTitleView: TextView
    lateinit var ttsButton: ImageView
    private var footerView: View? = null
    lateinit var layoutTTS: View
    private var emptyView: View? = null
    private var textList: ArrayList<String> = ArrayList()
    private var audioPlayers: HashMap<String, AudioPlayerNews>? = null
    private var itemClickListener: ItemClickListener? = null
    private var pendingText: String? = null
    private var adapterHolder: LinkDialogListener? = null
    private var startTime: Long? = null
    private var replyAlertResultListener: OnTimingSelectListener? = null
    private var lastPosition: Int = 0
    var clickListener: View.OnClickListener? = null

    override fun loadData() {
        textViewFollowTitle = findViewById<View>(R.id.textViewFollowTitle) as TextView
        replyCountView = findViewById<View>(R.id.textViewReplyCount) as TextView
        imageViewCollect = findViewById<View>(R.id.imageViewCollect) as ImageView
        layoutReplyBtn = findViewById<View>(R.id.layoutReplyBtn)
        imageViewShare = findViewById<View>(R.id.imageViewShare) as ImageView

        coverImage = findViewById<View>(R.id.imageFaceHeader) as ImageView
        headerTitleView = findViewById<View>(R.id.textViewHeaderTitle) as TextView
        imageViewHome = findViewById<View>(R.id.imageViewHome) as ImageView
        // The view's context is cast to Activity, so this handler only works while the button sits
        // inside an Activity.
        imageViewHome!!.setOnClickListener { v -> (v.context as Activity).finish() }
        ttsButton = findViewById<View>(R.id.ttsButton) as ImageView
        layoutTTS = findViewById<View>(R.id.layoutTTS)
            // All of these calls look up contentRv again by id rather than holding one reference.
            findViewById<RecyclerView>(R.id.contentRv).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.contentRv).setItemViewCacheSize(20)
            findViewById<RecyclerView>(R.id.contentRv).setDrawingCacheEnabled(true)
            findViewById<RecyclerView>(R.id.contentRv).setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
            (findViewById<RecyclerView>(R.id.contentRv).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        // In skin mode the list gets the dark background, otherwise white. The pull-refresh
        // container below follows the same rule.
        if(SessionManager.getInstance().isSkinMode)
            findViewById<RecyclerView>(R.id.contentRv)?.setBackgroundColor(Color.parseColor("#1d1d1f"))
        else
            findViewById<RecyclerView>(R.id.contentRv)?.setBackgroundColor(Color.parseColor("#ffffff"))
        // Below TtsManager's minimum SDK the TTS entry is hidden, although its click listener is
        // still attached.
        if (Build.VERSION.SDK_INT < TtsManager.getMinSdk()) {
            layoutTTS.setVisibility(View.GONE)
        }
        layoutTTS.setOnClickListener {onTtsToggleClicked()}
        // Tapping the top TTS icon swaps it for the sub-layout that holds the play, close and
        // timing buttons.
        findViewById<GifImage6Park>(R.id.ttsTopButton).setOnClickListener {
                findViewById<LinearLayout>(R.id.ttsTopPlaySubLayout)!!.setVisibility(View.VISIBLE)
                findViewById<GifImage6Park>(R.id.ttsTopButton)!!.setVisibility(View.GONE)

        }
        findViewById<ImageView>(R.id.ttsTopButtonPlay).setOnClickListener {onTtsToggleClicked()}
        findViewById<ImageView>(R.id.ttsTopButtonClose).setOnClickListener{resetTtsState()}
        findViewById<ImageView>(R.id.ttsTopButtonTiming).setOnClickListener {showTimingDialog()}
        // The home button is shown only when isSkinModeOrGuest() is true.
        imageViewHome!!.setVisibility(if(isSkinModeOrGuest()) View.VISIBLE else View.GONE)
        layoutTopUserIcon = findViewById<View>(R.id.layoutTopUserIcon)
        layoutTopUserIcon.setOnClickListener {openChannel()}
        layoutReport = findViewById<View>(R.id.layoutMore)
        layoutReport.setOnClickListener {
            ShareUserAct.start(this, getNewsId(), "", getThreadListItem()?.title, "", getContentDetail()?.view)
        }
        layoutEditClick = findViewById<View>(R.id.layoutEditClick)
        layoutEditClick.setOnClickListener {
            if(AppUtils.isLoggedInOrRedirect()){
                // The reply id is cleared first, so a reply started here targets the thread and
                // not a reply picked earlier.
                setReplyId("")
                setReplyDialog(SendReplyDialog.newInstance(mContext, getAdapterHolder(), getNewsId(), getPageKey()))
            }

        }
        textViewFollowTitle.setOnClickListener{toggleFollow()}
        layoutReplyBtn.setOnClickListener {
            ReplyListAct.start(mContext, getNewsId(), "", 0, false)
        }
        imageViewShare.setOnClickListener {
            ShareDialogs.showShareDialog(mContext, getContentDetail()?.shareInfo, getNewsId(), isOriginalView(getContentDetail()?.view), View.OnClickListener {
                val strarr = mContext.resources.getStringArray(R.array.lau_array)
                val langslist = ArrayList<String>()
                // Language names are copied from the lau_array resource. An empty array gives the
                // dialog an empty list.
                if (strarr != null && strarr.isNotEmpty()){
                    for (item in strarr)
                        langslist.add(item);
                }

                LanguageSetDialog.show(mContext, getLanguage(), langslist, getDownloadHelper());

            }, View.OnClickListener {
                    // Without storage permission this tap only asks for it. No capture is taken,
                    // so the user has to tap again once it is granted.
                    if (b_2.a(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        MainActivity.requestStoragePermission(mContext, true)

                    } else {

                        Toasts.showHint(mContext, R.string.screenshot_create)
                        // One fixed file name is shared by every capture. An unsaved capture is
                        // replaced by the next one.
                        val dname = "screenshoot.png"
                        // The worker thread only waits 100 ms and then posts back. The capture
                        // itself runs on the UI thread because it reads the RecyclerView's views.
                        val generaterunnable = Runnable {
                                Thread.sleep(100L);
                                if(mContext!=null){
                                    mContext.runOnUiThread{
                                        try {
                                            val currentpath = ScreenshotUtils.saveScreenshot(findViewById<RecyclerView>(R.id.contentRv), dname, getReplyViewHolder(), getContentDetail()?.showType)
                                            // The screenshot dialog opens only when a non-empty
                                            // path comes back.
                                            if (!TextUtils.isEmpty(currentpath)) {
                                                ShareDialogs.showScreenshotDialog(mContext, getContentDetail()?.shareInfo, currentpath) { v ->
                                                    val laudate = Date()
                                                    DateFormat.format("MM/dd/hh:mm:ss", laudate);
                                                    val launame = laudate.getTime().toString() + ".png"
                                                    val path = AppUtils.imageSavePath
                                                    val fullpath = path + launame
                                                    // The capture is always written under the fixed
                                                    // name, so it is renamed to epoch milliseconds plus
                                                    // ".png" before being kept. Without the rename, the
                                                    // next capture would overwrite it. fullPath matches
                                                    // the renamed file only if imageSavePath ends with a
                                                    // separator.
                                                    File(path, dname).renameTo(File(path, launame))

                                                    var sucess = false
                                                    try {
                                                        // The success flag is set only when insertImage
                                                        // returns without throwing. Any exception leads to
                                                        // the save-failed toast instead.
                                                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), fullpath, launame, null)
                                                        sucess = true
                                                    } catch (e: FileNotFoundException) {
                                                        e.printStackTrace();
                                                    } catch (e: Exception) {
                                                        e.printStackTrace();
                                                    }


                                                    if (sucess) {
                                                        val show_string = mContext.getResources()
                                                            .getString(R.string.save_to);
                                                        Toasts.showMessage(mContext, show_string + fullpath);
                                                    } else {
                                                        Toasts.showToast(mContext, R.string.save_fail);
                                                    }


                                                }

                                            }
                                            // Every row is rebound after a capture attempt,
                                            // whether or not a path was returned.
                                            findViewById<RecyclerView>(R.id.contentRv).adapter?.notifyDataSetChanged()
                                        }catch(e:Exception){
                                            e.printStackTrace()
                                        }catch(e2:OutOfMemoryError){
                                            e2.stackTrace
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
            // The direction of the toggle is decided by type == 1 alone. is_collect and the icon
            // are then set to match.
            if (getThreadListItem()!!.type == 1) {
                getThreadListItem()!!.is_collect = 0
                getThreadListItem()!!.type = 2
                imageViewCollect.setImageResource(R.mipmap.icon_sc)
                // The delete is keyed by the item's current id. On the collect path below, the id
                // is set to null before saveCachedThread.
                DbHelper.deleteThreadListItem(getThreadListItem()!!.id)
                Toasts.showToast(mContext, R.string.collect_cancel)
            } else {
                getThreadListItem()!!.is_collect = 1
                imageViewCollect.setImageResource(R.mipmap.icon_sc_down)
                getThreadListItem()!!.id = null
                getThreadListItem()!!.type = 1
                DbHelper.saveCachedThread(getThreadListItem(), "")
                Toasts.showToast(mContext, R.string.collected)
            }
        }
        // Pull-to-refresh and load-more are both turned off, so the detail page never reloads or
        // pages by gesture.
        findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).setEnablePullTorefresh(false)

        findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).setEnablePullLoadMoreDataStatus(false)
        if(SessionManager.getInstance().isSkinMode)
            findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view)?.setBackgroundColor(Color.parseColor("#1d1d1f"))
        else
            findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view)?.setBackgroundColor(Color.parseColor("#ffffff"))
    }
}
