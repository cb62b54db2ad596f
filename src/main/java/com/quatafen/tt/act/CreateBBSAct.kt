/*
 * Screen for creating a new board. On creation it fetches the board options and info text, then
 * lets the user pick a type and a sex from ListSelectAct lists and type a description. Picks
 * return through onActivityResult into selectedType and selectedSex and are shown in their labels.
 * Replies to both the fetch and the create request arrive in update, which tells them apart by
 * result class. The fetched result is kept in bbsDiyResult and supplies the type list.
 */
package com.quatafen.tt.act

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.CreateBBSDiyResult
import com.quatafen.tt.modules.GetBBSDiyResult
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts
import java.util.HashMap
import java.util.Observable

class CreateBBSAct : BaseActivity() {
    val activity: CreateBBSAct = this
    private var bbsDiyResult: GetBBSDiyResult? = null
    /**
     * Request codes passed to ListSelectAct; onActivityResult treats code 1 as the type pick and
     * any other code as the sex pick.
     */
    private var sexRequestCode = 0
    private var typeRequestCode = 1
    private var viewCache: HashMap<Int, View>? = null
    var selectedType: String? = ""
        private set
    var selectedSex: String? = ""
        private set

    fun showTypePicker() {
        // The titles come from the fetched result, so this picker cannot open until update has
        // stored that result.
        val titles = bbsDiyResult?.title
        if (titles == null) {
            Toasts.showShortRes(this, R.string.main_list_empty)
            return
        }
        // Preselected row: it stays -1 when nothing is chosen or the stored value is not in the
        // list, and when titles repeat the last match wins.
        var pos = -1
        if (!TextUtils.isEmpty(selectedType)) {
            for (i in titles.indices) {
                if (selectedType.equals(titles[i])) {
                    pos = i
                }
            }
        }
        ListSelectAct.start(this, typeRequestCode, resources.getString(R.string.main_list), titles, pos)
    }

    fun showSexPicker() {
        // Same preselection as the type picker, but over the fixed string array; if selectedSex
        // equals the second entry, pos becomes 1.
        val titles : Array<String> = resources.getStringArray(R.array.create_bbs_sex)
        var pos = -1
        if (!TextUtils.isEmpty(selectedSex)) {
            for (i in titles.indices) {
                if (selectedSex.equals(titles[i])) {
                    pos = i
                }
            }
        }
        ListSelectAct.start(this, sexRequestCode, resources.getString(R.string.sex), titles, pos)
    }

    override fun loadData() {
    }

    override fun initView() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (requestCode == typeRequestCode) {
                val type = data?.getStringExtra(AppUtils.intentStringKey)
                // An empty or missing pick keeps the previous type and label.
                if (!TextUtils.isEmpty(type)) {
                    selectedType = type
                    (getCachedView(R.id.textViewSelectType) as TextView).text = selectedType
                }
            } else {
                if (!TextUtils.isEmpty(data?.getStringExtra(AppUtils.intentStringKey))) {
                    // A sex pick with an int extra of 2 is ignored and the old value is kept; a
                    // missing int extra gives -1 and is accepted.
                    val gender = data?.getIntExtra(AppUtils.intentIntKey, -1)
                    if (gender == null || gender != 2) {
                        selectedSex = data?.getStringExtra(AppUtils.intentStringKey)
                        (getCachedView(R.id.textViewSelectSex) as TextView).text = selectedSex
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_create_bbs)
        (findViewById<View>(R.id.textViewTitle) as TextView).setText(R.string.create_bbs)
        val reloadView = (findViewById<View>(R.id.btnVol4) as TextView).apply {
            setText(R.string.create)
            this@CreateBBSAct.resources.getString(R.string.create_bbs_info)
            setTextColor(this@CreateBBSAct.resources.getColor(R.color.app_w_c))
            visibility = View.VISIBLE
            // The checks run in the order type, sex, description; the first missing one shows its
            // own toast and nothing is sent.
            setOnClickListener {
                if (selectedType != null && selectedType != "") {
                    if (selectedSex != null && selectedSex != "") {
                        val et = getCachedView(R.id.editText) as EditText
                        val info = et.text.toString()
                        if (info != "") {
                            MyApp.getInstance().api.createBbsDiy(selectedType, selectedSex, info, this@CreateBBSAct)
                            // The loading dialog stays up until update hides it when the reply
                            // arrives.
                            LoadingUtils.showLoading(this@CreateBBSAct, 0, false)
                        } else {
                            Toasts.showShortRes(activity, R.string.input_intro)
                        }
                    } else {
                        Toasts.showShortRes(activity, R.string.select_sex)
                    }
                } else {
                    Toasts.showShortRes(activity, R.string.select_type)
                }
            }
        }
        (getCachedView(R.id.layoutType) as RelativeLayout).setOnClickListener {
            showTypePicker()
        }
        (getCachedView(R.id.layoutSex) as RelativeLayout).setOnClickListener {
            showSexPicker()
        }
        MyApp.getInstance().api.getBbsDiy(this)
        LoadingUtils.showLoading(this, 0, false)
    }

    override fun update(observable: Observable?, data: Any?) {
        var success = true
        LoadingUtils.hideLoading()
        observable as BaseObserver<*>
        // success ends false for a state other than 1, a null result or an unknown result class,
        // and each of these shows the generic network toast.
        success = if (observable.getState() == 1) {
            if (observable.result != null) {
                if (observable.result is CreateBBSDiyResult) {
                    val result: CreateBBSDiyResult = observable.result as CreateBBSDiyResult
                    // Status "4300" starts LoginActivity as a new task and leaves this screen
                    // open. Any other status counts as accepted: a toast is shown and the screen
                    // closes. The return then skips the network toast.
                    if ("4300" == result.status) {
                        AppUtils.startActivityNewTask(MyApp.getInstance(), LoginActivity::class.java)
                    } else {
                        Toasts.showShortRes(MyApp.getInstance(), R.string.request_ok_wait)
                        finish()
                    }
                    return
                } else if (observable.result is GetBBSDiyResult) {
                    val result = observable.result as GetBBSDiyResult
                    // The account string is parsed as a float and compared with 100. For example
                    // "99.5" closes the screen after the toast, while "100" passes. In debug mode
                    // the screen stays open and the result is still stored.
                    if (AppUtils.parseFloatOrZero(result.account) < 100) {
                        Toasts.showShortRes(MyApp.getInstance(), R.string.create_bbs_money_not_enough)
                        if (!AppUtils.debugMode) {
                            finish()
                            return
                        }
                    }

                    bbsDiyResult = result
                    (getCachedView(R.id.textViewInfo) as TextView?)!!.text = result.info
                    true
                } else {
                    false
                }
            } else {
                false
            }
        } else {
            false
        }
        if (!success) {
            Toast.makeText(MyApp.getInstance(), R.string.network_fail_normal, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each view is found once and reused from a map that is created on first use. A null lookup is
     * stored as well, but the null check makes the next call for that id look it up again.
     */
    fun getCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    companion object {
        /**
         * Opens the screen only for a non-null context, and only when
         * AppUtils.isLoggedInOrRedirect() returns true.
         */
        fun start(context: Context?) {
            if (null == context) {
                return
            }
            if (AppUtils.isLoggedInOrRedirect()) {
                context.startActivity(Intent(context, CreateBBSAct::class.java))
            }
        }
    }
}
