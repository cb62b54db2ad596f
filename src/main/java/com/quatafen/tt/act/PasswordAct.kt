/*
 * Screen for changing the account password, using the old password and two entries of the new one.
 * One TextWatcher, shared by the three fields, rechecks all of them on each edit and turns the
 * submit text on or off together with its color. Clicking submit runs LoginActivity's length and
 * match checks again and shows a specific toast for each failure. When the checks pass, it sends
 * the change request with this activity as the listener. update handles the reply, hides the
 * loading indicator and closes the screen on status 2001.
 */
package com.quatafen.tt.act

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.CommonResult
import java.util.Observable

class PasswordAct : BaseActivity() {
    private var colorRead = 0
    private var colorEnabled = 0
    private var submitButton: TextView? = null
    /**
     * Because all three fields share this watcher, it reads every field again rather than relying
     * on the text that was just edited.
     */
    private var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(p0: Editable?) {
            if (p0 != null) {
                val oldPass = findViewById<EditText>(R.id.editTextPas).getEditableText().toString()
                val confirm = findViewById<EditText>(R.id.editTextPassNew1).getEditableText().toString()
                val confirm2 = findViewById<EditText>(R.id.editTextPassNew2).getEditableText().toString()
                if (isPasswordValid(oldPass, confirm, confirm2)) {
                    setSubmitEnabled(true)
                } else {
                    setSubmitEnabled(false)
                }
            }
        }
    }

    public override fun initView() {}

    public override fun loadData() {}

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_password)
        val intent = getIntent()
        val cid = intent.getStringExtra(AppUtils.intentCidKey)
        val rid = intent.getStringExtra(AppUtils.intentRidKey)
        // colorRead marks the disabled look and colorEnabled the enabled look; setSubmitEnabled
        // switches between the two.
        colorRead = getResources().getColor(R.color.color_read)
        colorEnabled = getResources().getColor(R.color.app_w_c)
        (findViewById<TextView?>(R.id.title_text))!!.setText(R.string.pass_change)
        // The toolbar's menu_text view serves as the submit button and starts out in colorRead.
        submitButton = findViewById<TextView?>(R.id.menu_text)!!
        submitButton?.setText(R.string.complete)
        submitButton?.setTextColor(colorRead)
        submitButton?.setVisibility(View.VISIBLE)
        submitButton?.setOnClickListener(object:View.OnClickListener{
            public override fun onClick(v: View?) {
                val oldPass = findViewById<EditText>(R.id.editTextPas).getText().toString()
                // checkLength returns a code that is compared with getValidCode and getShortCode.
                // An old password that is too short and any other failure get different toasts.
                val old = LoginActivity.Companion.checkLength(oldPass)
                if (LoginActivity.Companion.getValidCode() == old) {
                    val confirm = findViewById<EditText>(R.id.editTextPassNew1).getEditableText().toString()
                    val confirm2 = findViewById<EditText>(R.id.editTextPassNew2).getEditableText().toString()
                    // validateConfirm checks the two new entries. The valid code sends the
                    // request, the short code reports a password that is too short, and any other
                    // code reports a mismatch.
                    val status = LoginActivity.Companion.validateConfirm(confirm, confirm2)
                    if (LoginActivity.Companion.getValidCode() == status) {
                        // The loading indicator is shown before the request and hidden in update
                        // when the reply arrives.
                        LoadingUtils.showLoading(this@PasswordAct, 0, false)
                        MyApp.getInstance().api.changePassword(
                            oldPass, confirm,
                            confirm2, this@PasswordAct
                        )
                    } else if (LoginActivity.Companion.getShortCode() == status) {
                        Toasts.show(this@PasswordAct, R.string.reg_pass_short)
                    } else {
                        Toasts.show(this@PasswordAct, R.string.reg_pass_diff)
                    }
                } else if (LoginActivity.Companion.getShortCode() == old) {
                    Toasts.show(this@PasswordAct, R.string.reg_pass_short)
                } else {
                    Toasts.show(this@PasswordAct, R.string.pass_change_ori_pass_fail)
                }
            }
        })
        // Attaching the same watcher to all three fields keeps the button state in step with
        // whichever field changes.
        findViewById<EditText>(R.id.editTextPas).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.editTextPassNew1).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.editTextPassNew2).addTextChangedListener(textWatcher)
        // Focus moves to the submit button before toggleKeyboard is called.
        submitButton?.requestFocus()
        AppUtils.toggleKeyboard(this)
    }

    public override fun update(observable: Observable?, `object`: Any?) {
        LoadingUtils.hideLoading()
        val observer = observable as BaseObserver<*>
        // A reply counts only when the state is 1 and the result is a CommonResult; anything else
        // shows the network failure toast.
        if (observer.state == 1) {
            val result = observer.result
            if (result != null && result is CommonResult) {
                // Status 2001 confirms the change and closes the screen. Any other status keeps
                // the screen open and shows a failure toast.
                if ("2001" == result.status) {
                    Toast.makeText(
                        this, R.string.pass_change_ok, Toast.LENGTH_SHORT
                    ).show()
                    finish()
                } else {
                    Toast.makeText(
                        this, R.string.pass_change_fail, Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    this, R.string.network_fail_normal, Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Toast.makeText(
                this, R.string.network_fail_normal, Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Returns true only when the old and the new password both pass checkLength with the valid
     * code and the two new entries are equal. For example, equal entries that are too short still
     * return false.
     */
    fun isPasswordValid(old: String?, newPass: String?, confirm: String?): Boolean {
        return LoginActivity.Companion.checkLength(old) == LoginActivity.Companion.getValidCode()
                && LoginActivity.Companion.checkLength(newPass) == LoginActivity.Companion.getValidCode()
                && newPass.equals(confirm)
    }

    /**
     * Switches clickability and color together, so the button never looks enabled while it is
     * disabled, or the other way round.
     */
    fun setSubmitEnabled(enabled: Boolean) {
        submitButton?.setEnabled(enabled)
        if (enabled) {
            submitButton?.setTextColor(colorEnabled)
        } else {
            submitButton?.setTextColor(colorRead)
        }
    }

    companion object
}
