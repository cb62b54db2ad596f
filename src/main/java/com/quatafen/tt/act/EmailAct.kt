/*
 * Screen for binding an email address. A text watcher runs isValidEmail on every edit, enabling
 * the submit button and switching its colour to match. A click sends any non-empty address through
 * the API. When SDK_INT is above 19, the field gets focus and the keyboard is toggled one second
 * after creation. The reply comes back through update, which shows a change or network toast.
 */
package com.quatafen.tt.act

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.CommonResult
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts
import java.util.HashMap
import java.util.Observable

class EmailAct : BaseActivity() {
    /**
     * Text colour of the disabled submit button; enabledColor is used once the address passes the
     * check.
     */
    private var readColor = 0
    private var enabledColor = 0
    private var submitView: TextView? = null
    private var viewCache: HashMap<Int, View>? = null

    override fun loadData() {
    }

    override fun initView() {
    }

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

    /**
     * An address is valid only when LoginActivity.checkLength returns the same value as
     * LoginActivity.getValidCode.
     */
    fun isValidEmail(email: String): Boolean {
        return LoginActivity.checkLength(email) == LoginActivity.getValidCode()
    }

    /**
     * Keeps the enabled flag and the text colour in step. While submitView is still null, both
     * steps do nothing.
     */
    fun setSubmitEnabled(ok: Boolean) {
        if (submitView != null) {
            submitView!!.isEnabled = ok
        }
        if (ok) {
            submitView?.setTextColor(enabledColor)
        } else {
            submitView?.setTextColor(readColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_email)
        readColor = resources.getColor(R.color.color_read)
        enabledColor = resources.getColor(R.color.app_w_c)
        (findViewById<View>(R.id.textViewTitle) as TextView).setText(R.string.bind_email)
        submitView = (findViewById<View>(R.id.btnVol4) as TextView).apply {
            setText(R.string.submit)
            // The button starts in the disabled colour, which matches the empty field before any
            // text change.
            setTextColor(readColor)
            visibility = View.VISIBLE
        }
        submitView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val eCode = getCachedView(R.id.editTextEmail) as EditText
                val email = eCode.text.toString()
                // Only an empty string is rejected here; the click handler does not run
                // isValidEmail again.
                if (email != "") {
                    MyApp.getInstance().api.updateEmail(email, this@EmailAct)
                } else {
                    Toasts.showShortRes(this@EmailAct, R.string.empty_email)
                }
            }
        })
        (getCachedView(R.id.editTextEmail) as EditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }
                // Reads the field's full current text rather than the Editable passed in, though
                // both hold the same value.
                val email = (getCachedView(R.id.editTextEmail) as EditText).editableText.toString()
                if (isValidEmail(email)) {
                    setSubmitEnabled(true)
                } else {
                    setSubmitEnabled(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Runs only when SDK_INT is above 19; the Handler posts to the creating thread's looper,
        // one second after onCreate.
        if (Build.VERSION.SDK_INT > 19) Handler().postDelayed(object : Runnable {
            override fun run() {
                val et = getCachedView(R.id.editTextEmail) as EditText
                et.requestFocus()
                AppUtils.toggleKeyboard(this@EmailAct)
            }
        }, 1000L)
    }

    override fun update(observable: Observable?, data: Any?) {
        var success = true
        LoadingUtils.hideLoading()
        observable as BaseObserver<*>
        // With state 1, success starts false, so a null result falls through to the network toast.
        if (observable.getState() == 1) {
            success = false
            if (observable.result != null) {
                if (observable.result is CommonResult) {
                    success = true
                    val result = observable.result as CommonResult
                    // Status "2001" counts as changed. Any other CommonResult status shows the
                    // change-failed toast, not the network one.
                    if ("2001" == result.status) {
                        Toast.makeText(this, R.string.change_ok, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, R.string.change_fail, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    success = false
                }
            }
        } else {
            success = false
        }
        if (!success) {
            Toast.makeText(this, R.string.network_fail_normal, Toast.LENGTH_SHORT).show()
        }
    }

    companion object
}
