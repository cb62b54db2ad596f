/*
 * Collects feedback text and an optional email, sends them with the user id and name taken from
 * the intent, then closes at once. Setup happens in onCreate, while the BaseActivity hooks are
 * left empty.
 */
package com.quatafen.tt.act

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import app.util.AppUtils
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import kotlinx.android.synthetic.main.act_feedback.*
import java.util.Observable

class FeedbackAct : BaseActivity() {

    var userId: String? = null
    var userName : String? = null

    companion object {
    }

    override fun initView() {
    }

    override fun loadData() {

    }

    override fun update(observable: Observable?, o: Any?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_feedback)

        userId = intent.getStringExtra(AppUtils.intentCidKey)
        userName= intent.getStringExtra(AppUtils.intentRidKey)

        val title = findViewById<View>(R.id.title_message) as TextView
        title.text = resources.getString(R.string.feedback_title)

        val share = findViewById<View>(R.id.share) as TextView
        share.text = resources.getString(R.string.submit)
        share.setTextColor(resources.getColor(R.color.app_w_c))
        share.visibility = View.VISIBLE

        // The check only rejects exactly empty text, so whitespace passes. The email is appended
        // after a space, so "hi" with "a@b" sends "hi a@b", and an empty email sends "hi ". The
        // toast and finish do not wait for the send, since no callback is passed.
        share.setOnClickListener { _ ->
            var ret = editText.text.toString()
            if (ret != "") {
                val ret1 = " " + editTextEmail.text.toString()
                MyApp.getInstance().api.sendFeedback(userId , userName ,ret+ret1,null)
                Toasts.show(this, R.string.feedback_ok)
                finish()
            } else {
                Toasts.show(this, R.string.empty_feedback)
            }
        }

        // Above SDK 19, focuses the input and toggles the keyboard after a 1000 ms delay.
        if (Build.VERSION.SDK_INT > 19) {
            val etHandler = Handler()
            etHandler.postDelayed({
                editText!!.requestFocus()
                AppUtils.toggleKeyboard(this)
            }, 1000)
        }
    }
}
