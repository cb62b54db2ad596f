/*
 * Drives a registration screen whose server replies, for both the name check and the register
 * call, arrive in update() because this activity is passed as the observer. A name is first
 * checked locally when its field loses focus and then by the server, which sets nameValid. Text
 * watchers and setRegisterEnabled turn the register button on and off. Every message shown through
 * showMessageRes or showMessage disables the button and shows a strip that mHandler hides after
 * AppUtils.requestTimeout milliseconds. A register click validates the name and both passwords
 * through LoginActivity helpers before showing a loading indicator and calling register. A "1111"
 * reply stores the session, broadcasts a close action and finishes the activity.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.fans.MineFragment
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.CheckName
import com.quatafen.tt.modules.LoginData
import app.observe.BaseObserver
import java.util.Observable

/**
 * @ClassName: RegisterActivity
 * @Description: 注册
 *
 */
class RegisterActivity : BaseActivity() {
    /**
     * Refers to this activity for the handler and the agreement click; the setter is private, so
     * other classes can only read it.
     */
    var activity: RegisterActivity = this
        private set
    /**
     * Becomes true only when the server name check returns "2303". It becomes false when the name
     * fails the local rule on focus loss or the server name check returns "5313". passWatcher
     * relies on it.
     */
    private var nameValid: Boolean = false
    /**
     * Message code that hides layoutMsg; other code reads it through msgHide.
     */
    private val MSG_HIDE = 1
    /**
     * Assigned in onCreate, so showMessageRes or showMessage called before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var mHandler: Handler

    fun setNameValid(valid: Boolean) {
        nameValid = valid
    }

    fun isNameValid(): Boolean {
        return nameValid
    }

    companion object {
        val minPassLength: Int
            get() = MIN_PASS_LENGTH

        /**
         * Minimum password length that the register click passes to LoginActivity.validateConfirm.
         */
        private val MIN_PASS_LENGTH = 5
    }

    override fun initView() {
        setContentView(R.layout.activity_register)
    }

    override fun loadData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate without an explicit Looper, so it binds to the main thread's looper
        // and its delayed hide runs on the UI thread.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == msgHide) {
                    // The delayed hide can arrive after finish(), so the view is left alone once
                    // the activity is finishing.
                    if (activity != null && !activity!!.isFinishing()) {
                        val l = findViewById<RelativeLayout>(R.id.layoutMsg)
                        l.setVisibility(View.GONE)
                    }
                }
            }
        }
        // Switches to LoginActivity in a new task and closes this screen, so the two screens are
        // not stacked.
        val l = findViewById<RelativeLayout>(R.id.layoutMore)
        l.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // 切换到LoginActivity
                AppUtils.startActivityNewTask(this@RegisterActivity, LoginActivity::class.java)
                finish()
            }
        })
        val et = findViewById<EditText>(R.id.editTextUname)
        et.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocused: Boolean) {
                if (!hasFocused) { //失去焦点
                    val uname = findViewById<EditText>(R.id.editTextUname).getEditableText().toString()
                    // A name that passes the local rule goes to the server. nameValid keeps its
                    // previous value until update() receives the CheckName reply.
                    if (LoginActivity.isValidUname(uname)) {
                        MyApp.getInstance().api.checkName(uname, this@RegisterActivity)
                    } else {
                        setNameValid(false)
                        showMessageRes(R.string.reg_name_fail)
                        val b = findViewById<Button>(R.id.buttonRegister)
                        b.setBackgroundResource(R.drawable.login_bg_n)
                    }
                }
            }

        })
        // unameWatcher can enable the button as soon as the local rule passes, before the server
        // has answered.
        et.addTextChangedListener(unameWatcher)
        // Both password fields share one watcher, so an edit in either one can re-enable the
        // button once nameValid is true.
        findViewById<EditText>(R.id.editTextUpass1).addTextChangedListener(passWatcher)
        findViewById<EditText>(R.id.editTextUpass2).addTextChangedListener(passWatcher)
        val et1 = findViewById<EditText>(R.id.editTextUpass2)
        et1.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event != null) {
                    // Only the key-down of Enter is consumed; the key-up and all other keys fall
                    // through to the field's default handling.
                    if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()) {
                        findViewById<Button>(R.id.buttonRegister).performClick()
                        return true
                    }
                }
                return false
            }
        })
        val b = findViewById<Button>(R.id.buttonRegister)
        b.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val uname = findViewById<EditText>(R.id.editTextUname).getEditableText().toString()
                if (LoginActivity.isValidUname(uname)) {
                    val upass1 = findViewById<EditText>(R.id.editTextUpass1).getEditableText().toString()
                    val upass2 = findViewById<EditText>(R.id.editTextUpass2).getEditableText().toString()
                    // The returned code is compared with LoginActivity's valid and short codes.
                    // Any other code is reported as a password mismatch.
                    val validCode = LoginActivity.validateConfirm(upass1, upass2, minPassLength)
                    if (validCode == LoginActivity.getValidCode()) {
                        // The loading indicator shown here is hidden at the start of update(),
                        // whatever the reply is.
                        LoadingUtils.showLoading(this@RegisterActivity, 0, false)
                        MyApp.getInstance().api.register(uname, upass1, this@RegisterActivity)
                    } else {// short
                        if (validCode == LoginActivity.getShortCode())
                            showMessageRes(R.string.reg_pass_short)
                        else
                            showMessageRes(R.string.reg_pass_diff)
                    }
                } else {
                    showMessageRes(R.string.reg_name_fail)
                }
            }
        })

        val tvAgree = findViewById<TextView>(R.id.textViewAgree)
        tvAgree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { // 跳转到web
                H5Act.start(activity, AppUtils.getAgreementUrl())
            }
        })
    }

    protected override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Keeps the enabled state and the background in step: login_bg_p when enabled, login_bg_n when
     * disabled.
     */
    fun setRegisterEnabled(enabled: Boolean) {
        findViewById<Button>(R.id.buttonRegister).setEnabled(enabled)
        if (enabled) {
            findViewById<Button>(R.id.buttonRegister).setBackgroundResource(R.drawable.login_bg_p)
        } else {
            findViewById<Button>(R.id.buttonRegister).setBackgroundResource(R.drawable.login_bg_n)

        }
    }

    /**
     * Handles both server replies. With state 1, a CheckName result updates nameValid, and a
     * LoginData result either completes registration or shows the failure. Any other state only
     * hides the loading indicator and shows nothing.
     */
    override fun update(observable: Observable?, data: Any?) {
        LoadingUtils.hideLoading()
        // Every observable passed here must be a BaseObserver; any other type makes this cast
        // throw ClassCastException.
        val bo = observable as BaseObserver<*>
        if (bo.state == 1) {
            val obj = bo.result
            if (obj != null) {
                if (obj is CheckName) {
                    val data = obj as CheckName
                    // Statuses other than "5313" and "2303" leave nameValid unchanged and show no
                    // message.
                    if ("5313" == data.status) {
                        nameValid = false
                        showMessageRes(R.string.reg_name_fail)
                    } else if ("2303" == data.status) {
                        nameValid = true//用户名验证成功
                    }
                } else if (obj is LoginData) {
                    val data = obj as LoginData
                    // On "1111" the account is logged in at once. Login data is saved under the
                    // username taken from the request parameters before the close broadcast and
                    // onLoginSuccess() run.
                    if ("1111" == data.status) { //注册成功，自动登录
                        Toast.makeText(this, R.string.reg_ok, Toast.LENGTH_SHORT).show()
                        val uname = bo.params.get("username") as String?
                        SessionManager.getInstance().setLoginData(data, uname)
                        setResult(Activity.RESULT_OK)
                        MineFragment.setTagEnabled(true)
                        AppUtils.sendBroadcastAction(this, AppUtils.broadcastLoginRegCloseAction)
                        val app = MyApp.getInstance()
                        app.onLoginSuccess()
                        finish()
                    } else {
                        // A non-empty server msg is shown word for word; a null or empty msg falls
                        // back to the reg_fail string.
                        if (data.msg != null && "" != data.msg) {
                            showMessage(data.msg!!)
                        } else {
                            showMessageRes(R.string.reg_fail)
                        }
                    }
                }
            }
        }
    }

    /**
     * Every message disables the register button. Removing the pending hide first lets the newest
     * message stay for the full delay instead of vanishing on an older timer.
     */
    fun showMessageRes(stringId: Int) {
        setRegisterEnabled(false)
        mHandler.removeMessages(msgHide)
        val l = findViewById<RelativeLayout>(R.id.layoutMsg)
        l.setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.textViewMsg).setText(stringId)
        mHandler.sendEmptyMessageDelayed(msgHide, AppUtils.requestTimeout.toLong())
    }

    /**
     * Same steps as showMessageRes, but with literal text, which is used for server-supplied
     * messages.
     */
    fun showMessage(msg: String) {
        setRegisterEnabled(false)
        mHandler.removeMessages(msgHide)
        val l = findViewById<RelativeLayout>(R.id.layoutMsg)
        l.setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.textViewMsg).setText(msg)
        mHandler.sendEmptyMessageDelayed(msgHide, AppUtils.requestTimeout.toLong())
    }

    /**
     * Only ever enables the button, once the typed name passes the local rule; invalid text leaves
     * the button state as it was.
     */
    private val unameWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            if (s != null) {
                val et = findViewById<EditText>(R.id.editTextUname)
                val uname = et.getEditableText().toString()
                if (LoginActivity.isValidUname(uname)) {
                    setRegisterEnabled(true)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    /**
     * Enables the button after any password edit once nameValid is true; the password contents are
     * checked only in the register click.
     */
    private val passWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            if (s != null) {//确认密码
                if (isNameValid()) {
                    setRegisterEnabled(true)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    /**
     * Exposes MSG_HIDE to the handler and to both message methods.
     */
    val msgHide: Int
        get() = MSG_HIDE
}
