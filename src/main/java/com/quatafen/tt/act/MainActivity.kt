/*
 * Hosts three pages under a bottom tab bar and keeps them as fragments that are added once, then
 * only hidden or shown, so each page keeps its state across tab switches. showTab is the one
 * method that changes the page: tab clicks, a new intent and the home-tab broadcast all go through
 * it. Other code drives this screen through the companion. start and the open helpers send an
 * intent that names the tab. The broadcast helpers post local broadcasts, which the receiver
 * registered in initListener turns into badge, post-button and tab changes. The companion also
 * holds the upgrade prompt and the storage-permission helpers.
 */
package com.quatafen.tt.act

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.consent.ConsentManager
import app.fans.MineFragment
import app.util.ApkUpdater
import app.util.AppUtils
import app.util.SessionManager
import app.util.Toasts
import com.google.android.ump.FormError
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivityMain
import com.quatafen.tt.fragment.GygTabLayoutH5
import com.quatafen.tt.fragment.MainTabLayout
import com.quatafen.tt.modules.BBSItem
import com.quatafen.tt.modules.DialogData
import com.quatafen.tt.modules.UpgradeResult
import com.quatafen.tt.modules.UserHomeResult
import java.util.Observable

/**
 * The main screen: the board tabs (MainTabLayout), the GYG/task page (GygTabLayoutH5) and the
 * "me" page (MineFragment) under a bottom tab bar with badges, and the post button.
 */
class MainActivity : BaseActivityMain() {

    /**
     * Indexed by the TAB_ constants. A slot stays null until that page is first shown or is
     * recovered from the fragment manager in showTab.
     */
    private val fragments = arrayOfNulls<Fragment>(3)
    private val tabViews = arrayOfNulls<View>(3)
    private val tabTexts = arrayOfNulls<TextView>(3)
    /**
     * Starts at -1, which matches no tab, so the first showTab call always builds a page.
     */
    private var currentTab = -1
    private lateinit var imageViewPost: ImageView
    private lateinit var imageViewHomeNew: ImageView
    private lateinit var imageViewMineNew: ImageView
    /**
     * Set only by the post-show broadcast. The post button is visible when this is true and the
     * home tab is showing; showTab and the receiver both apply that same rule.
     */
    private var postShown = false
    /**
     * Registered with LocalBroadcastManager in initListener and unregistered in onDestroy, so it
     * hears the in-process broadcasts that the companion helpers send.
     */
    private var receiver: BroadcastReceiver? = null

    override fun initView() {
        setContentView(R.layout.activity_main)
        tabViews[TAB_HOME] = findViewById(R.id.layoutTabHome)
        tabViews[TAB_GYG] = findViewById(R.id.layoutTabGyg)
        tabViews[TAB_MINE] = findViewById(R.id.layoutTabMine)
        tabTexts[TAB_HOME] = findViewById(R.id.textViewTabHome)
        tabTexts[TAB_GYG] = findViewById(R.id.textViewTabGyg)
        tabTexts[TAB_MINE] = findViewById(R.id.textViewTabMine)
        imageViewHomeNew = findViewById(R.id.imageViewHomeNew)
        imageViewMineNew = findViewById(R.id.imageViewMineNew)
        imageViewPost = findViewById(R.id.imageViewMainPost)
    }

    override fun loadData() {
        // The tab comes from the intent extra and falls back to the home tab. Badges are drawn at
        // once from the notice counts already kept in MyApp, before any broadcast arrives.
        showTab(intent.getIntExtra(AppUtils.intentIntKey, TAB_HOME))
        showBadges(MyApp.getInstance().dialogData)
        // Consent for the articles' ads is gathered as the app starts.
        ConsentManager.getOrCreate(this).gatherConsent(this, object : ConsentManager.OnConsentGatheringCompleteListener {
            override fun onConsentGathered(error: FormError?) {}
        })
    }

    override fun initListener() {
        for (i in tabViews.indices) {
            // Each tab view opens its own index. A click on the tab already shown does nothing,
            // because showTab returns early.
            tabViews[i]?.setOnClickListener { showTab(i) }
        }
        // The post button opens the editor for the board tab being shown.
        imageViewPost.setOnClickListener {
            // MainTabLayout.instance is null until a home page exists, and then the click does
            // nothing. The editor opens only when AppUtils.isLoggedInOrRedirect returns true.
            val item = MainTabLayout.instance?.currentBbsItem
            if (item != null && AppUtils.isLoggedInOrRedirect()) {
                PostAct.openEditPost(item.bbsid, item.bbsname, this)
            }
        }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    ACTION_DIALOG_DATA -> showBadges(MyApp.getInstance().dialogData)
                    ACTION_POST_SHOW -> {
                        // A missing extra counts as show. Example: an extra of false hides the
                        // button even on the home tab, while true shows it only when currentTab is
                        // TAB_HOME.
                        postShown = intent.getBooleanExtra(AppUtils.intentBooleanKey, true)
                        imageViewPost.visibility = if (postShown && currentTab == TAB_HOME) View.VISIBLE else View.GONE
                    }
                    ACTION_HOME_TAB -> showTab(TAB_HOME)
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(ACTION_DIALOG_DATA)
        filter.addAction(ACTION_POST_SHOW)
        filter.addAction(ACTION_HOME_TAB)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver!!, filter)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without a tab extra the current tab is passed, which showTab ignores, so a plain
        // relaunch leaves the page as it is.
        showTab(intent.getIntExtra(AppUtils.intentIntKey, currentTab))
    }

    /** Shows one of the three pages; the others are hidden, not destroyed. */
    fun showTab(tab: Int) {
        // Out-of-range values and the tab already shown are ignored. The range 0..2 matches the
        // three TAB_ constants.
        if (tab < 0 || tab > 2 || tab == currentTab) {
            return
        }
        val ft = supportFragmentManager.beginTransaction()
        for (i in fragments.indices) {
            // After the activity is recreated, the fragment manager has already restored the pages
            // under their tags while this array starts empty. Looking them up by tag keeps a
            // second copy of a page from being added.
            if (fragments[i] == null) {
                fragments[i] = supportFragmentManager.findFragmentByTag("tab$i")
                // A restored home page is not made by getInstance, and the post button reads it.
                (fragments[i] as? MainTabLayout)?.let { MainTabLayout.instance = it }
            }
            // Every other existing page is hidden in the same transaction, so only the chosen page
            // is left showing.
            if (i != tab && fragments[i] != null) {
                ft.hide(fragments[i]!!)
            }
        }
        var fragment = fragments[tab]
        if (fragment == null) {
            // A page is made only when it is first needed. The tag given to add is the one the
            // lookup above searches for.
            fragment = when (tab) {
                TAB_HOME -> MainTabLayout.getInstance(true)
                TAB_GYG -> GygTabLayoutH5.obtain(true)
                else -> MineFragment.getInstance(true)
            }!!
            fragments[tab] = fragment
            ft.add(R.id.layoutContent, fragment, "tab$tab")
        } else {
            ft.show(fragment)
        }
        // Allows the commit after the state is saved, since showTab can run from a broadcast or
        // from onNewIntent.
        ft.commitAllowingStateLoss()
        currentTab = tab
        for (i in tabTexts.indices) {
            tabTexts[i]?.isSelected = i == tab
        }
        imageViewPost.visibility = if (postShown && tab == TAB_HOME) View.VISIBLE else View.GONE
    }

    /** Red dots: "me" for messages, replies, shares and new fans; home for ling. */
    fun showBadges(data: DialogData?) {
        // A null DialogData hides both dots.
        imageViewMineNew.visibility = if (data != null && data.isShowMy()) View.VISIBLE else View.GONE
        imageViewHomeNew.visibility = if (data != null && data.isShowMain()) View.VISIBLE else View.GONE
    }

    /**
     * Observer callbacks are ignored here; badge and tab changes arrive as local broadcasts
     * instead.
     */
    override fun update(o: Observable?, arg: Any?) {}

    override fun onDestroy() {
        // Null when initListener has not run.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver!!)
        }
        super.onDestroy()
    }

    companion object {
        const val TAB_HOME = 0
        const val TAB_GYG = 1
        const val TAB_MINE = 2
        const val ACTION_DIALOG_DATA = "MainActivityDialogData"
        const val ACTION_POST_SHOW = "MainActivityPostShow"
        const val ACTION_HOME_TAB = "MainActivityHomeTab"

        /** Opens the main screen on a tab, bringing a running one to the front. */
        fun start(context: Context?, tab: Int = TAB_HOME) {
            if (context == null) {
                return
            }
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(AppUtils.intentIntKey, tab)
            // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP with SINGLE_TOP
            // finishes the activities above a running main screen and hands that screen the intent
            // through onNewIntent, which switches the tab, instead of making a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }

        /** Builds the main screen anew, as after a language change. */
        fun restart(activity: Activity?) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, MainActivity::class.java)
            // With NEW_TASK, CLEAR_TASK ends every activity in the task before the new main screen
            // starts, so each screen is built again.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
        }

        fun openNewsList(context: Context?) {
            start(context, TAB_HOME)
            // Two steps: the intent picks the home tab, then the board id is handed to
            // MainTabLayout.postBbsId.
            MainTabLayout.postBbsId(BBSItem.HOME)
        }

        fun openBbsHome(context: Context?) {
            start(context, TAB_HOME)
            MainTabLayout.postBbsId(BBSItem.GYG)
        }

        fun openUserHome(context: Context?) {
            start(context, TAB_MINE)
        }

        /** Brings the main screen back to its board tabs. */
        fun broadcastHomeTab(context: Context?) {
            if (context == null) {
                return
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_HOME_TAB))
        }

        /** Keeps the latest notice counts and has the main screen redraw its badges. */
        fun broadcastDialogData(context: Context?, data: DialogData?) {
            if (context == null) {
                return
            }
            // A null data keeps the previous counts, but the broadcast still goes out, so the
            // badges redraw from what MyApp holds.
            if (data != null) {
                MyApp.getInstance().dialogData = data
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_DIALOG_DATA))
        }

        /** Keeps the user home and shows its notice counts. */
        fun updateUserHome(context: Context?, userHome: UserHomeResult?) {
            // A null userHome also clears the kept one, while its null dialog leaves the kept
            // counts as they were.
            MyApp.getInstance().userHome = userHome
            broadcastDialogData(context, userHome?.dialog)
        }

        /** Shows or hides the post button. */
        fun broadcastPostShow(context: Context?, show: Boolean = true) {
            if (context == null) {
                return
            }
            val intent = Intent(ACTION_POST_SHOW)
            intent.putExtra(AppUtils.intentBooleanKey, show)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /**
         * Offers a newer version for download. A check the user asked for also says when the app
         * is up to date.
         */
        fun handleUpgradeResult(settings: SessionManager?, activity: Activity?, result: UpgradeResult?, manual: Boolean) {
            if (activity == null || result == null) {
                return
            }
            val version = result.android?.version
            val url = result.android?.url
            val current = AppUtils.getVersionName(activity)
            // The dialog needs a version, a non-empty URL and a version strictly newer than the
            // installed one. An equal version falls through to the manual branch.
            if (version != null && url != null && url != "" && compareVersions(version, current) > 0) {
                AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.upgrade_found) + version)
                    .setPositiveButton(R.string.upgrade_download) { _, _ ->
                        ApkUpdater.getInstance(activity).download(url, version)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            } else if (manual) {
                Toasts.showShortRes(activity, R.string.upgrade_latest)
            }
        }

        /** Compares dotted versions number by number: "1.10" is newer than "1.9". */
        private fun compareVersions(a: String, b: String?): Int {
            // Parts are compared as numbers, index by index, up to the longer list. Example:
            // "1.10" against "1.9" gives parts 1,10 and 1,9. The first difference is 10 - 9 = 1,
            // which is positive, so the first version counts as newer, where a plain string
            // compare would rank "1.9" higher.
            val pa = a.split(".")
            val pb = (b ?: "").split(".")
            for (i in 0 until maxOf(pa.size, pb.size)) {
                val d = AppUtils.parseIntOrZero(pa.getOrNull(i)) - AppUtils.parseIntOrZero(pb.getOrNull(i))
                if (d != 0) {
                    // Only the sign of the result is used by the caller.
                    return d
                }
            }
            return 0
        }

        /**
         * Asks for storage access. Unless forced, nothing is asked once the user has refused it.
         */
        fun requestStoragePermission(activity: Activity?, force: Boolean) {
            if (activity == null) {
                return
            }
            if (!force && SessionManager.getInstance().isHideWritePermission) {
                return
            }
            // The answer goes to the activity's permission-result callback under
            // AppUtils.writePermissionRequestCode.
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), AppUtils.writePermissionRequestCode
            )
        }

        /** After a refused permission: explains it and offers the app's system settings. */
        fun showPermissionDialog(activity: Activity?) {
            // A finishing activity cannot host a dialog, so nothing is shown then.
            if (activity == null || activity.isFinishing) {
                return
            }
            AlertDialog.Builder(activity)
                .setMessage(R.string.permission_denied_hint)
                .setPositiveButton(R.string.permission_open_settings) { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                    // The package URI opens this app's own details page in the system settings,
                    // where the permission can be granted.
                    activity.startActivity(intent)
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }
}
