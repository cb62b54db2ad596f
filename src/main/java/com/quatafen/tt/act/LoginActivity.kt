/*
 * Runs the username and password login screen. Text watchers check both fields as the user types.
 * The login button, which Enter in the password field also fires, checks them again, shows a
 * loading indicator and passes this activity to api.login, whose result reaches update. When the
 * status equals AppUtils.Tier1000, update stores the session, notifies other screens, starts the
 * follow upload on a background thread, broadcasts the close action and finishes; any other result
 * shows a banner that mHandler hides after AppUtils.requestTimeout. A local receiver is registered
 * in onCreate and unregistered in onDestroy, and it closes this screen when the login/register
 * close action arrives.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.fans.MineFragment
import app.observe.BaseObserver
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.fragment.GygTabLayoutH5
import com.quatafen.tt.modules.LoginData
import java.nio.charset.Charset
import java.util.Observable
import java.util.regex.Pattern

class LoginActivity : BaseActivity() {

    /**
     * Holds the last login result; update reads it to check the status and to store the session.
     */
    private var loginData: LoginData? = null
    /**
     * Set by the two text watchers; each watcher reads the other field's flag before it enables
     * the button.
     */
    private var unameValid = false
    private var passValid = false
    private val activity = this
    /**
     * The message id that mHandler treats as "hide the message banner".
     */
    private val handlerWhat = 1
    lateinit var mHandler: Handler

    /**
     * Captured on the login click so that update can store the same username with the session.
     */
    private var uname = ""
    private val loginRegReceiver = LoginRegBroadcastReceiver()

    /**
     * onCreate never calls setContentView itself, so its findViewById lookups rely on this layout
     * being in place.
     */
    override fun initView() {
        setContentView(R.layout.activity_login)
    }

    /**
     * The activity is its own callback: api.login delivers the outcome to update.
     */
    fun doLogin(uname: String, pass: String) {
        val userService = MyApp.getInstance().api
        userService.login(uname, pass, this)
    }

    // The button stays enabled with the same background whatever is passed.
    fun setLoginEnabled(enabled: Boolean) {
        val buttonLogin = this.findViewById<Button>(R.id.buttonLogin)
        buttonLogin.isEnabled = true
        this.findViewById<Button>(R.id.buttonLogin).setBackgroundResource(R.drawable.login_bg_p)
    }

    fun showLoginFailed() {
        setLoginEnabled(false)
        val imageLayout = this.findViewById<RelativeLayout>(R.id.layoutMsg)
        imageLayout.visibility = View.VISIBLE
        val textView = this.findViewById<TextView>(R.id.textViewMsg)
        textView.setText(R.string.login_fail)
        // Each failure queues its own delayed hide, so the banner disappears requestTimeout after
        // the first of several quick failures.
        mHandler.sendEmptyMessageDelayed(handlerWhat, AppUtils.requestTimeout)
    }

    fun showMessage(resId: Int) {
        setLoginEnabled(false)
        val imageLayout = this.findViewById<RelativeLayout>(R.id.layoutMsg)
        imageLayout.visibility = View.VISIBLE
        val textView = this.findViewById<TextView>(R.id.textViewMsg)
        textView.setText(resId)
        mHandler.sendEmptyMessageDelayed(handlerWhat, AppUtils.requestTimeout)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AppUtils.imageRequestCode) {
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created during onCreate, so the handler runs on the main thread and handleMessage may
        // touch views.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == handlerWhat) {
                    // Guards against a delayed hide that arrives after the screen has begun to
                    // close.
                    if (activity == null || activity.isFinishing())
                        return
                    val imageLayout = activity.findViewById<RelativeLayout>(R.id.layoutMsg)
                    imageLayout.visibility = View.GONE
                }
            }
        }//Handler

        val uname_key = resources.getString(R.string.uname_key)
        val uname_manager = resources.getString(R.string.uname_manager)

        val layoutMore = this.findViewById<RelativeLayout>(R.id.layoutMore)
        // Opens registration and finishes this screen at once.
        layoutMore.setOnClickListener {
            AppUtils.startActivityForResultSimple(activity, RegisterActivity::class.java, AppUtils.imageRequestCode)
            activity.finish()
        }

        val buttonLogin = this.findViewById<Button>(R.id.buttonLogin)
        buttonLogin.setOnClickListener {
            val editTextUname = activity.findViewById<EditText>(R.id.editTextUname)
            uname = editTextUname.editableText.toString()
            if (!isValidUname(uname)) {
                showMessage(R.string.login_uname_fail)
                return@setOnClickListener
            }
            val editTextUpass = activity.findViewById<EditText>(R.id.editTextUpass)
            val pass = editTextUpass.editableText.toString()
            // Example: the password "ab" has length 2, which is below the default 3, so the short
            // code applies: the reg_pass_short message shows and no login is sent.
            val code = checkLength(pass)
            if (code == getMismatchCode()) {
                activity.showMessage(R.string.reg_pass_diff)
            } else if (code == getShortCode()) {
                activity.showMessage(R.string.reg_pass_short)
            }
            // Only a valid code starts the loading indicator and the request; every other code
            // stops at the message.
            if (code == getValidCode()) {
                LoadingUtils.showLoading(activity, 0, false)
                doLogin(uname, pass)
            }
        }

        val editTextUname = this.findViewById<EditText>(R.id.editTextUname)
        editTextUname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null)
                    return
                // Reads the field again instead of using s; both give the current text.
                val editTextUname1 = activity.findViewById<EditText>(R.id.editTextUname)
                val uname = editTextUname1.editableText.toString()
                if (isValidUname(uname)) {
                    unameValid = true
                    if (passValid)
                        setLoginEnabled(true)
                } else {
                    unameValid = false
                    setLoginEnabled(false)
                }
            }
        })

        val editTextUpass = this.findViewById<EditText>(R.id.editTextUpass)
        editTextUpass.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null)
                    return
                val editTextUpass = activity.findViewById<EditText>(R.id.editTextUpass)
                val pass = editTextUpass.editableText.toString()

                if (checkLength(pass) == getValidCode()) {
                    passValid = true
                    if (unameValid)
                        setLoginEnabled(true)
                } else {
                    passValid = false
                    setLoginEnabled(false)
                }
            }
        })
        // Enter on key-down replays the button click, so the same checks run. Returning true
        // consumes the event, and returning false lets all other keys through.
        editTextUpass.setOnKeyListener { v, keyCode, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                activity.findViewById<Button>(R.id.buttonLogin).performClick()
                return@setOnKeyListener true
            }
            false
        }
        setLoginEnabled(true)
        // The receiver's lateinit activity must be set before registering, because onReceive calls
        // finish on it.
        loginRegReceiver.activity = this
        LocalBroadcastManager.getInstance(this).registerReceiver(loginRegReceiver, IntentFilter(AppUtils.broadcastLoginRegCloseAction))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginRegReceiver)
        super.onDestroy()
    }

    override fun update(observable: Observable?, arg: Any?) {
        // The loading indicator is hidden first, whatever the outcome.
        LoadingUtils.hideLoading()

        if (observable == null) {
            return
        }
        val baseObserver = observable as BaseObserver<*>
        // A missing or null result counts as a failed login.
        loginData = baseObserver.result as LoginData?
        if (loginData == null) {
            showLoginFailed()
            return
        }
        val status = AppUtils.Tier1000

        if (status.equals(loginData!!.status)) {
            // The session is saved before the finishing check, so a login that completes while the
            // screen is closing is still kept.
            SessionManager.getInstance().setLoginData(loginData, uname)
            if (activity == null || activity.isFinishing)
                return

            Toasts.show(this, R.string.login_ok)
            this@LoginActivity.setResult(Activity.RESULT_OK)
            MineFragment.setTagEnabled(true)
            GygTabLayoutH5.sendBroadcast(this)
            startAutoLogin()
            // This also reaches this activity's own receiver and any other screen listening for
            // the close action.
            AppUtils.sendBroadcastAction(this, AppUtils.broadcastLoginRegCloseAction)
            MyApp.getInstance().onLoginSuccess()
            finish()
        } else {
            showLoginFailed()
        }
    }

    override fun loadData() {
    }

    /**
     * Runs AutoLoginRunnable on a new plain thread, so its database read and API call stay off the
     * main thread.
     */
    fun startAutoLogin() {
        val thread = Thread(AutoLoginRunnable)
        thread.start()
    }

    companion object {
        /**
         * Result codes shared by checkLength and validateConfirm and compared by the callers.
         */
        private val CODE_SHORT = 0
        private val CODE_MISMATCH = 1
        private val CODE_VALID = 2

        fun getMismatchCode(): Int {
            return CODE_MISMATCH
        }

        fun getValidCode(): Int {
            return CODE_VALID
        }

        fun getShortCode(): Int {
            return CODE_SHORT
        }

        /**
         * Returns only the short or the valid code, and null counts as short. Example: "abc" with
         * len 3 gives the valid code.
         */
        fun checkLength(s: String?, len: Int = 3): Int {
            if (s == null || s.length < len)
                return getShortCode()
            return getValidCode()
        }

        /**
         * Length is checked first and its code is returned unchanged if not valid. Otherwise the
         * comparison is case-sensitive: "abcd" against "abcD" gives the mismatch code, and a null
         * pwd gives the short code.
         */
        fun validateConfirm(pwd: String?, pwdConfirm: String?, len: Int = 3): Int {
            val code = checkLength(pwd, len)
            if (code == getValidCode()) {
                if (pwd.equals(pwdConfirm, false))
                    return getValidCode()
                return getMismatchCode()
            }
            return code
        }

        /**
         * Needs at least 3 UTF-8 bytes, a first character that is not a digit, and none of the
         * listed ASCII or full-width punctuation, space, underscore, tab, CR or LF. Examples: "ab"
         * fails on length, a single 3-byte CJK character passes, "1abc" fails on the digit, and
         * "tom_1" fails on the underscore.
         */
        fun isValidUname(uname: String?): Boolean {
            if (uname == null)
                return false
            val charset = Charset.forName("UTF-8")
            val barray = uname.toByteArray(charset)
            if (barray.size < 3)
                return false
            val pattern = Pattern.compile("^(?![0-9]).*$")
            var matcher = pattern.matcher(uname)
            if (!matcher.matches())
                return false
            val pattern1 = Pattern.compile("[ _`~!@#\$%^&*()+=|{}':;',\\\\\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\\n|\\r|\\t")
            matcher = pattern1.matcher(uname)
            return !matcher.find()
        }

        /**
         * Opens login for a result under AppUtils.loginRequestCode; a null activity makes the call
         * a no-op.
         */
        fun start4(activity: Activity?) {
            if (activity == null)
                return
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivityForResult(intent, AppUtils.loginRequestCode)
        }
    }
}
