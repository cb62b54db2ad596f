/*
 * Shows the today and last lists of a BBSTopResult in two BBSTopFragment tabs inside
 * R.id.container. navigate hands a chosen board to the main tab screen. loadData labels the second
 * button with DateFormats.currentYearMonth() and registers the radio listener. It then checks the
 * starting tab, which runs switchTab, and only then shows the loading dialog and calls getBbsTop
 * with this activity as observer. So the first fragment is built before any data exists and gets
 * its items when update receives the result. Fragment references are held both in fields and in
 * static fields of BBSTopFragment.
 */
package com.quatafen.tt.act

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.FragmentTransaction
import app.fans.BBSTopFragment
import app.fans.GygListFragment
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.DateFormats
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.fragment.MainTabLayout
import com.quatafen.tt.modules.BBSTopResult
import app.observe.BaseObserver
import java.util.Observable

class BBSTopAct : BaseActivity() {
    private var lastFragment: BBSTopFragment? = null
    private var result: BBSTopResult? = null
    private var thisFragment: BBSTopFragment? = null
    private val self: BBSTopAct = this@BBSTopAct
    /**
     * Set in loadData to THIS_TAB (0) or LAST_TAB (1).
     */
    private var tabType: Int = THIS_TAB

    private val tag: String = "FontAct"

    private var viewCache: HashMap<Int, View?>? = null

    private var fontSize: Int = 15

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
     * Both tabs are hidden before one is shown, so only the selected fragment is visible, and the
     * hidden one keeps its state.
     */
    private fun hideFragments(ft: FragmentTransaction) {
        if (thisFragment != null) {
            ft.hide(thisFragment!!)
        }
        if (lastFragment != null) {
            ft.hide(lastFragment!!)
        }
    }

    /**
     * Creates a tab's fragment on its first visit, or when the factory reports no instance.
     * Otherwise it reuses the fragment and keeps any items it already holds. Fragments restored
     * with a recreated activity are found by their tags and cached again.
     */
    private fun switchTab(type: Int) {
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (thisFragment == null) {
            // The "1" suffix matches the tag used when this tab is added below, so a fragment
            // restored after recreation is found again.
            thisFragment = supportFragmentManager.findFragmentByTag(BBSTopFragment::class.java.getName() + "1") as? BBSTopFragment
            if (thisFragment != null) BBSTopFragment.instance = thisFragment
        }
        if (lastFragment == null) {
            lastFragment = supportFragmentManager.findFragmentByTag(BBSTopFragment::class.java.getName() + "2") as? BBSTopFragment
            if (lastFragment != null) BBSTopFragment.altInstance = lastFragment
        }
        hideFragments(ft)
        if (type == THIS_TAB) {
            // result is null until update runs, so a fragment created on the first visit starts
            // with null items.
            if (thisFragment == null || BBSTopFragment.instance == null) {
                thisFragment = BBSTopFragment.newAltInstance(result?.today)
                if (thisFragment != null) {
                    thisFragment!!.setItems(result?.today)
                }
                ft.add(R.id.container, thisFragment!!, BBSTopFragment::class.java.getName() + "1")
            } else {
                // Existing items are kept. Only an empty fragment is filled from the latest
                // result.
                if (!thisFragment!!.hasItems()) {
                    thisFragment!!.setItems(result?.today)
                }
                ft.show(thisFragment!!)
            }
        } else if (type == LAST_TAB) {
            if (lastFragment == null || BBSTopFragment.altInstance == null) {
                lastFragment = BBSTopFragment.newInstance(result?.last)
                if (lastFragment != null) {
                    lastFragment!!.setItems(result?.last)
                }
                ft.add(R.id.container, lastFragment!!, BBSTopFragment::class.java.getName() + "2")
            } else {
                if (!lastFragment!!.hasItems()) {
                    lastFragment!!.setItems(result?.last)
                }
                ft.show(lastFragment!!)
            }
        }
        ft.commit()
    }

    override fun initView() {
        setContentView(R.layout.act_bbs_top)
    }

    override fun loadData() {
        // Without a type extra, the THIS_TAB button is checked.
        tabType = getIntent().getIntExtra(AppUtils.intentTypeKey, THIS_TAB)
        (findViewCached(R.id.rb_last) as RadioButton?)!!.setText(DateFormats.currentYearMonth())
        (findViewCached(R.id.radio_group) as RadioGroup?)!!.setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_last -> switchTab(lastTab)
                    R.id.rb_this -> switchTab(thisTab)
                }
            }
        })
        AppUtils.removeButtonDrawable(findViewCached(R.id.rb_this) as RadioButton?)
        AppUtils.removeButtonDrawable(findViewCached(R.id.rb_last) as RadioButton?)
        loadFontSize()
        // The listener is already registered, so this check runs switchTab. Any type other than 0
        // or 1 leaves no tab selected and adds no fragment.
        if (tabType == THIS_TAB) {
            (findViewCached(R.id.radio_group) as RadioGroup?)!!.check(R.id.rb_this)
        } else if (tabType == LAST_TAB) {
            (findViewCached(R.id.radio_group) as RadioGroup?)!!.check(R.id.rb_last)
        }
        // This is shown after the first switchTab has run and is hidden again in update.
        LoadingUtils.showLoading(self, 0, false)

        MyApp.getInstance().api.getBbsTop(this)
    }

    fun loadFontSize() {
        fontSize = SessionManager.getInstance().getFontSize()
        AppUtils.debugLog(tag, "initParams phone fontSize:" + fontSize)
    }

    override fun update(o1: Observable?, o: Any?) {
        LoadingUtils.hideLoading()
        val resp: BaseObserver<*> = o1 as BaseObserver<*>
        // For any state other than 1, nothing is shown beyond hiding the dialog.
        if (resp.getState() == 1) {
            val resultObj: Any? = resp.result
            if (resultObj == null || resultObj !is BBSTopResult) {
                return
            }
            result = resultObj
            // Only fragments that already exist are refreshed. A tab not yet visited picks up its
            // list from result on its first visit.
            if ("2200" == result!!.status) {
                if (thisFragment != null) {
                    thisFragment!!.setItems(result!!.today)
                }
                if (lastFragment != null) {
                    lastFragment!!.setItems(result!!.last)
                }
            } else {
                // Any other status is shown to the user as raw text.
                Toasts.showShortText(self, "err status:" + result!!.status)
            }
        }
    }

    companion object {
        private const val LAST_TAB: Int = 1
        val lastTab: Int
            get() {
                return LAST_TAB
            }
        private const val THIS_TAB: Int = 0
        val thisTab: Int
            get() {
                return THIS_TAB
            }

        // Stores the chosen board, then hands it to the main tab screen
        fun navigate(bbsId: String?, bbsName: String?) {
            GygListFragment.addBbsItem(bbsId, bbsName)
            // The steps depend on the current page. On PAGE_TAB the id is posted and the change
            // notified before the exit signal. Otherwise the exit signal comes first, MainActivity
            // is started, and the id is posted after it.
            if (MyApp.PAGE_TAB == MyApp.appState.page) {
                MainTabLayout.postBbsId(bbsId)
                MainTabLayout.notifyBbsChange()
                BaseActivity.postExitSignal()
            } else if (MyApp.PAGE_MAIN == MyApp.appState.page) {
                BaseActivity.postExitSignal()
                MainActivity.start(MyApp.getInstance())
                MainTabLayout.postBbsId(bbsId)
            } else {
                // Any page other than PAGE_TAB and PAGE_MAIN takes the same steps as PAGE_MAIN.
                BaseActivity.postExitSignal()
                MainActivity.start(MyApp.getInstance())
                MainTabLayout.postBbsId(bbsId)
            }
        }
    }
}
