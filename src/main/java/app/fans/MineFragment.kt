/*
 * Shows the signed-in user's profile tab: name and avatar, gold and income figures, rankings,
 * unread badges and rows that open other screens. onCreateView inflates the layout, wires every
 * click handler in initViews, subscribes to two event-bus keys, draws the local login state and
 * then requests the user home data with this fragment passed to MyApp's api. update() handles the
 * BaseObserver result: it stores the UserHomeResult, fills the figures and persists the response.
 * setLoginState switches rows between signed-in and signed-out views, and onResume and
 * onHiddenChanged share the firstLoad flag so the request made at creation is not repeated at
 * once. The companion object keeps one shared instance and posts on the bus keys this fragment
 * listens to.
 */
package app.fans

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.ChannelAct
import com.quatafen.tt.act.CollectAct
import com.quatafen.tt.act.DayTopAct
import com.quatafen.tt.act.GiftRecordListAct
import com.quatafen.tt.act.HelpInfoActivity
import com.quatafen.tt.act.HistoryAct
import com.quatafen.tt.act.KindnessAct
import com.quatafen.tt.act.LoginActivity
import com.quatafen.tt.act.MainActivity
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.act.MyReplysAct
import com.quatafen.tt.act.SettingAct
import com.quatafen.tt.act.UserInfoAct
import com.quatafen.tt.modules.UserHomeResult
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import app.dialog.IncomeDetailDialog
import app.listener.ItemClickListener
import app.observe.BaseObserver
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import app.util.AppUtils
import app.util.EventBus
import app.util.GlideUtils
import app.util.SessionManager
import java.util.HashMap
import java.util.Observable

/**
 * Overrides BaseFragment's update, clearViewCache, onRefresh and onLoadMore hooks; refresh itself
 * goes through the SmartRefreshLayout set up in initViews.
 */
class MineFragment : BaseFragment(), ItemClickListener {

    /**
     * Stream of Boolean values posted under TAG; each value redraws the login state.
     */
    private var tagSubscription: io.reactivex.Observable<Boolean>? = null
    /**
     * Stream of strings posted under BUYI_MSG_CHANGE_KEY; each string is copied into the cached
     * userInfo.buyimsg.
     */
    private var buyiMsgSubscription: io.reactivex.Observable<String>? = null
    /**
     * Emptied by clearViewCache whenever the view is destroyed.
     */
    private var cache: HashMap<Any, Any>? = null

    /**
     * The lateinit views are all assigned in initViews; reading one before onCreateView has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var textViewName: TextView
    lateinit var textViewBindEmail: TextView

    lateinit var layoutFace: View
    /**
     * Stays null until initViews runs, and setLoginState returns early while it is null.
     */
    private var layoutMyChannel: View? = null
    lateinit var layoutSafe: View
    lateinit var layoutManageChannel: View
    lateinit var layoutInstruction : View
    lateinit var layoutSetting: View
    lateinit var layoutCollect: View
    lateinit var layoutMsg: View
    lateinit var layoutReply: View

    lateinit var roundImageView: ImageView
    /**
     * Unread badges: showNewFlags sets them from server flags, and the message and reply rows hide
     * them on click.
     */
    private var imageViewMsgNew: ImageView? = null
    private var imageViewReplyNew: ImageView? = null
    /**
     * Hidden when signed in and shown when signed out; setLoginState dereferences it with !!, so
     * initViews must have run first.
     */
    private var imageViewArrow: ImageView? = null

    /**
     * The five value views below are filled in updateUserInfo and reset to zero texts by
     * setLoginState(.., false).
     */
    lateinit var textViewGoldTotalValue: TextView // 累计金币
    lateinit var textViewYesterdayValue: TextView // 昨日获取金币

    lateinit var textViewChangeValue: TextView // 累计提现
    lateinit var textViewOrderValue: TextView // 排行
    lateinit var textViewGetOrderValue: TextView // 月获排名

    /**
     * These rows are nullable and used with ?., so a layout without one of these ids simply skips
     * its click handler.
     */
    private var layoutGiftRecord: View? = null // 打赏记录
    private var layoutGold: View? = null // 好心人
    private var layoutTop1: View? = null // 日冠
    private var layoutDetail: View? = null // 明细


    private var layoutGoldIntro: View? = null // 金币说明


    /**
     * A pull-down refresh calls loadUserHome; finishRefresh is called in update() and in
     * loadUserHome's signed-out branch so the spinner always stops.
     */
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Last UserHomeResult delivered to update() with state 1, whatever its status; cleared when
     * the signed-out view is drawn.
     */
    private var userHomeResult: UserHomeResult? = null

    init {
        // 默认头像的加载配置，未被使用
        val headOptions =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.mipmap.wd_mr_head).placeholder(R.mipmap.wd_mr_head)
    }

    /**
     * True until the first onResume or the first visible onHiddenChanged, so the request started
     * in onCreateView is not sent again immediately.
     */
    private var firstLoad = true
    /**
     * Suffix appended to rank numbers; it is empty until onCreate reads R.string.order, and null
     * if no activity was attached then.
     */
    private var orderText: String? = ""

    override fun onDestroy() {
        // Clears the shared static reference if it still points at this fragment, so getInstance()
        // no longer returns it.
        if (instance === this) instance = null
        // Both subscriptions are created in onCreateView; if it never ran, these !! calls throw.
        EventBus.getInstance().unsubscribe(TAG, tagSubscription!!)
        EventBus.getInstance().unsubscribe(BUYI_MSG_CHANGE_KEY, buyiMsgSubscription!!)
        super.onDestroy()
    }

    /**
     * Both PulltoRefreshView callbacks do nothing here.
     */
    public override fun onLoadMore(pullToRefreshView: PulltoRefreshView) {}

    public override fun onRefresh(pullToRefreshView: PulltoRefreshView) {}

    override fun clearViewCache() {
        cache?.clear()
    }

    /**
     * Only the login request code is acted on; every result is still passed on to super.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AppUtils.loginRequestCode) { checkLoginState() }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The view cache is emptied after super has torn the view down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderText = activity?.getResources()?.getString(R.string.order)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initViews must run before refreshLoginState and loadUserHome below, because both read
        // the lateinit views it assigns.
        val rootView = inflater.inflate(R.layout.fragment_my, container, false)
        initViews(rootView)
        val setting = SessionManager.getInstance()
        setting.getStringOrEmpty("KEY_USERHOME")

        // 注册刷新登录信息的监听器
        tagSubscription = EventBus.getInstance().subscribe(TAG)
        // The posted Boolean is ignored; any post, for example from setTagEnabled, redraws the
        // login state.
        tagSubscription!!.subscribe(object : io.reactivex.functions.Consumer<Boolean> {
            override fun accept(b: Boolean) {
                setHiddenState(true)
                refreshLoginState()
            }
        })

        buyiMsgSubscription = EventBus.getInstance().subscribe(BUYI_MSG_CHANGE_KEY)
        // Only stores the value and redraws nothing; the stored value reaches SettingAct when the
        // setting row is clicked, and it is dropped if no user info has been loaded yet.
        buyiMsgSubscription!!.subscribe(object : io.reactivex.functions.Consumer<String> {
            override fun accept(b: String) {
                val result = getUserHomeResult()
                if (result?.userInfo != null) {
                    getUserHomeResult()?.userInfo?.buyimsg = b
                }
            }
        })

        // Shows the session's login state at once, before the network result arrives.
        refreshLoginState()
        loadUserHome()
        return rootView
    }


    /**
     * These getters return null before initViews runs or when the layout lacks the badge id.
     */
    fun getImageViewMsgNew(): ImageView? {
        return imageViewMsgNew
    }

    fun getImageViewReplyNew(): ImageView? {
        return imageViewReplyNew
    }

    /**
     * Null before the first response and after the signed-out view has been drawn.
     */
    fun getUserHomeResult(): UserHomeResult? {
        return userHomeResult
    }

    /**
     * 获取我的主页数据
     */
    fun loadUserHome() {
        // With a valid uid the request starts and update() later stops the spinner; without one no
        // request is made, the spinner stops now and the signed-out view is shown.
        if (SessionManager.getInstance().isUidValid) {
            MyApp.getInstance().api.getUserHome(this)
        } else {
            refreshLayout?.finishRefresh()
            setLoginState("", false)
        }
    }

    fun initViews(view: View) {
        // Load-more is disabled, so a pull-down refresh is the only gesture this layout answers.
        refreshLayout = view.findViewById(R.id.refreshLayout) as SmartRefreshLayout?
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadUserHome()
            }
        })

        // These as-casts throw if an id is missing from fragment_my or names a view of another
        // type.
        textViewGoldTotalValue = view.findViewById(R.id.textViewGoldTotalValue) as TextView
        textViewYesterdayValue = view.findViewById(R.id.textViewYesterdayValue) as TextView
        textViewChangeValue = view.findViewById(R.id.textViewChangeValue) as TextView
        textViewOrderValue = view.findViewById(R.id.textViewOrderValue) as TextView
        textViewGetOrderValue = view.findViewById(R.id.textViewGetOrderValue) as TextView

        layoutGiftRecord = view.findViewById(R.id.layoutGiftRecord)
        layoutGold = view.findViewById(R.id.layoutGold)
        layoutTop1 = view.findViewById(R.id.layoutTop1)
        layoutDetail = view.findViewById(R.id.layoutDetail)

        layoutGoldIntro = view.findViewById(R.id.layoutGoldIntro)

        imageViewReplyNew = view.findViewById(R.id.imageViewReplyNew)
        imageViewMsgNew = view.findViewById(R.id.imageViewMsgNew)

        // 头像区域：已登录跳转我的频道，否则去登录
        layoutFace = view.findViewById(R.id.layoutFace)
        layoutFace.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val setting: SessionManager = SessionManager.getInstance()
                // Tapping the avatar opens the user's own channel when signed in and the login
                // screen otherwise.
                if (setting.isUidValid) {
                    ChannelAct.launch(SessionManager.getInstance().uid, activity)
                } else {
                    LoginActivity.start4(activity)
                }
            }
        })

        // 我的频道
        layoutMyChannel = view.findViewById(R.id.layoutMyChannel)
        // Opens the channel only when AppUtils.isLoggedInOrRedirect() returns true.
        layoutMyChannel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtils.isLoggedInOrRedirect()) {
                    ChannelAct.launch(SessionManager.getInstance().uid, activity)
                }
            }
        })

        layoutCollect = view.findViewById(R.id.layoutCollect) as View
        layoutSetting = view.findViewById(R.id.layoutSetting) as View
        textViewName = view.findViewById(R.id.textViewName) as TextView
        roundImageView = view.findViewById(R.id.roundImageView) as ImageView

        layoutCollect = view.findViewById(R.id.layoutCollect) as View
        // Opens the collection screen with no login check.
        layoutCollect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CollectAct.start(activity)
            }
        })
        // 设置
        layoutSetting = view.findViewById(R.id.layoutSetting) as View
        layoutSetting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Passes the cached buyimsg, or null while no user info has been loaded.
                SettingAct.start(
                    activity,
                    if (userHomeResult != null && userHomeResult!!.userInfo != null) userHomeResult!!.userInfo!!.buyimsg else null
                )
            }
        })

        imageViewArrow = view.findViewById(R.id.imageViewArrow)
        // 我的消息
        layoutMsg = view.findViewById(R.id.layoutMsg) as View
        // 我的回复
        layoutReply = view.findViewById(R.id.layoutReply) as View
        // Kept as a local because only its click handler below needs it.
        val layoutHistory = view.findViewById<View>(R.id.layoutHistory)
        layoutSafe = view.findViewById(R.id.layoutSafe) as View
        layoutManageChannel = view.findViewById(R.id.layoutManageChannel) as View
        layoutInstruction = view.findViewById(R.id.layoutInstruction) as View
        textViewBindEmail = view.findViewById(R.id.textViewBindEmail) as TextView

        // After opening the message list, the pm flag in the shared dialogData is set to "0", the
        // badge is hidden and the updated data is broadcast; this part runs whatever the login
        // check inside openMessageListIfLoggedIn decided.
        layoutMsg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.openMessageListIfLoggedIn(requireContext())
                if (MyApp.getInstance().dialogData != null) {
                    MyApp.getInstance().dialogData.pm = "0"
                    val imageView = getImageViewMsgNew()
                    if (imageView != null) {
                        imageView.visibility = View.GONE
                    }
                    MainActivity.broadcastDialogData(getHostActivity(), MyApp.getInstance().dialogData)
                }
            }
        })
        // Tab choice: the reply flag is tested first, so reply wins when both are set; share alone
        // opens tabThird, for example reply false and share true; otherwise tabFirst. Both flags
        // are then reset to "0", the badge is hidden and dialogData is broadcast.
        layoutReply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtils.isLoggedInOrRedirect()) {
                    if (MyApp.getInstance().dialogData != null) {
                        if (MyApp.getInstance().dialogData.isReplyMsg()) {
                            MyReplysAct.start(
                                requireContext(),
                                MyReplysAct.tabFirst
                            )
                        } else if (MyApp.getInstance().dialogData.isShareMsg()) {
                            MyReplysAct.start(
                                requireContext(),
                                MyReplysAct.tabThird
                            )
                        } else {
                            MyReplysAct.start(
                                requireContext(),
                                MyReplysAct.tabFirst
                            )
                        }
                        MyApp.getInstance().dialogData.reply = "0"
                        MyApp.getInstance().dialogData.share = "0"
                        val imageView = getImageViewReplyNew()
                        if (imageView != null) {
                            imageView.visibility = View.GONE
                        }
                        MainActivity.broadcastDialogData(getHostActivity(), MyApp.getInstance().dialogData)
                    } else {
                        // With no shared dialogData the first tab opens and there are no flags to
                        // clear.
                        MyReplysAct.start(
                            requireContext(),
                            MyReplysAct.tabFirst
                        )
                    }
                }
            }
        })

        // 管理频道
        layoutManageChannel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.openHomePage(getHostActivity())
            }
        })

        // 使用说明
        layoutInstruction.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The help screen opens in a new task without a login check.
                AppUtils.startActivityNewTask(requireContext(), HelpInfoActivity::class.java)
            }
        })

        // 历史记录
        layoutHistory.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                HistoryAct.start(requireContext())
            }
        })

        // 安全中心
        layoutSafe.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                UserInfoAct.launch(requireContext())
            }
        })

        // The gift record list opens only when isLoggedInOrRedirect() returns true; the kindness
        // and day-top rows below open without that check.
        layoutGiftRecord?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtils.isLoggedInOrRedirect()) {
                    AppUtils.startActivityNewTask(getHostActivity(), GiftRecordListAct::class.java)
                }
            }
        })

        layoutGold?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                KindnessAct.start(getHostActivity())
            }
        })

        layoutTop1?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.startActivityNewTask(getHostActivity(), DayTopAct::class.java)
            }
        })

        layoutDetail?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Passes the cached income list, which is null until a result has been loaded.
                IncomeDetailDialog.createAndShow(getHostActivity(), getUserHomeResult()?.income_list)
            }
        })

        layoutGoldIntro?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                HelpInfoActivity.start(getHostActivity(), true)
            }
        })
    }

    /**
     * 根据uid设置登录信息
     */
    fun refreshLoginState() {
        val setting: SessionManager = SessionManager.getInstance()
        val uid = setting.uid
        // Tests the uid directly rather than isUidValid: null or empty means signed out.
        if (uid != null && "" != uid) {
            setLoginState(uid, true)
        } else {
            setLoginState("", false)
        }
    }

    /**
     * 设置登录信息
     */
    fun updateUserInfo() {
        // Does nothing until a result that carries userInfo has been stored by update().
        if (userHomeResult != null) {
            if (userHomeResult!!.userInfo != null) {
                textViewName.text = userHomeResult?.userInfo?.username
                // Each amount is parsed with parseFloatOrZero and formatted to two decimals in the
                // default locale, for example "3.456" becomes "3.46" and unparsable text becomes
                // "0.00".
                textViewYesterdayValue.text =
                    "%.2f".format(AppUtils.parseFloatOrZero(userHomeResult?.income_ytd))
                textViewGoldTotalValue.text =
                    "%.2f".format(AppUtils.parseFloatOrZero(userHomeResult?.gold_total))
                // Prefixed with a dollar sign, so usd "5" shows "$5.00".
                textViewChangeValue.text =
                    "$" + "%.2f".format(AppUtils.parseFloatOrZero(userHomeResult?.usd))
                // A positive rank gets the suffix, for example "7" shows "7" plus orderText; zero,
                // negative or unparsable text is shown as received.
                if (AppUtils.parseFloatOrZero(userHomeResult?.ranking) > 0) {
                    textViewOrderValue.text =
                        userHomeResult?.ranking + orderText
                } else {
                    textViewOrderValue.text = userHomeResult?.ranking
                }
                // Positive values get the suffix, null or empty shows "0", and anything else, for
                // example "0", is shown as received.
                if (AppUtils.parseFloatOrZero(userHomeResult?.monthIndex) > 0) {
                    textViewGetOrderValue.text =
                        userHomeResult?.monthIndex + orderText
                } else if (TextUtils.isEmpty(userHomeResult?.monthIndex)) {
                    textViewGetOrderValue.text = "0"
                } else {
                    textViewGetOrderValue.text = userHomeResult?.monthIndex
                }
                // Status "2" always shows the bind-email prompt; for any other status it shows
                // only when the email is null or empty.
                if ("2" == userHomeResult?.userInfo?.status) {
                    textViewBindEmail.visibility = View.VISIBLE
                } else {
                    if (userHomeResult?.userInfo?.email != null
                        && userHomeResult!!.userInfo != null && "" != userHomeResult!!.userInfo!!
                            .email
                    ) {
                        textViewBindEmail.visibility = View.GONE
                    } else {
                        textViewBindEmail.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * 加载我的频道界面数据
     * 登录和注销不取提交刷新接口
     * @param uid String
     */
    fun setLoginState(uid: String?, visible: Boolean) {
        // Returning here while layoutMyChannel is null keeps the lateinit views below from being
        // read before initViews has assigned them.
        if (layoutMyChannel == null) return
        val visibility = if (visible) View.VISIBLE else View.GONE
        layoutMyChannel?.visibility = visibility
        layoutMsg.visibility = visibility
        layoutReply.visibility = visibility
        layoutSafe.visibility = visibility

        // The manage-channel row is hidden in both states.
        layoutManageChannel.visibility = View.GONE
        layoutInstruction.visibility = visibility

        // 登录 修改头像和昵称
        if (visible) {
            // The name starts from the session copy; updateUserInfo replaces it with the server
            // name once a result arrives.
            textViewName.text = SessionManager.getInstance().getStringOrEmpty("KEY_USERNAME")
            imageViewArrow!!.visibility = View.GONE
            // A local avatarUri is used first; clearing the view first cancels any earlier Glide
            // load so it cannot overwrite the new image.
            if (MyApp.getInstance().avatarUri != null) {
                Glide.with(this).clear(roundImageView)
                Glide.with(getHostActivity()!!).load(MyApp.getInstance().avatarUri).into(
                    roundImageView
                )
            } else {
                // Without a local avatar the image is loaded by uid using the shared imageOptions
                // placeholder and error image.
                GlideUtils.loadAvatarClearFirst(
                    getHostActivity(),
                    imageOptions,
                    uid,
                    roundImageView
                )
            }
        } else {
            // 注销我们把数据清空
            textViewName.setText(R.string.login_default)
            imageViewArrow!!.visibility = View.VISIBLE
            roundImageView.setImageResource(R.mipmap.wd_mr_head)
            // Dropping the cached result means SettingAct and IncomeDetailDialog receive null
            // instead of the previous user's data.
            userHomeResult = null
            textViewYesterdayValue.text = "0"
            textViewGoldTotalValue.text = "0"
            textViewChangeValue.text = "$" + 0
            textViewGetOrderValue.setText(R.string.month_get_empty)
            // The rank shows "0" followed by the order suffix.
            textViewOrderValue.text = "0" + orderText
        }
    }

    fun checkLoginState() {
        if (SessionManager.getInstance().isUidValid) {
        } else {
        }
    }

    /**
     * 显示消息标识和回复标识
     * @param message_new
     * @param reply_new
     * @param share_new
     * @param fans_new
     */
    fun showNewFlags(
        message_new: Boolean,
        reply_new: Boolean,
        share_new: Boolean,
        fans_new: Boolean
    ) {
        // One badge covers both reply and share, so either flag shows it, matching the reply row,
        // which opens a tab for either.
        imageViewMsgNew?.visibility = if (message_new) View.VISIBLE else View.GONE
        imageViewReplyNew?.visibility =
            if (reply_new || share_new) View.VISIBLE else View.GONE
    }

    override fun onItemClick(view: View?, position: Int) {

    }

    /**
     * 接收我的主页数据，并把通知信息交给MainActivity
     */
    override fun update(obs: Observable?, obj: Any?) {
        // The spinner stops for every callback, including ones whose state is not 1.
        refreshLayout?.finishRefresh()
        // Every observable passed here must be a BaseObserver; any other type makes this cast
        // throw.
        val baseObserver = obs as BaseObserver<*>
        // Only state 1 is handled; any other state leaves the screen as it was.
        if (baseObserver.getState() == 1) {
            val any = baseObserver.result
            if (any != null && any is UserHomeResult) {
                userHomeResult = any as UserHomeResult
                val status = userHomeResult?.status
                // For status "2202" the dialog data is broadcast, the badges are set, the figures
                // are filled and the result is saved to the session, to MyApp and as the raw
                // response under KEY_USERHOME. Other statuses keep the stored result but redraw
                // nothing, except "4300" below.
                if (status == "2202") {
                    if (userHomeResult != null) {
                        // context is null while detached, so the application instance is used
                        // instead.
                        MainActivity.broadcastDialogData(context ?: MyApp.getInstance(), userHomeResult?.dialog)
                    }
                    if (userHomeResult?.dialog != null) {
                        showNewFlags(
                            userHomeResult?.dialog!!.isPmMsg(), userHomeResult?.dialog!!
                                .isReplyMsg(), userHomeResult?.dialog!!
                                .isShareMsg(), userHomeResult?.dialog!!.isFansMsg()
                        )
                    }

                    updateUserInfo()
                    val setting: SessionManager = SessionManager.getInstance()
                    setting.setUserHome(userHomeResult)
                    MyApp.getInstance().userHome = userHomeResult
                    SessionManager.getInstance()
                        .putString("KEY_USERHOME", baseObserver.responseData)
                } else if ("4300" == userHomeResult?.status) {
                    // After global settings are cleared, refreshLoginState redraws from whatever
                    // uid the session still holds; with no uid it shows the signed-out view and
                    // drops userHomeResult.
                    SessionManager.getInstance().clearGlobalSetting()
                    updateUserInfo()
                    refreshLoginState()
                }
            }
        }
    }

    fun setHiddenState(hidden: Boolean) {

    }

    public override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.i(TAG, "onHiddenChanged hidden:$hidden")
        // Only a change to visible does anything. The first time, the home load is skipped because
        // onCreateView already started it; later times reload it.
        if (!hidden) {
            val setting: SessionManager = SessionManager.getInstance()
            if (setting.isUidValid) {
                refreshLoginState()
                if (firstLoad) {
                    firstLoad = false
                } else {
                    loadUserHome()
                }
            } else {
                // Signed out: only the signed-out view is drawn and no request is made.
                setLoginState("", false)
            }
        }
    }

    public override fun onResume() {
        // The login check runs only on the first call. Setting firstLoad to false afterwards makes
        // the next visible change in onHiddenChanged reload the data.
        if (firstLoad) {
            val setting: SessionManager = SessionManager.getInstance()
            if (setting.isUidValid) {
                refreshLoginState()
                if (firstLoad) {
                    firstLoad = false
                } else {
                    loadUserHome()
                }
            } else {
                setLoginState("", false)
            }
        }
        firstLoad = false
        super.onResume()
    }

    companion object {
        private const val TAG = "MyTabLayout"

        // 微币消息变更
        private const val BUYI_MSG_CHANGE_KEY = "RX_BUYI_MSG_CHANGE"
        /**
         * One shared fragment: set through setInstance or getInstance(true), and cleared by
         * onDestroy only if it is still this object.
         */
        private var instance: MineFragment? = null

        fun getBuyiMsgChangeKey(): String {
            return BUYI_MSG_CHANGE_KEY
        }

        /**
         * Exposes TAG so other classes can post to this fragment's login-refresh subscription.
         */
        val tag: String
            get() = TAG

        // 通知本页刷新登录信息
        fun setTagEnabled(en: Boolean) {
            // The consumer ignores the value, so posting true or false both rerun
            // refreshLoginState.
            EventBus.getInstance().post(tag, en)
        }

        /**
         * Shared by every instance; used when the avatar is loaded by uid.
         */
        val imageOptions =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.mipmap.img_s).placeholder(R.mipmap.img_s)

        fun getInstance(): MineFragment? {
            return instance
        }

        fun getInstance(create: Boolean): MineFragment? {
            // create true always replaces the shared fragment with a new one; false creates one
            // only when none is stored.
            if (create || getInstance() == null) {
                setInstance(MineFragment())
            }
            return getInstance()
        }

        fun setInstance(f: MineFragment?) {
            // onDestroy compares the stored reference with this, so a replaced instance does not
            // clear its successor.
            MineFragment.instance = f
        }

        fun sendBuyiMsg(message: String?) {
            // message must not be null; the !! throws before anything is posted.
            EventBus.getInstance().post(getBuyiMsgChangeKey(), message!!)
        }
    }
}
