/*
 * Contact-us screen that passes the cid and rid extras it was started with on to either the
 * feedback or the report screen. onCreate reads the extras, and the two click handlers hand them
 * to Launcher.start together with the target class.
 */
package com.quatafen.tt.act

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import app.util.AppUtils
import java.util.Observable

class ContactAct : BaseActivity() {

    private var contactId: String? = null
    private var contactDetail: String? = null

    /**
     * Either value is null when its extra is absent, and it is forwarded unchanged.
     */
    fun loadExtras() {
        contactId = intent.getStringExtra(AppUtils.intentCidKey)
        contactDetail = intent.getStringExtra(AppUtils.intentRidKey)
    }

    override fun initView() {

    }

    override fun loadData() {
    }

    override fun update(observable: Observable?, arg: Any?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_contact)
        loadExtras()
        (findViewById<TextView>(R.id.headerTextView)).setText(R.string.contact_us)
    }

    /**
     * Takes a View so it can act as a click handler; the view itself is unused.
     */
    fun feedbackClick(v: View) {
        Launcher.start(this, contactId, contactDetail, FeedbackAct::class.java)
    }

    fun reportClick(v: View) {
        Launcher.start(this, contactId, contactDetail, ReportAct::class.java)
    }

    companion object Launcher {
        /**
         * Generic over the target class, so one launcher serves both FeedbackAct and ReportAct and
         * puts cid and rid under the same keys; a null caller starts nothing.
         */
        fun <T> start(caller: Context?, cid: String?, rid: String?, cls: Class<T>) {
            if (caller == null) return
            val intent = Intent(caller, cls)
            intent.putExtra(AppUtils.intentCidKey, cid)
            intent.putExtra(AppUtils.intentRidKey, rid)
            caller.startActivity(intent)
        }
    }

}
