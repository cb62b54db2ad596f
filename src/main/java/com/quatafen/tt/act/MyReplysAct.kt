/*
 * Hosts three tabs in one container, switched by a RadioGroup: two ReplyToMeFragment instances and
 * one AtMeFragment. loadData reads the starting tab from the intent, wires the group, then checks
 * the matching button so that the listener calls showTab. showTab hides every held fragment and
 * shows or adds the chosen one in a single transaction. It also keeps the fragments' static
 * instance caches in step with this activity's fields. The tab numbers 2, 3 and 4 serve both as
 * the fragments' tab argument and as part of their tags.
 */
package com.quatafen.tt.act

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.FragmentTransaction
import app.fans.AtMeFragment
import app.fans.ReplyToMeFragment
import app.util.SessionManager
import app.util.AppUtils
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import java.util.Observable

class MyReplysAct : BaseActivity() {
    /**
     * The fragment held for each tab stays null until the tab is first shown or the fragment is
     * found again by its tag in the fragment manager.
     */
    private var firstFragment: ReplyToMeFragment? = null
    private var secondFragment: ReplyToMeFragment? = null
    private var thirdFragment: AtMeFragment? = null
    private val logTag = "FontAct"
    /**
     * Set by initFontSize from the session settings.
     */
    private var fontSize = 15
    /**
     * The starting tab, taken from the launch intent in loadData.
     */
    private var currentTab = TAB_FIRST

    /**
     * Hides every created fragment first, so exactly one tab is visible after commit. A fragment
     * is reused only if this activity still holds it and the matching static cache is non-null.
     * Otherwise a new one is created and added. Fragments restored with a recreated activity are
     * found by their tags and cached again.
     */
    private fun showTab(tab: Int) {
        val ft = supportFragmentManager.beginTransaction()
        if (firstFragment == null) {
            // The tag is the class name plus the tab number, for example ReplyToMeFragment's full
            // name followed by 2. This keeps the two ReplyToMeFragment tabs from sharing a tag.
            firstFragment = supportFragmentManager.findFragmentByTag(
                ReplyToMeFragment::class.java.name + TAB_FIRST
            ) as? ReplyToMeFragment
            if (firstFragment != null) ReplyToMeFragment.setInstance(firstFragment)
        }
        if (secondFragment == null) {
            secondFragment = supportFragmentManager.findFragmentByTag(
                ReplyToMeFragment::class.java.name + TAB_SECOND
            ) as? ReplyToMeFragment
            if (secondFragment != null) ReplyToMeFragment.setSecondInstance(secondFragment)
        }
        if (thirdFragment == null) {
            // AtMeFragment uses its class name alone as its tag, because only one of it is ever
            // added.
            thirdFragment = supportFragmentManager.findFragmentByTag(
                AtMeFragment::class.java.name
            ) as? AtMeFragment
            if (thirdFragment != null) AtMeFragment.instance = thirdFragment
        }
        // Hiding everything before the show or add leaves only the chosen fragment visible once
        // the transaction commits.
        hideFragments(ft)
        if (tab == TAB_FIRST) {
            if (firstFragment != null
                && ReplyToMeFragment.getInstance()!= null
            ) {
                ft.show(firstFragment!!)
            } else {
                firstFragment = ReplyToMeFragment.obtainInstance(tab)
                ft.add(
                    R.id.container,
                    firstFragment!!,
                    ReplyToMeFragment::class.java.name + tab
                )
            }
        } else if (tab == TAB_SECOND) {
            if (secondFragment != null
                && ReplyToMeFragment.getSecondInstance() != null
            ) {
                ft.show(secondFragment!!)
            } else {
                secondFragment = ReplyToMeFragment.obtainSecondInstance(tab)
                ft.add(
                    R.id.container,
                    secondFragment!!,
                    ReplyToMeFragment::class.java.name + tab
                )
            }
        } else if (tab == TAB_THIRD) {
            if (thirdFragment != null
                && AtMeFragment.instance != null
            ) {
                ft.show(thirdFragment!!)
            } else {
                thirdFragment = AtMeFragment.newInstance(tab)
                ft.add(
                    R.id.container,
                    thirdFragment!!,
                    AtMeFragment::class.java.name
                )
            }
        }

        // The hide, show and add steps all take effect together at this one commit.
        ft.commit()
    }

    /**
     * Hides only fragments this activity already holds; tabs whose fragments have not been created
     * yet are skipped.
     */
    private fun hideFragments(ft: FragmentTransaction) {
        if (firstFragment != null) {
            ft.hide(firstFragment!!)
        }
        if (secondFragment != null) {
            ft.hide(secondFragment!!)
        }
        if (thirdFragment != null) {
            ft.hide(thirdFragment!!)
        }
    }

    public override fun initView() {
        setContentView(R.layout.activity_my_replys)
    }

    public override fun loadData() {
        // Any value other than 2, 3 or 4 matches no branch below, so no button is checked and no
        // tab is shown until the user picks one.
        currentTab = getIntent().getIntExtra(AppUtils.intentTypeKey, TAB_FIRST)
        // The listener is set before the check calls below, so the initial check already triggers
        // showTab.
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    // Button ids map to tabs as follows: rb_fans opens the third tab, rb_follow
                    // the first and rb_black the second.
                    R.id.rb_fans -> showTab(tabThird)
                    R.id.rb_follow -> showTab(tabFirst)
                    R.id.rb_black -> showTab(tabSecond)
                }
            }
        })
        AppUtils.removeButtonDrawable(findViewById<RadioButton>(R.id.rb_fans))
        AppUtils.removeButtonDrawable(findViewById<RadioButton>(R.id.rb_follow))
        AppUtils.removeButtonDrawable(findViewById<RadioButton>(R.id.rb_black))
        initFontSize()

        if (currentTab == TAB_FIRST) {
            findViewById<RadioGroup>(R.id.radio_group).check(R.id.rb_follow)
        } else if (currentTab == TAB_SECOND) {
            findViewById<RadioGroup>(R.id.radio_group).check(R.id.rb_black)
        } else if (currentTab == TAB_THIRD) {
            findViewById<RadioGroup>(R.id.radio_group).check(R.id.rb_fans)
        }
    }

    /**
     * Stores the session's font size in fontSize and logs it under logTag.
     */
    fun initFontSize() {
        fontSize = SessionManager.getInstance().getFontSize()
        AppUtils.logError(logTag, "initParams phone fontSize:" + fontSize)
    }

    override fun update(observable: Observable?, `object`: Any?) {
    }

    fun fontClick(v: View) {
    }

    companion object {
        private val TAB_FIRST = 2
        private val TAB_SECOND = 3
        private val TAB_THIRD = 4

        /**
         * Does nothing for a null context, and launches only when AppUtils.isLoggedInOrRedirect
         * returns true. tab becomes the intent extra that loadData reads.
         */
        fun start(context: Context?, tab: Int?) {
            if (context == null) {
                return
            }
            if (AppUtils.isLoggedInOrRedirect()) {
                val intent = Intent(context, MyReplysAct::class.java)
                intent.putExtra(AppUtils.intentTypeKey, tab)
                context.startActivity(intent)
            }
        }

        /**
         * Read-only public access to the private tab constants, for callers of start and for the
         * radio listener.
         */
        val tabThird: Int
            get() = TAB_THIRD
        val tabSecond: Int
            get() = TAB_SECOND
        val tabFirst: Int
            get() = TAB_FIRST
    }
}
