package com.quatafen.tt.act

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.DialogData
import com.quatafen.tt.modules.UpgradeResult
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.CacheUtils
import app.util.LocaleUtils
import app.observe.BaseObserver
import java.util.Observable
import app.fans.MineFragment

/**
 * Settings screen. Rows are wired in loadData, while the font and skin labels refresh in onResume.
 */
class SettingAct : BaseActivity() {

    private var viewCache: HashMap<Int, View?>? = null
    var activity = this
    var msgFlag: String? = ""

    companion object{
        /**
         * No NEW_TASK flag is added, so context is expected to be an Activity.
         */
        fun start(context: Context?, msgFlag: String?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, SettingAct::class.java)
            intent.putExtra(AppUtils.intentStringKey, msgFlag)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        setContentView(R.layout.act_setting)
    }

    override fun loadData() {
        msgFlag = intent.getStringExtra(AppUtils.intentStringKey)
        (findViewCached(R.id.textViewName) as TextView).setText(R.string.settings)
        //cache
        val tv: TextView = findViewCached(R.id.textViewSize) as TextView
        tv.text = CacheUtils.getCacheSize(this)
        refreshAccountVisibility()
        //wifi only
        val cb = findViewCached(R.id.checkBoxWifi) as CheckBox
        // The checkbox state is set before the listener is attached, so the initial value is not
        // written back.
        cb.isChecked = SessionManager.getInstance().getBoolean("KEY_NON_WIFI")
        (findViewCached(R.id.checkBoxWifi) as CheckBox).setOnCheckedChangeListener(WifiOnlyCheckListener)
        //msg flag
        val cbMsg = findViewCached(R.id.checkBoxMsg) as CheckBox
        // Flag 0 shows as checked. The listener is attached after this, so opening the screen
        // sends no request.
        cbMsg.isChecked = AppUtils.parseIntOrZero(msgFlag) == 0

        (findViewCached(R.id.checkBoxMsg) as CheckBox).setOnCheckedChangeListener(
                object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(b: CompoundButton?, isChecked: Boolean) {
                        // Checked maps to "0" and unchecked to "1", the reverse of what a boolean
                        // might suggest.
                        msgFlag = if (isChecked) {
                            "0"
                        } else {
                            "1"
                        }
                        // Updates the server with this activity as observer, then keeps
                        // MineFragment's copy in step.
                        MyApp.getInstance().api.updateImSetting(msgFlag, this@SettingAct)
                        MineFragment.sendBuyiMsg(msgFlag)
                    }
                })
        //version
        (findViewCached(R.id.textViewVersion) as TextView).setText("V${AppUtils.getVersionName(activity)}")
        (findViewCached(R.id.layoutVersion) as RelativeLayout).setOnClickListener {
            // The upgrade response arrives in update as type 1.
            LoadingUtils.checkUpgrade(activity, 0, false)
            MyApp.getInstance().api.getUpgrade(this@SettingAct)
        }

        (findViewCached(R.id.layoutSkin) as RelativeLayout).setOnClickListener {
            AppUtils.startActivityNewTask(activity, SkinAct::class.java)
        }
        (findViewCached(R.id.textViewLau) as TextView).setText(LocaleUtils.getLanguageName(this))
        AppUtils.removeButtonDrawable(findViewCached(R.id.checkBoxMsg) as CheckBox)
        AppUtils.removeButtonDrawable(findViewCached(R.id.checkBoxWifi) as CheckBox)
    }

    /**
     * Only hides the account rows when the uid is not valid. Nothing here shows them again.
     */
    fun refreshAccountVisibility() {
        val uidValid = SessionManager.getInstance().isUidValid()
        if (!uidValid) {
            (findViewCached(R.id.layoutClearAccount) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.layoutLine1) as LinearLayout).visibility = View.GONE
            (findViewCached(R.id.layoutBuyiMsg) as RelativeLayout).visibility = View.GONE
        }
    }

    /**
     * Stateless singleton, so it holds no reference to the activity.
     */
    private object WifiOnlyCheckListener: CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(b: CompoundButton?, isChecked: Boolean) {
            SessionManager.getInstance().putBoolean("KEY_NON_WIFI", isChecked)
        }
    }

    fun disableMsgClick(view: View) {
    }

    fun clearAccountClick(view: View) {
        AlertDialog.Builder(this)
                .setMessage(R.string.clear_account_title)
                .setPositiveButton(R.string.yes, DialogInterface.OnClickListener {
                    di, i -> run {
                    // Broadcasts all-empty dialog data, then clears settings and login state
                    // before closing.
                    val dialogData = DialogData("", "", "",
                            "", "", "")
                    MainActivity.broadcastDialogData(activity, dialogData)
                    SessionManager.getInstance().clearGlobalSetting()
                    MineFragment.setTagEnabled(false)
                    this@SettingAct.refreshAccountVisibility()
                    finish()
                }
                })
                .setNegativeButton(R.string.no, ClearAccountCancelListener)
                .create().show()
    }

    /**
     * The button only dismisses the dialog.
     */
    private object ClearAccountCancelListener: DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {
        }
    }

    fun clearCacheClick(v: View) {
        AlertDialog.Builder(this)
                .setMessage(R.string.clear_cache_title)
                .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // The size is read again after clearing, so the label reflects the new
                        // cache.
                        CacheUtils.clearCache(activity)
                        (findViewCached(R.id.textViewSize) as TextView).text = CacheUtils.getCacheSize(activity)
                    }
                })
                .setNegativeButton(R.string.no, ClearCacheCancelListener)
                .create().show()
    }

    private object ClearCacheCancelListener: DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {

        }
    }

    fun fontClick(v: View) {
        AppUtils.startActivityNewTask(this, FontAct::class.java)
    }

    fun launguageClick(v: View) {
        AppUtils.startActivityNewTask(activity, LauguageAct::class.java)
    }

    /**
     * Runs on every resume, so choices made in FontAct or SkinAct show on return.
     */
    override fun onResume() {
        super.onResume()
        val fontSize = SessionManager.getInstance().getFontSize()
        // Sizes 13, 15 and 19 map to small, medium and big.
        when(fontSize) {
            13 -> {
                (findViewCached(R.id.textViewSizeFont) as TextView).setText(R.string.small)
            }
            15 -> {
                (findViewCached(R.id.textViewSizeFont) as TextView).setText(R.string.medium)
            }
            19 -> {
                (findViewCached(R.id.textViewSizeFont) as TextView).setText(R.string.big)
            }
            else -> {
                (findViewCached(R.id.textViewSizeFont) as TextView).setText(R.string.medium)
                // Any other stored size is reset to 15, so the label and stored value agree.
                settings.putInt("KEY_FONT_SIZE", 15)
            }
        }

        if (SessionManager.getInstance().isSkinMode()) {
            (findViewCached(R.id.textViewSkin) as TextView).setText(R.string.skin_dark)
        }
        else {
            (findViewCached(R.id.textViewSkin) as TextView).setText(R.string.skin_normal)
        }
    }

    fun speechClick(v: View) {
        try {
            val setIntent = Intent("com.android.settings.TTS_SETTINGS")
            setIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(setIntent)
        }
        catch (ex: Exception) {
            var toast = Toast.makeText(MyApp.getInstance(),
                    R.string.install_tts_info,
                    Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun update(observable: Observable?, data: Any?) {
        // The loading indicator is dismissed for any response. Only type 1 carrying an
        // UpgradeResult is acted on.
        LoadingUtils.hideLoading()
        if (observable != null) {
            val observer = observable as BaseObserver<*>
            if (observer.getType() == 1) {
                if (observer.result is UpgradeResult) {
                    MainActivity.handleUpgradeResult(
                            SessionManager.getInstance(), activity, observer.result as UpgradeResult, true)
                }
            }
        }
    }

    fun findViewCached(viewID: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![viewID]
        if (v == null) {
            v = findViewById(viewID)
            viewCache?.put(viewID, v)
        }
        return v
    }

}
