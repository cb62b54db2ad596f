/*
 * Collects an email address from the user and sends it to the app's api to bind it, then reports
 * the outcome. onCreate prefills the input with a stored email when one exists and attaches a text
 * watcher that enables or greys out the submit view as the text passes or fails isValidEmail. A
 * submit click validates again, shows a loading indicator and calls bindEmail with this activity
 * as the callback target. update, the observer callback, hides the indicator, closes the screen on
 * status "2200" and otherwise toasts either the server message or a generic network failure.
 */
package com.quatafen.tt.act

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.CommonResult
import app.observe.BaseObserver
import app.media.HtmlUtils
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.SessionManager
import app.util.Toasts
import java.util.Observable

class BindEmailAct : BaseActivity() {

    /**
     * Colours that setSubmitEnabled applies to the submit view; they stay 0 until onCreate loads
     * them from resources.
     */
    private var enabledColor: Int = 0
    private var disabledColor: Int = 0

    private var submitView: TextView? = null

    override fun initView() {

    }

    override fun loadData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_bindemail)
        // Set before the HTML text so that links in the rendered info string respond to taps.
        findViewById<TextView>(R.id.textViewInfo).movementMethod = LinkMovementMethod.getInstance()
        val info = resources.getString(R.string.bind_email_info)
        findViewById<TextView>(R.id.textViewInfo).text = HtmlUtils.fromHtml(info)
        disabledColor = resources.getColor(R.color.color_read)
        enabledColor = resources.getColor(R.color.app_w_c)

        (findViewById<TextView>(R.id.headerTextView)).setText(R.string.bind_email_title)
        submitView = findViewById<TextView>(R.id.submitView)
        submitView!!.setText(R.string.submit)
        // The submit view starts in the enabled colour whatever the field holds, because the
        // watcher only reacts to later edits.
        submitView!!.setTextColor(resources.getColor(R.color.app_w_c))
        submitView!!.visibility = View.VISIBLE
        submitView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val editTextPas: EditText? = findViewById<View>(R.id.editTextPas) as? EditText
                val email = editTextPas!!.text.toString()
                // Validation runs again at click time because the submit view starts enabled
                // before the watcher has seen any text.
                if (!isValidEmail(email)) {
                    Toasts.show(this@BindEmailAct, R.string.email_format_fail)
                } else {
                    // The loading indicator is not cancelable here and is only hidden again in
                    // update.
                    LoadingUtils.showLoading(this@BindEmailAct, 0, false)
                    MyApp.getInstance().api.bindEmail(email, this@BindEmailAct)
                }
            }
        })
        //默认显示邮箱
        var mailVal: String? = null
        // getStringOrEmpty returns an empty value when nothing is stored, and the isEmpty check
        // then leaves the field with its layout default.
        val mail = SessionManager.getInstance().getStringOrEmpty("KEY_EMAIL")
        if (!TextUtils.isEmpty(mail)) {
            mailVal = mail
        }
        if (mailVal != null) {
            val editTextPas = findViewById<EditText?>(R.id.editTextPas)
            editTextPas?.setText(mailVal)
        }
        // The watcher is attached after the prefill, so setting the stored email does not run it.
        findViewById<EditText>(R.id.editTextPas).addTextChangedListener(textWatcher)
        submitView!!.requestFocus()
        AppUtils.toggleKeyboard(this)
    }

    /**
     * Only a rough check: the value must be non-null, longer than 3 characters and contain '@'.
     * For example "a@b" fails (length 3), "abcd" fails (no '@') and "a@bc" passes.
     */
    fun isValidEmail(value: String?): Boolean {
        if (value == null || value.length <= 3 || !value.contains('@')) {
            return false
        }
        return true
    }

    private var textWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

        override fun afterTextChanged(ed: Editable?) {
            if (ed != null) {
                // The text is re-read from the field rather than taken from ed; both hold the same
                // input.
                val editTextUser = findViewById<View?>(R.id.editTextPas) as EditText
                val editTextUserText = editTextUser.editableText.toString()
                if (isValidEmail(editTextUserText)) {
                    setSubmitEnabled(true)
                } else {
                    setSubmitEnabled(false)
                }
            }
        }
    }

    /**
     * Keeps the enabled state and the text colour in step, so a disabled submit view always shows
     * disabledColor.
     */
    fun setSubmitEnabled(flag: Boolean) {
        submitView?.setEnabled(flag)
        if (flag) {
            submitView?.setTextColor(enabledColor)
        } else {
            submitView?.setTextColor(disabledColor)
        }
    }

    //回调
    override fun update(observable: Observable?, arg: Any?) {
        // The indicator from the submit click is hidden on every callback, whether it reports
        // success or failure.
        LoadingUtils.hideLoading()
        val b = observable as BaseObserver<*>
        // Only state 1 is treated as a delivered response; any other state shows the generic
        // network failure toast.
        if (b.getState() == 1) {
            val data = b.result
            // flag records whether a CommonResult arrived; a null or differently typed result
            // falls through to the network failure toast.
            var flag = false
            if (data != null && data is CommonResult) {
                val http = data as CommonResult?
                flag = true
                // Status "2200" counts as a successful bind and closes the screen; any other
                // status shows the server's msg and keeps the form open for another try.
                if ("2200" == http!!.status) {
                    Toast.makeText(this, R.string.email_bind_ok, Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this, http.msg, Toast.LENGTH_SHORT).show()
                }
            }
            if (!flag) {
                Toast.makeText(this, R.string.network_fail_normal, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, R.string.network_fail_normal, Toast.LENGTH_SHORT).show()
        }
    }


    companion object Launcher {

        /**跳转到绑定邮箱 */
        fun start(caller: Context?) {
            // A null caller is ignored, so nothing is started.
            if (caller == null) return
            val intent = Intent(caller, BindEmailAct::class.java)
            caller.startActivity(intent)
        }

    }
}
