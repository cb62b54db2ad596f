/*
 * Lets the user pick the app language from four radio buttons: empty language and country,
 * mainland China, Taiwan, and Chinese with country "HK". initCountrySelection checks the button
 * that matches the stored country. On a user check, each button's listener writes language and
 * country to SessionManager, applies them with LocaleUtils, sends the exit broadcast and restarts
 * MainActivity. The shared checking flag swallows the first checked-change callback so the
 * programmatic selection does not restart the app.
 */
package com.quatafen.tt.act

import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import java.util.Locale
import java.util.Observable
import app.util.AppUtils
import app.util.LocaleUtils
import app.util.SessionManager

class LauguageAct : BaseActivity() {
    /**
     * Caches views by id; a null lookup is stored but retried on the next call, because a null
     * entry reads as a miss.
     */
    fun findCachedView(layout: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var rlt = viewCache!![layout]
        if (rlt == null) {
            rlt = findViewById<View>(layout)
            viewCache!![layout] = rlt
        }
        return rlt
    }

    private var viewCache: HashMap<Int, View?>? = null

    val activity = this

    private val logTag = "FontAct"
    /**
     * Starts true so that the first checked-change event, expected from initCountrySelection, is
     * ignored; any radio's callback clears it, and from then on each check applies a locale.
     */
    var checking = true
    private var countryCode = "CN"

    override fun initView() {
        setContentView(R.layout.act_launguage)

    }

    override fun loadData() {

        (findCachedView(R.id.textViewName) as TextView).setText(R.string.settings)
        (findCachedView(R.id.textViewEdit) as TextView).setText(R.string.complete)
        (findCachedView(R.id.textViewEdit) as TextView).visibility = View.INVISIBLE
        (findCachedView(R.id.textViewEdit) as TextView).setTextColor(resources.getColor(R.color.tab_text_select))
        (findCachedView(R.id.textViewEdit) as TextView).setOnClickListener {
            // The button is made invisible just above, and invisible views take no clicks, so this
            // runs only if the button is shown again.
            finish()
        }

        (findCachedView(R.id.radio1) as RadioButton).setOnCheckedChangeListener { buttonView, isChecked ->

                if (checking) {
                    checking = false
                } else {
                    if (isChecked) {
                        // Empty strings store no explicit language or country;
                        // initCountrySelection reads an empty country back as this first option.
                        SessionManager.getInstance().putString("KEY_LAUNGUAGE", "")
                        SessionManager.getInstance().putString(SessionManager.KEY_COUNTRY, "")
                        LocaleUtils.setAppLocale(activity,"","")
                        BaseActivity.sendExitBroadcast(activity)
                        MainActivity.restart(activity)
                    }
                }

        }

        (findCachedView(R.id.radio2) as RadioButton).setOnCheckedChangeListener { buttonView, isChecked ->

            if (checking) {
                checking = false
            } else {
                if (isChecked) {
                    SessionManager.getInstance().putString("KEY_LAUNGUAGE", Locale.CHINA.language)
                    SessionManager.getInstance().putString(SessionManager.KEY_COUNTRY, Locale.CHINA.country)
                    LocaleUtils.setAppLocale(activity,Locale.CHINA.language,Locale.CHINA.country)
                    BaseActivity.sendExitBroadcast(activity)
                    MainActivity.restart(activity)
                }
            }
        }
        (findCachedView(R.id.radio3) as RadioButton).setOnCheckedChangeListener { buttonView, isChecked ->

            if (checking) {
                checking = false
            } else {
                if (isChecked) {
                    SessionManager.getInstance().putString("KEY_LAUNGUAGE", Locale.TAIWAN.language)
                    SessionManager.getInstance().putString(SessionManager.KEY_COUNTRY, Locale.TAIWAN.country)
                    LocaleUtils.setAppLocale(activity,Locale.TAIWAN.language,Locale.TAIWAN.country)
                    BaseActivity.sendExitBroadcast(activity)
                    MainActivity.restart(activity)
                }
            }
        }
        (findCachedView(R.id.radio4) as RadioButton).setOnCheckedChangeListener { buttonView, isChecked ->

            if (checking) {
                checking = false
            } else {
                if (isChecked) {
                    SessionManager.getInstance().putString("KEY_LAUNGUAGE", Locale.CHINA.language)
                    // Stores the Chinese language code with country "HK", which
                    // initCountrySelection maps back to radio4.
                    SessionManager.getInstance().putString(SessionManager.KEY_COUNTRY, "HK")
                    LocaleUtils.setAppLocale(activity,Locale.CHINA.language,"HK")
                    BaseActivity.sendExitBroadcast(activity)
                    MainActivity.restart(activity)
                }
            }
        }

        AppUtils.removeButtonDrawable(findCachedView(R.id.radio1) as RadioButton)
        AppUtils.removeButtonDrawable(findCachedView(R.id.radio2) as RadioButton)
        AppUtils.removeButtonDrawable(findCachedView(R.id.radio3) as RadioButton)
        AppUtils.removeButtonDrawable(findCachedView(R.id.radio4) as RadioButton)
        // Runs after the listeners are attached, so its setChecked call produces the change event
        // that clears checking.
        initCountrySelection()
    }

    /**
     * This screen makes no requests of its own, so observer notifications need no handling.
     */
    override fun update(observable: Observable?, data: Any?) {

    }

    fun fontClick(v: View) {
    }

    fun initCountrySelection() {

        // Only the country is read, because radio2 and radio4 share a language and differ only by
        // country.
        countryCode = SessionManager.getInstance().getStringOrEmpty(SessionManager.KEY_COUNTRY)
        AppUtils.logError(logTag,"initParams phone fontSize:${countryCode}")

        // setChecked on a button that is already checked fires no listener, and a stored country
        // other than CN, TW or HK checks nothing; in either case checking stays true and the
        // user's first selection is swallowed.
        if (TextUtils.isEmpty(countryCode)) {
            (findCachedView(R.id.radio1) as RadioButton).setChecked(true)
        } else {

            when (countryCode) {
                "CN" -> {

                    (findCachedView(R.id.radio2) as RadioButton).setChecked(true)
                }
                "TW" -> {

                    (findCachedView(R.id.radio3) as RadioButton).setChecked(true)
                }
                "HK" -> {

                    (findCachedView(R.id.radio4) as RadioButton).setChecked(true)
                }
            }
        }
    }
}
