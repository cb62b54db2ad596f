/*
 * Lets the user pick users to invite for one content item and set a gold amount before sending.
 * start checks login and passes the content id and detail as extras. onCreate wires the list
 * adapter, the select-all checkbox and the plus/minus controls, then requests the user list. The
 * adapter reports selection changes through selectionListener, which updates the title count and
 * goldAmount. The confirm button opens a dialog that calls sendInvite, and both network responses
 * come back through update, which hides loading and branches on the result type.
 */
package com.quatafen.tt.act

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ShareUserAdapter
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.SessionManager
import app.util.Toasts
import callback.SelectionListener
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.CommonResult
import com.quatafen.tt.modules.ContentDetail
import com.quatafen.tt.modules.ShareUserResult
import com.quatafen.tt.modules.User
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import java.util.Observable
import app.listener.ItemClickListener

class ShareUserAct : BaseActivity(), ItemClickListener, PulltoRefreshView.OnRefreshListener {

    companion object {

        /**
         * Does nothing when context is null or AppUtils.isLoggedInOrRedirect returns false.
         * Otherwise it puts each argument under its AppUtils key, and onCreate reads them back
         * under the same keys.
         */
        fun start(context: Context?, intentContentIDKey: String?, intentRidKey: String?,
                  intentTitleKey: String?, intentActionKey: String?, intentObjKey: ContentDetail.View?) {
            if (context == null) return
            if (!AppUtils.isLoggedInOrRedirect()) return

            val intent = Intent(context, ShareUserAct::class.java)
            intent.putExtra(AppUtils.intentCidKey, intentContentIDKey)
            intent.putExtra(AppUtils.intentRidKey, intentRidKey)
            intent.putExtra(AppUtils.intentTitleKey, intentTitleKey)
            intent.putExtra(AppUtils.intentActionKey, intentActionKey)
            intent.putExtra(AppUtils.intentObjKey, intentObjKey)
            context.startActivity(intent)
        }

    }

    /**
     * A reference to the activity for use inside object expressions, where this would mean the
     * object itself.
     */
    val self: ShareUserAct = this

    var contentId: String? = null
    var adapter: ShareUserAdapter? = null
    var contentDetail: ContentDetail.View? = null
    lateinit var titleInfoStr: String
    /**
     * Holds the latest count reported by onCountChanged. showConfirmDialog multiplies it by the
     * number shown in textViewGoldCount.
     */
    var goldAmount: Int = 0

    lateinit var titleView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_share_user)

        contentId = getIntent().getStringExtra(AppUtils.intentCidKey)
        val retId = getIntent().getStringExtra(AppUtils.intentRidKey)
        val title = getIntent().getStringExtra(AppUtils.intentTitleKey)
        val action = getIntent().getStringExtra(AppUtils.intentActionKey)
        // Null when the extra is absent; later reads go through safe calls.
        contentDetail = getIntent().getSerializableExtra(AppUtils.intentObjKey) as ContentDetail.View?

        titleInfoStr = resources.getString(R.string.share_user_title)

        val colorTheme: Int = AppUtils.getThemeColor(self, false)
        val colorAccent = AppUtils.getThemeColor(self, true)

        titleView = findViewById<TextView>(R.id.textViewTitle)
        // titleInfoStr takes one integer. It starts at 0, and onCountChanged rewrites it with each
        // new selection count.
        titleView.setText(String.format(titleInfoStr, 0))

        val topRightButtonTV = findViewById<TextView>(R.id.textViewOperate)
        topRightButtonTV.setText(R.string.confirm_invite)

        findViewById<TextView>(R.id.textViewTitleInfo).setText(resources.getString(R.string.subject) + contentDetail?.title)

        topRightButtonTV.setTextColor(resources.getColor(R.color.app_w_c))
        topRightButtonTV.visibility = View.VISIBLE
        topRightButtonTV.setOnClickListener {

            // The dialog opens only when the adapter returns a non-null, non-empty uid string;
            // otherwise share_dialog_empty is toasted.
            val uids = adapter!!.joinSelectedUids()
            if (uids != null && "" != uids) {
                showConfirmDialog(uids)
            } else {
                Toasts.show(self, R.string.share_dialog_empty)
            }
        }


        // The adapter starts without data, and update fills in the users once getShareUser
        // returns. selectionListener is a property initialized at construction, so it already
        // exists when it is assigned here.
        adapter = ShareUserAdapter(self, null)
        adapter!!.shareListener = self
        adapter!!.listener = selectionListener

        val llm = LinearLayoutManager(self)
        llm.setOrientation(LinearLayoutManager.VERTICAL)

        findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(llm)
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)

        AppUtils.removeButtonDrawable(findViewById<CheckBox>(R.id.checkBoxSelectAll))
        findViewById<CheckBox>(R.id.checkBoxSelectAll)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

                // only react to the user's own taps on the checkbox
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    // isPressed separates real taps from the setChecked(false) call made in
                    // onClearSelection. That programmatic uncheck therefore does not trigger
                    // deselectAll.
                    if (button!!.isPressed()) {
                        if (isChecked) {
                            adapter?.selectAll()
                        } else {
                            adapter?.deselectAll()
                        }
                    }
                }
            })

        findViewById<ImageView>(R.id.imagePlus).setOnClickListener { v ->
            addGold()
        }
        findViewById<TextView>(R.id.textViewPlus).setOnClickListener { v ->
            addGold()
        }
        findViewById<ImageView>(R.id.imageMinus).setOnClickListener { v ->
            removeGold()
        }

        // The loading shown below is hidden in update, whose ShareUserResult branch fills the
        // list.
        val my = MyApp.getInstance().api
        my.getShareUser(self)

        LoadingUtils.showLoading(self, 0, false);
    }

    /**
     * Adds 5 to the displayed count, with unparsable text counted as 0. For example, 1 becomes 6
     * and empty text becomes 5. The minus icon is reset to its normal variant, using the dark one
     * in skin mode.
     */
    fun addGold() {
        val x = findViewById<TextView>(R.id.textViewGoldCount)

        val count = AppUtils.parseIntOrZero(x.text.toString()) + 5

        findViewById<TextView>(R.id.textViewGoldCount).setText("" + count)

        if (SessionManager.getInstance().isSkinMode) {
            findViewById<ImageView>(R.id.imageMinus).setImageResource(R.mipmap.icon_r_dark)
        } else {
            findViewById<ImageView>(R.id.imageMinus).setImageResource(R.mipmap.icon_r)
        }
    }

    fun removeGold() {
        val x = findViewById<TextView>(R.id.textViewGoldCount)

        // Steps down by 1 with a floor of 1. 3 gives 2 with the normal icon, and 2 gives 1 with
        // the grey icon. A count of 1, 0 or unparsable text also gives 1 with the grey icon.
        // Combined with addGold, going from 1 to 6 takes five minus taps to return to 1.
        var count = AppUtils.parseIntOrZero(x.text.toString())

        // never goes below 1; the minus icon is greyed out at 1
        if (count > 1) {
            count = count - 1
            if (count > 1) {
                if (SessionManager.getInstance().isSkinMode) {
                    findViewById<ImageView>(R.id.imageMinus).setImageResource(R.mipmap.icon_r_dark)
                } else {
                    findViewById<ImageView>(R.id.imageMinus).setImageResource(R.mipmap.icon_r)
                }
            } else {
                if (SessionManager.getInstance().isSkinMode) {
                    findViewById<ImageView>(R.id.imageMinus).setImageResource(R.mipmap.icon_r_g_dark)
                } else {
                    findViewById<ImageView>(R.id.imageMinus).setImageResource(R.mipmap.icon_r_g)
                }
            }
        } else {
            count = 1
            if (SessionManager.getInstance().isSkinMode) {
                findViewById<ImageView>(R.id.imageMinus).setImageResource(R.mipmap.icon_r_g_dark)
            } else {
                findViewById<ImageView>(R.id.imageMinus).setImageResource(R.mipmap.icon_r_g)
            }
        }
        x.setText("" + count)
    }

    /**
     * Initialized with the activity, so it exists before onCreate attaches it to the adapter.
     * titleView is lateinit and is assigned in onCreate before the adapter is created, so every
     * count the adapter reports finds it set.
     */
    private val selectionListener = object : SelectionListener {

        override fun onCountChanged(count: Int) {

            titleView.setText(String.format(titleInfoStr, count))
            goldAmount = count
        }

        // Unchecks select-all without calling deselectAll, because the checkbox listener ignores
        // changes that were not pressed.
        override fun onClearSelection() {
            (findViewById<CheckBox>(R.id.checkBoxSelectAll)).setChecked(false)
        }
    }

    override fun initView() {
    }

    override fun loadData() {
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Handles both requests this screen makes, told apart by result type: ShareUserResult for the
     * user list and CommonResult for the invite. Status 2200 means success for both. A
     * ShareUserResult with another status changes nothing and shows no toast. A null or unknown
     * result, or any state other than 1, shows network_fail_normal.
     */
    override fun update(observable: Observable?, obj: Any?) {
        LoadingUtils.hideLoading()

        val observe = observable as BaseObserver<*>
        val positionTag = observe.state

        when (positionTag) {
            1 -> {
                var success = true
                val res = observe.result
                if (res == null) {
                    success = false
                } else if (res is ShareUserResult) {
                    val r = res
                    if ("2200" == r.status) {
                        // Replaces the whole user list and redraws it.
                        adapter!!.users = r.user as ArrayList<User?>?
                        adapter!!.notifyDataSetChanged()
                    }
                } else if (res is CommonResult) {
                    val r = res
                    if (r.status == "2200") {
                        Toast.makeText(self, R.string.share_dialog_ok, Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        // Shows the server's msg when present, falling back to share_dialog_fail.
                        if (TextUtils.isEmpty(r.msg)) Toast.makeText(
                            self,
                            R.string.share_dialog_fail,
                            Toast.LENGTH_SHORT
                        ).show()
                        else Toast.makeText(self, r.msg, Toast.LENGTH_SHORT).show()
                    }
                } else success = false

                if (!success) {
                    Toast.makeText(self, R.string.network_fail_normal, Toast.LENGTH_SHORT).show()
                }
            }
            else -> Toast.makeText(self, R.string.network_fail_normal, Toast.LENGTH_SHORT).show()
        }
    }

    ////////////////////////  listener impl //////////////////////////

    override fun onRefresh(view: PulltoRefreshView?) {
    }

    override fun onItemClick(viewId: View?, position: Int) {

    }

    ////////////////////////  pop dialog //////////////////////////

    internal object EmptyDialogListener : DialogInterface.OnClickListener {
        /**
         * Does nothing. AlertDialog dismisses itself after any button click, so cancel simply
         * closes the dialog.
         */
        override fun onClick(di: DialogInterface?, posi: Int) {
        }
    }

    /**
     * The message shows goldAmount times the gold field; for example, 3 selected users and a field
     * of 6 give 18. sendInvite, however, receives the field text itself rather than the total.
     * Confirming shows loading, which update hides; on status 2200 its CommonResult branch toasts
     * success and finishes the screen.
     */
    fun showConfirmDialog(uids: String) {

        val resStr = resources.getString(R.string.share_user_before_send_dialog_info)

        val total = goldAmount * AppUtils.parseIntOrZero(
            findViewById<TextView>(R.id.textViewGoldCount).getText().toString()
        )

        val builder = AlertDialog.Builder(self)
        builder.setMessage(String.format(resStr, total)).setPositiveButton(
            R.string.button_enter,
            DialogInterface.OnClickListener { dialog, id ->
                val my = MyApp.getInstance().api

                my.sendInvite(
                    contentId, findViewById<TextView>(R.id.textViewGoldCount).getText().toString(), uids,
                    contentDetail?.dbname, contentDetail?.tid, contentDetail?.title, self
                )

                LoadingUtils.showLoading(self, 0, false);
            }
        ).setNegativeButton(R.string.button_cancel, EmptyDialogListener).create()
            .show()
    }
}
