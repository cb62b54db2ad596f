/*
 * Shows two tabs of follow lists from the like and dislike data, each in a FansListFragment placed
 * in R.id.container. loadData reads the starting tab and any preloaded lists from the Intent and
 * shows a loading dialog. It then requests the like data with this activity as observer and checks
 * a radio button. That check fires the listener, which calls switchTab to create or show the
 * chosen fragment. When the response reaches update, the like list is saved through DbHelper and
 * pushed into the like fragment. Fragments are tracked both in fields here and in static fields of
 * FansListFragment.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.FragmentTransaction
import app.api.DbHelper
import app.fans.FansListFragment
import app.fans.FansManageFragment
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.BBSItemFollow
import com.quatafen.tt.modules.GetBBSLikeResult
import app.observe.BaseObserver
import java.util.Observable

class BBSFansAct : BaseActivity() {
    private var dislikeFragment: FansListFragment? = null
    private var dislikeList: ArrayList<BBSItemFollow>? = null
    private var fontSize: Int = 15
    private var likeFragment: FansListFragment? = null
    private var likeList: ArrayList<BBSItemFollow>? = null
    private var likeResult: GetBBSLikeResult? = null
    private val self: BBSFansAct = this@BBSFansAct
    /**
     * Set in loadData to LIKE_TAB (0) or DISLIKE_TAB (1).
     */
    private var tabType: Int = LIKE_TAB

    private val tag: String = "FontAct"

    private var viewCache: HashMap<Int, View?>? = null

    fun fontClick(v: View) {
    }

    fun findViewCached(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view: View? = viewCache!!.get(resId)
        if (view == null) {
            view = findViewById(resId)
            viewCache!!.put(resId, view)
        }
        return view
    }

    /**
     * Both tabs are hidden before one is shown, so only the selected fragment is visible. Hidden
     * fragments stay added and keep their state.
     */
    private fun hideFragments(ft: FragmentTransaction) {
        if (likeFragment != null) {
            ft.hide(likeFragment!!)
        }
        if (dislikeFragment != null) {
            ft.hide(dislikeFragment!!)
        }
    }

    /**
     * Creates a tab's fragment on its first visit, or when the factory reports no instance.
     * Otherwise it reuses the existing fragment and keeps any follows it already holds. Fragments
     * restored with a recreated activity are found by their tags and cached again.
     */
    private fun switchTab(type: Int) {
        // All adds, hides and shows go into this one transaction, which is committed at the end.
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (likeFragment == null) {
            // The safe cast gives null when no FansListFragment holds this tag. A new fragment is
            // then created below.
            likeFragment = supportFragmentManager.findFragmentByTag(FansManageFragment::class.java.getName()) as? FansListFragment
            if (likeFragment != null) FansListFragment.altInstance = likeFragment
        }
        if (dislikeFragment == null) {
            dislikeFragment = supportFragmentManager.findFragmentByTag(FansListFragment::class.java.getName() + "2") as? FansListFragment
            if (dislikeFragment != null) FansListFragment.instance = dislikeFragment
        }
        hideFragments(ft)
        if (type == LIKE_TAB) {
            // Until update has run, likeResult is null. A fragment created then gets null follows
            // and is filled in by update.
            if (likeFragment == null || FansListFragment.altInstance == null) {
                likeFragment = FansListFragment.newAltInstance(likeList)
                if (likeFragment != null) {
                    likeFragment!!.setFollows(likeResult?.like)
                }
                ft.add(
                    R.id.container,
                    likeFragment!!,
                    FansManageFragment::class.java.getName()
                )
            } else {
                // Follows are set only when the fragment has none, so a list already shown is not
                // replaced when the user comes back to the tab.
                if (!likeFragment!!.hasFollows()) {
                    likeFragment!!.setFollows(likeResult?.like)
                }
                ft.show(likeFragment!!)
            }
        } else if (type == DISLIKE_TAB) {
            if (dislikeFragment == null || FansListFragment.instance == null) {
                dislikeFragment = FansListFragment.newInstance(dislikeList)
                if (dislikeFragment != null) {
                    dislikeFragment!!.setFollows(likeResult?.dislike)
                }
                ft.add(
                    R.id.container,
                    dislikeFragment!!,
                    FansListFragment::class.java.getName() + "2"
                )
            } else {
                if (!dislikeFragment!!.hasFollows()) {
                    dislikeFragment!!.setFollows(likeResult?.dislike)
                }
                ft.show(dislikeFragment!!)
            }
        }
        ft.commit()
    }

    override fun initView() {
        setContentView(R.layout.activity_bbs_fans)
    }

    override fun loadData() {
        // Without a type extra, the like tab opens.
        tabType = getIntent().getIntExtra(AppUtils.intentTypeKey, LIKE_TAB)
        likeList = getIntent().getSerializableExtra(AppUtils.intentListFollowKey) as ArrayList<BBSItemFollow>?
        dislikeList =
            getIntent().getSerializableExtra(AppUtils.intentListBlackKey) as ArrayList<BBSItemFollow>?
        LoadingUtils.showLoading(self, 0, false)
        // The answer arrives later in update, which hides the loading dialog shown above.
        MyApp.getInstance().api.getBbsLikes(this)
        (findViewCached(R.id.radio_group) as RadioGroup?)!!.setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_black -> switchTab(dislikeTab)
                    R.id.rb_follow -> switchTab(likeTab)
                }
            }
        })
        AppUtils.removeButtonDrawable(findViewCached(R.id.rb_follow) as RadioButton?)
        AppUtils.removeButtonDrawable(findViewCached(R.id.rb_black) as RadioButton?)
        loadFontSize()
        // The listener is already registered, so this check calls switchTab for the starting tab.
        // Any type other than 0 or 1 leaves both buttons unchecked and adds no fragment.
        if (tabType == LIKE_TAB) {
            (findViewCached(R.id.radio_group) as RadioGroup?)!!.check(R.id.rb_follow)
        } else if (tabType == DISLIKE_TAB) {
            (findViewCached(R.id.radio_group) as RadioGroup?)!!.check(R.id.rb_black)
        }
    }

    fun loadFontSize() {
        fontSize = SessionManager.getInstance().getFontSize()
        AppUtils.debugLog(tag, "initParams phone fontSize:" + fontSize)
    }

    override fun onDestroy() {
        FansListFragment.altInstance
        // After this, a later switchTab finds the static like reference null. It either reattaches
        // a fragment found by tag or creates a new one.
        FansListFragment.altInstance = null
        super.onDestroy()
    }

    override fun update(observable: Observable?, data: Any?) {
        LoadingUtils.hideLoading()
        val resp: BaseObserver<*> = observable as BaseObserver<*>
        // State 1 is the success path. Any other state shows only the network failure toast.
        if (resp.getState() == 1) {
            val resultObj: Any? = resp.result
            // A missing or wrongly typed result is dropped with no message. The loading dialog is
            // already hidden.
            if (resultObj == null || resultObj !is GetBBSLikeResult) {
                return
            }
            likeResult = resultObj
            if ("2202" == likeResult!!.status) {
                likeList = likeResult!!.like
                // The like list is saved before any fragment is updated.
                DbHelper.saveBBSItemFollows(likeList)
                dislikeList = likeResult!!.dislike
                if (likeFragment != null) {
                    likeFragment!!.setFollows(likeList)
                }
                if (dislikeFragment != null) {
                    dislikeFragment = FansListFragment.newInstance(dislikeList)
                    if (dislikeFragment != null) {
                        dislikeFragment!!.setFollows(dislikeList)
                    }
                }
            }
        } else {
            Toasts.showShortRes(self, R.string.network_fail_normal)
        }
    }

    /**
     * The tab constants are private; likeTab and dislikeTab expose them to the radio listener and
     * to callers of start.
     */
    companion object {
        private const val DISLIKE_TAB: Int = 1
        val dislikeTab: Int
            get() {
                return DISLIKE_TAB
            }
        private const val LIKE_TAB: Int = 0

        val likeTab: Int
            get() {
                return LIKE_TAB
            }

        fun start(activity: Activity?, type: Int?) {
            if (activity == null) return
            // Nothing opens unless AppUtils.isLoggedInOrRedirect() returns true. The screen is
            // started for a result with AppUtils.requestCode4.
            if (activity != null && AppUtils.isLoggedInOrRedirect()) {
                val intent: Intent = Intent(activity, BBSFansAct::class.java)
                intent!!.putExtra(AppUtils.intentTypeKey, type)
                activity!!.startActivityForResult(intent, AppUtils.requestCode4)
            }
        }
    }
}
