/*
 * Lets the logged-in user write a private message to one recipient and send it through the API.
 * The recipient comes from an intent extra set by the start helpers, or from the "to" query
 * parameter when the screen is opened as an ACTION_VIEW deep link. A tap on send starts the
 * request with this activity as observer and greys out the button. update closes the screen with
 * RESULT_OK on a "2200" reply, and a background timer re-enables the button after five seconds.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.CommonResult
import app.observe.BaseObserver
import kotlinx.android.synthetic.main.act_msg_send.*
import app.util.AppUtils
import app.util.SessionManager
import app.util.Toasts
import java.util.Observable

class MsgSendAct : BaseActivity() {

	override fun initView() {
	}

	override fun loadData() {
	}

    companion object {
    /**
     * Request code shared with MsgDetailListAct and MsgListAct, whose onActivityResult handlers
     * compare against it.
     */
    private val REQUEST_CODE = 1

    fun getRequestCode(): Int {
		return REQUEST_CODE
}

        /**
         * Starts without a result, so no caller learns of a successful send. Both starters do
         * nothing unless AppUtils.isLoggedInOrRedirect returns true.
         */
        fun startFromContext(context: Context?, toUserName: String?) {
            if (context == null) return
            if (AppUtils.isLoggedInOrRedirect()) {
                val intent: Intent = Intent(context, MsgSendAct::class.java)
                intent.putExtra(AppUtils.intentUsernameKey, toUserName)
                context.startActivity(intent)

            }
        }

        fun startForResult(activity: Activity?, toUserName: String?) {
            if (activity == null) return
            if (AppUtils.isLoggedInOrRedirect()) {
                val intent: Intent = Intent(activity, MsgSendAct::class.java)
                intent.putExtra(AppUtils.intentUsernameKey, toUserName)
                activity.startActivityForResult(intent, getRequestCode())
            }
        }
}
	private var toUserName: String? = null
    private var sendButton: TextView? = null
    /**
     * True only when the recipient came from the deep link; a successful send then broadcasts a
     * reload to H5Act.
     */
    private var isDeepLink: Boolean = false
    private var activity: Activity? = this

    fun getActivity(): Activity? {
        return activity
    }

    fun getToUserName(): String? {
        return toUserName
    }

    fun getSendButton(): TextView? {
        return sendButton
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set here rather than in initView, which is empty, and before the login
        // check.
        setContentView(R.layout.act_msg_send)
        // Checked again here because a deep link can open the screen without going through the
        // start helpers.
        if (!AppUtils.isLoggedInOrRedirect()) {
            finish()
            return
        }
        val uname = SessionManager.getInstance().getUsername()
        if (!TextUtils.isEmpty(uname)) {
            textViewMyName.text = uname
        }
        toUserName = intent.getStringExtra(AppUtils.intentUsernameKey)
        // An extra that is present takes precedence; the query parameter is read only when the
        // extra is empty.
        if(TextUtils.isEmpty(toUserName)&&Intent.ACTION_VIEW==intent.action){//支持深度连接直接
            val uri = intent.data
            if(uri!=null){
                toUserName = uri?.getQueryParameter("to");
                isDeepLink = !TextUtils.isEmpty(toUserName)
            }
        }

        // A recipient equal to the uname_manager string reveals textViewManager.
        if (resources.getString(R.string.uname_manager) == toUserName) {
            textViewManager.visibility = View.VISIBLE
        }
        textViewToUserName.text = toUserName

        (findViewById<View>(R.id.title_text) as TextView).setText(R.string.private_msg)
        sendButton = findViewById<View>(R.id.send_btn) as TextView
        sendButton?.setText(R.string.send)

        sendButton?.setTextColor(getResources().getColor(R.color.app_w_c))

        sendButton?.visibility = View.VISIBLE
        sendButton?.setOnClickListener(View.OnClickListener {
            val content: String? = editText?.text.toString()
            // Only the empty string is rejected; text made only of spaces is still sent.
            if(""!=content){
                MyApp.getInstance().api.sendChat(getToUserName(),content, SessionManager.getInstance().getUsername(), this)
                // "Sent" waits for the server's "2200" reply in update.
                // The button comes back after 5 s whether or not a reply arrived, so the same text
                // can be sent again.
                startTimeout()
            }else{
                Toasts.show(this,R.string.add_content_send)
            }
        })
        editText?.requestFocus()
        AppUtils.toggleKeyboard(this)
    }

    override fun update(observable: Observable?, o: Any?) {
        if (observable == null) return
        val observer = observable as BaseObserver<*>
        if (observer.getState() == 1) {
            val result = observer.result
            if (result != null&&result is CommonResult) {
                if ("2200" == result.status) {
                    Toasts.show(this, R.string.send_ok)
                    if(isDeepLink){//通知H5页面刷新
                        H5Act.sendReloadBroadcast(MyApp.getInstance())
                    }
                    // RESULT_OK lets the starting activity refresh its list.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }

    }

    private var timeoutThread: Thread? = null
    /**
     * Runs on a worker thread: it sleeps 5000 ms, then restores the button on the UI thread unless
     * the activity is finishing. An interrupt during the sleep skips the restore, leaving it to
     * the newer thread that startTimeout started.
     */
    private var timeoutTask: Runnable = Runnable {

        try {
            Thread.sleep(5000)
            if (getActivity() != null && !getActivity()!!.isFinishing) {
                getActivity()?.runOnUiThread {
                    getSendButton()?.setTextColor(getResources().getColor(R.color.app_w_c))
                    getSendButton()?.setClickable(true)
                }
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }


    fun startTimeout() {

        sendButton?.setTextColor(getResources().getColor(R.color.w_ts_c))
        sendButton?.setClickable(false)


        // Interrupting the previous timer means only the newest one restores the button, so each
        // send waits a full five seconds.
        if (timeoutThread != null && timeoutThread!!.isAlive()) {
            timeoutThread?.interrupt()
        }
        timeoutThread = Thread(timeoutTask)
        timeoutThread?.start()
    }
}
