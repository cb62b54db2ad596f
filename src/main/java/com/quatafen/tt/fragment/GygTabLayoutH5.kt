/*
 * Shows the signed-in user's profile header (name, avatar, fan, follow and blacklist counts, and a
 * new-fans badge) and keeps it current. Data arrives through dataObserver once it is registered on
 * the shared MyApp data source. Registration happens in fetchData, in pull-to-refresh, and in the
 * local broadcast receiver. Header refreshes also come from EventBus login events, onResume and
 * onHiddenChanged, which read the session and write into the views bound in setupViews. The
 * receiver is registered in onCreate and removed in onDestroy, and the EventBus subscription is
 * disposed there too.
 */
package com.quatafen.tt.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.api.DbHelper
import app.fans.MineFragment
import app.fragment.BaseFragment
import app.util.AppUtils
import app.util.EventBus
import app.util.GlideUtils
import app.util.LoadingUtils
import app.util.SessionManager
import app.util.Toasts
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.ChannelAct
import com.quatafen.tt.act.FansAct
import com.quatafen.tt.act.LoginActivity
import com.quatafen.tt.act.MainActivity
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.act.PostAct
import com.quatafen.tt.modules.GetTaskResult
import com.quatafen.tt.utils.PostSendUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import app.observe.BaseObserver
import java.util.HashMap
import java.util.Observable
import java.util.Observer

/**
 * BaseFragment inflates getLayoutId and hands the root view to setupViews, which must run before
 * any method that touches the lateinit views.
 */
class GygTabLayoutH5 : BaseFragment() {
    private val tag = "GygTabLayoutH5"
    /**
     * Avatar load options: the decoded resource is cached on disk, and img_s is shown while
     * loading and on error.
     */
    private val requestOptions: RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .error(R.mipmap.img_s)
        .placeholder(R.mipmap.img_s)
    private var recyclerView: RecyclerView? = null
    /**
     * Filled from resources in setupViews; onResume picks one of these two as the background
     * depending on skin mode.
     */
    private var whiteColor = 0
    private var whiteDarkColor = 0
    private var scrollView: NestedScrollView? = null
    var refreshLayout: SmartRefreshLayout? = null
        private set
    lateinit var layoutFans: View
    lateinit var layoutFollow: View
    lateinit var layoutBlack: View
    lateinit var textViewFans: TextView
    lateinit var textViewFollow: TextView
    lateinit var textViewBlackList: TextView
    lateinit var textViewName: TextView
    lateinit var roundImageView: ImageView
    private var imageViewArrow: ImageView? = null
    lateinit var imageViewPost: ImageView
    var imageFansNew: ImageView? = null
        private set
    /**
     * Scroll offset saved when the fragment is hidden and restored when it is shown again, so the
     * user returns to the same position.
     */
    private var scrollY = 0
    var taskResult: GetTaskResult? = null
    /**
     * True until the first onResume or onHiddenChanged(false) has handled the header, which lets
     * those paths skip the extra loadData call on the first appearance.
     */
    private var firstResume = true
    lateinit var layoutFace: View
    /**
     * The subscription and its disposable live in fields so that onDestroy can dispose the
     * subscription after the view setup that created it.
     */
    private var loginSubscription: io.reactivex.Observable<Boolean>? = null
    private var loginDisposable: io.reactivex.disposables.Disposable? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_gyg_v3
    }

    override fun setupViews(view: View) {
        refreshLayout = view.findViewById(R.id.pullLayout)
        scrollView = view.findViewById(R.id.scrollView)
        // Only pull-down refresh is used; the onLoadMore callback below is left empty.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh re-registers the observer; finishRefresh is called from dataObserver
                // when the next update arrives, which stops the spinner.
                MyApp.getInstance().dataSource.addObserver(dataObserver)
                NewsListFragmentFollow.postRefreshIdle()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {}
        })
        // context!! requires the fragment to be attached while setupViews runs.
        whiteColor = context!!.resources.getColor(R.color.white)
        whiteDarkColor = context!!.resources.getColor(R.color.white_dark)
        layoutFans = view.findViewById(R.id.layoutFans)
        layoutFollow = view.findViewById(R.id.layoutFollow)
        layoutBlack = view.findViewById(R.id.layoutBlack)
        textViewFans = view.findViewById(R.id.textViewFans)
        imageFansNew = view.findViewById(R.id.imageFansNew)
        textViewFollow = view.findViewById(R.id.textViewFollow)
        textViewBlackList = view.findViewById(R.id.textViewBlackList)
        imageViewPost = view.findViewById(R.id.imageViewPost)
        textViewName = view.findViewById(R.id.textViewName)
        roundImageView = view.findViewById(R.id.roundImageView)
        imageViewArrow = view.findViewById(R.id.imageViewArrow)
        imageFansNew = view.findViewById(R.id.imageFansNew)
        layoutFace = view.findViewById(R.id.layoutFace)
        // Tapping the avatar area opens the user's channel when the session uid is valid and goes
        // to login otherwise.
        layoutFace.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var settings: SessionManager = SessionManager.getInstance()
                if (settings.isUidValid()) {
                    val park_fan = settings.getUid()
                    ChannelAct.launch(park_fan, getActivity())
                } else {
                    LoginActivity.start4(activity)
                }
            }
        })
        // Opening the fans tab also clears the stored new-fans count and persists it through
        // MainActivity.updateUserHome. That only happens when a userHome exists; the badge is
        // hidden in the same branch.
        layoutFans.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                FansAct.start(
                    context,
                    FansAct.tabFans(),
                    taskResult?.userInfo?.fanlist,
                    taskResult?.userInfo?.follow,
                    taskResult?.userInfo?.black
                )
                if (MyApp.getInstance().userHome != null) {
                    MyApp.getInstance().userHome!!.dialog?.fans = "0"
                    imageFansNew?.visibility = View.GONE
                    MainActivity.updateUserHome(getAppContext(), MyApp.getInstance().userHome)
                }
            }
        })
        layoutFollow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                FansAct.start(
                    context,
                    FansAct.tabFollow(),
                    taskResult?.userInfo?.fanlist,
                    taskResult?.userInfo?.follow,
                    taskResult?.userInfo?.black
                )
            }
        })
        layoutBlack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                FansAct.start(
                    context,
                    FansAct.tabBlack(),
                    taskResult?.userInfo?.fanlist,
                    taskResult?.userInfo?.follow,
                    taskResult?.userInfo?.black
                )
            }
        })
        // Posting is gated by AppUtils.isLoggedInOrRedirect, so a logged-out tap sends the user
        // away instead of opening the editor.
        imageViewPost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtils.isLoggedInOrRedirect()) {
                    PostAct.openEditPost(
                        "49",
                        resources.getString(R.string.channel_share),
                        activity
                    )
                }
            }
        })
        // Each Boolean published on the EventBus under MineFragment.tag redraws the header from
        // the session, whatever the value.
        loginSubscription =
            EventBus.getInstance().subscribe(MineFragment.tag)
        // Disposing any earlier subscription first keeps a repeated setupViews from stacking
        // several live consumers.
        loginDisposable?.dispose()
        loginDisposable = loginSubscription!!.subscribe(object : io.reactivex.functions.Consumer<Boolean> {
            override fun accept(aBoolean: Boolean) {
                loadUserInfo()
            }
        })
        // The header is drawn from the session right away. loadData(true) then registers for
        // server data and shows the loading indicator, or resets the header when no valid uid
        // exists.
        loadUserInfo()
        loadData(true)
    }

    /**
     * Registered with MyApp.getInstance().dataSource by fetchData and the refresh callback.
     * java.util.Observable ignores an observer that is already added, so repeat calls do not give
     * duplicate updates.
     */
    val dataObserver: Observer = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            // The cast assumes every notifying Observable is a BaseObserver; any other type throws
            // ClassCastException here.
            val resp = o as BaseObserver<*>
            // Only state 1 with a GetTaskResult payload is handled. In every case the refresh
            // spinner is still stopped at the end.
            if (resp.state == 1) {
                val result = resp.result
                if (result is GetTaskResult) {
                    taskResult = result
                    // Status "2202" is the success branch: the badge is shown when newfans parses
                    // above 0, for example "3" gives 3 and shows it while "0" hides it. The counts
                    // are redrawn and the values are saved into the session.
                    if ("2202" == taskResult?.status) {
                        PostSendUtils.handleSendResult(getAppContext(), null, taskResult?.ParkUidNum)
                        if (AppUtils.parseIntOrZero(taskResult?.userInfo?.newfans) > 0) {
                            setNewFansVisible(true)
                        } else {
                            setNewFansVisible(false)
                        }
                        updateUserInfoViews()
                        SessionManager.getInstance().setUserHomeInfo(
                            taskResult?.ParkUidNum,
                            taskResult?.news_tmp_name,
                            taskResult?.ShareId,
                            taskResult?.userInfo
                        )
                    } else if ("4300" == taskResult?.status) {
                        // Status "4300" wipes the session settings before the views are redrawn
                        // from the result.
                        SessionManager.getInstance().clearGlobalSetting()
                        updateUserInfoViews()
                    } else {
                        // Any other status shows its message, or "status:" plus the code when the
                        // message is null or empty; for example status "500" with no message shows
                        // "status:500".
                        if (taskResult?.message == null || taskResult?.message == "") {
                            Toasts.showShortText(
                                MyApp.getInstance(),
                                "status:" + taskResult?.status
                            )
                        } else {
                            Toasts.showShortText(
                                MyApp.getInstance(),
                                taskResult?.message
                            )
                        }
                    }
                }
            }
            // Runs for every update, including ignored states, so a pending pull-to-refresh always
            // ends.
            refreshLayout?.finishRefresh()
        }
    }

    /**
     * Applies the skin-mode background on every resume; the header logic below runs only on the
     * first resume.
     */
    override fun onResume() {
        Log.i(tag, "onResume")
        if (SessionManager.getInstance().isSkinMode()) {
            recyclerView?.setBackgroundColor(whiteDarkColor)
            scrollView?.setBackgroundColor(whiteDarkColor)
        } else {
            recyclerView?.setBackgroundColor(whiteColor)
            scrollView?.setBackgroundColor(whiteColor)
        }
        // On that first pass a valid uid redraws the header from the session and clears
        // firstResume. Without a uid the logged-out header is shown. Later resumes skip this block
        // because firstResume is set to false below.
        if (firstResume) {
            if (SessionManager.getInstance().isUidValid()) {
                loadUserInfo()
                if (firstResume) {
                    firstResume = false
                } else {
                    loadData(false)
                }
            } else {
                updateHeader("", false)
            }
        }
        firstResume = false
        super.onResume()
    }

    override fun onPause() {
        Log.i(tag, "onPause")
        super.onPause()
    }

    override fun onStop() {
        Log.i(tag, "onStop")
        super.onStop()
    }

    /**
     * Registers dataObserver so the next notification from MyApp's dataSource reaches this
     * fragment. activeLoad only decides whether the loading indicator is shown.
     */
    fun fetchData(activeLoad: Boolean) {
        MyApp.getInstance().dataSource.addObserver(dataObserver)
        if (activeLoad) {
            LoadingUtils.showLoading(activity, 0, false)
        }
    }

    /**
     * Without a valid uid there is nothing to load, so any running refresh is finished and the
     * header is reset to the logged-out state.
     */
    fun loadData(activeLoad: Boolean) {
        if (SessionManager.getInstance().isUidValid()) {
            fetchData(activeLoad)
        } else {
            refreshLayout?.finishRefresh()
            updateHeader("", false)
        }
    }

    /**
     * A null or empty session uid counts as logged out; any other value draws the logged-in header
     * for that uid.
     */
    fun loadUserInfo() {
        val uid = SessionManager.getInstance().getUid()
        if (uid != null && uid != "") {
            updateHeader(uid, true)
        } else {
            updateHeader("", false)
        }
    }

    /**
     * Draws counts from taskResult and does nothing when it or its userInfo is null. A uid for
     * which parseIntOrZero returns 0 gets the default name and zeros instead of the server values.
     */
    fun updateUserInfoViews() {
        if (taskResult != null) {
            if (taskResult?.userInfo != null) {
                val uid = taskResult?.userInfo?.uid
                if (AppUtils.parseIntOrZero(uid) == 0) {
                    textViewName.setText(R.string.login_default)
                    textViewFans.text = "0"
                    textViewFollow.text = "0"
                    textViewBlackList.text = "0"
                } else {
                    textViewName.text = taskResult?.userInfo?.username
                    textViewFans.text = taskResult?.userInfo?.fans
                    textViewFollow.text = taskResult?.userInfo?.follows
                    textViewBlackList.text = taskResult?.userInfo?.blacks
                }
            }
        }
    }

    /**
     * Switches the header between logged-in and logged-out looks, using session data rather than
     * taskResult.
     */
    fun updateHeader(uid: String?, login: Boolean) {
        // scrollView is only assigned in setupViews, so a null here means the lateinit views are
        // not bound yet. Touching them would throw.
        if (scrollView == null) {
            return
        }
        if (login) {
            textViewName.setText(
                SessionManager.getInstance()
                    .getStringOrEmpty("KEY_USERNAME")
            )
            imageViewArrow!!.visibility = View.GONE
            // A cached avatar URI from MyApp wins; the view is cleared first so an earlier Glide
            // request cannot overwrite the new image. Otherwise GlideUtils loads by uid.
            if (MyApp.getInstance().avatarUri != null) {
                Glide.with(this).clear(roundImageView)
                Glide.with(getAppContext()!!).load(MyApp.getInstance().avatarUri)
                    .into(roundImageView)
            } else {
                GlideUtils.loadAvatarClearFirst(activity, requestOptions, uid, roundImageView)
            }
        } else {
            // Logged-out look: default name and head image, zero counts, no badge. taskResult is
            // dropped so later updateUserInfoViews calls do nothing.
            textViewName.setText(R.string.login_default)
            imageViewArrow!!.visibility = View.VISIBLE
            roundImageView.setImageResource(R.mipmap.wd_mr_head)
            taskResult = null
            textViewFans.text = "0"
            textViewBlackList.text = "0"
            imageFansNew?.visibility = View.GONE
            // The follow count comes from the local DbHelper only when the session uid is not
            // valid; otherwise the old follow text stays.
            if (!SessionManager.getInstance().isUidValid()) {
                textViewFollow.text = "" + DbHelper.countFollows()
            }
        }
    }

    fun setNewFansVisible(show: Boolean) {
        imageFansNew?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Releases the EventBus subscription and the local receiver that onCreate registered.
     */
    override fun onDestroy() {
        loginDisposable?.dispose()
        loginDisposable = null
        unregisterReceiver()
        super.onDestroy()
    }

    private var receiver: BroadcastReceiver? = null
    /**
     * activity!! requires the fragment to be attached; onCreate satisfies this.
     */
    fun registerReceiver() {
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(activity!!)
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) {
                    return
                }
                val action = intent.action
                // Only refreshAction is acted on. It registers dataObserver without a loading
                // indicator and calls NewsListFragmentFollow.postRefreshIdle, the same as
                // pull-to-refresh does.
                if (refreshAction == action) {
                    onRefreshSignal(true)
                    fetchData(false)
                    NewsListFragmentFollow.postRefreshIdle()
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(refreshAction)
        localBroadcastManager.registerReceiver(receiver!!, intentFilter)
    }

    /**
     * Requires registerReceiver to have run, since receiver is read with !!, and needs the
     * activity to still be attached.
     */
    fun unregisterReceiver() {
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(activity!!)
        localBroadcastManager.unregisterReceiver(receiver!!)
    }

    fun onRefreshSignal(takePicture: Boolean) {}
    /**
     * Registering here rather than in setupViews keeps the receiver alive for the fragment's
     * lifetime, even while its view is not bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceiver()
    }

    /**
     * fragment显示隐藏的时候触发该方法，
     * 显示时hidden为false，隐藏时hidden为true。
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.i(tag, "onHiddenChanged hidden:$hidden scrollY:$scrollY")
        // When shown, a valid uid redraws the header from the session. Every showing after the
        // first also calls loadData(false); a missing uid shows the logged-out header.
        if (!hidden) {
            if (SessionManager.getInstance().isUidValid()) {
                loadUserInfo()
                if (firstResume) {
                    firstResume = false
                } else {
                    loadData(false)
                }
            } else {
                updateHeader("", false)
            }
            // Restores the offset saved when the fragment was hidden; scrollY stays 0 until the
            // first hide.
            scrollView?.scrollY = scrollY
        } else {
            // Saves the offset on hide so the restore above can put it back.
            if (scrollView != null) {
                scrollY = scrollView!!.scrollY
            }
        }
    }

    companion object {
        val modeDefault = 0
        val modeOne = 1
        val modeTwo = 2
        /**
         * Action string shared by sendBroadcast and the receiver; both must use the same value for
         * refresh signals to arrive.
         */
        val refreshAction = "GygTabLayoutH5Refresh"
        var instance: GygTabLayoutH5? = null
        /**
         * Returns one cached instance, creating it when none exists yet or when refresh is true,
         * which replaces the cached one.
         */
        fun obtain(refresh: Boolean): GygTabLayoutH5? {
            if (refresh || instance == null) {
                instance = GygTabLayoutH5()
            }
            return instance
        }

        /**
         * Sends through LocalBroadcastManager, so only receivers in this app process get it; a
         * null context sends nothing.
         */
        fun sendBroadcast(context: Context?, action: String? = refreshAction) {
            if (context == null) {
                return
            }
            val localBroadcastManager =
                LocalBroadcastManager.getInstance(
                    context
                )
            localBroadcastManager.sendBroadcast(Intent(action))
        }
    }

    init {
        HashMap<Any, Any>()
        HashMap<Any, Any>()
    }
}
