/*
 * Lets the user pick one of three font sizes and applies the choice at once. loadData fills the
 * title bar, then registers a listener on each radio button and finally calls initFontSize to
 * check the button matching the stored size. Each listener saves the size value, sets the shared
 * Dimens.textSize and sends the refresh broadcast through MainTabLayout. The order matters:
 * because the listeners exist before initFontSize checks a button, that first check already runs a
 * listener, which saves the size and broadcasts once each time the screen opens.
 */
package com.quatafen.tt.act

import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.fragment.MainTabLayout
import app.media.Dimens
import app.util.SessionManager
import app.util.AppUtils
import java.util.Observable

class FontAct : BaseActivity(){
    private val tag = "FontAct"
    val self:FontAct = this
    /**
     * Holds the size read in initFontSize; it is used only for the log line and the match there.
     */
    private var fontSize = 15

    override fun initView() {
        setContentView(R.layout.act_font)
    }
    /**
     * Expects the layout set in initView to be inflated already, since every lookup here goes
     * through findViewById.
     */
    override fun loadData() {
        findViewById<TextView>(R.id.textViewName).setText(R.string.font)
        findViewById<TextView>(R.id.textViewEdit).setText(R.string.complete)
        findViewById<TextView>(R.id.textViewEdit).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.textViewEdit).setTextColor(resources.getColor(R.color.tab_text_select))
        findViewById<TextView>(R.id.textViewEdit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
            finish()
            }
        })

        findViewById<RadioButton>(R.id.radio1).setOnCheckedChangeListener (object: CompoundButton.OnCheckedChangeListener{
            // Acts only when the button becomes checked, so the button losing its check writes
            // nothing. The saved value and the display size differ: 13 is stored but
            // Dimens.textSize becomes 16.0f.
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
               if(isChecked){
                   SessionManager.getInstance().putInt("KEY_FONT_SIZE", 13)
                   Dimens.textSize = 16.0f
                   MainTabLayout.sendRefreshPostBroadcast(self)
               }
            }
        })

        findViewById<RadioButton>(R.id.radio2).setOnCheckedChangeListener (object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if(isChecked){
                    SessionManager.getInstance().putInt("KEY_FONT_SIZE", 15)
                    Dimens.textSize = 18.0f
                    MainTabLayout.sendRefreshPostBroadcast(self)
                }
            }
        })

        findViewById<RadioButton>(R.id.radio3).setOnCheckedChangeListener (object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if(isChecked){
                    SessionManager.getInstance().putInt("KEY_FONT_SIZE", 19)
                    Dimens.textSize = 21.0f
                    MainTabLayout.sendRefreshPostBroadcast(self)
                }
            }
        })

        AppUtils.removeButtonDrawable(findViewById<RadioButton>(R.id.radio1))
        AppUtils.removeButtonDrawable(findViewById<RadioButton>(R.id.radio2))
        AppUtils.removeButtonDrawable(findViewById<RadioButton>(R.id.radio3))
        initFontSize()
    }

    /**
     * Maps the stored size to a button: 13 checks radio1, 15 radio2, 19 radio3. Any other value,
     * such as 17, checks radio2, and both that button's listener and the putInt below save 15.
     */
    fun initFontSize() {
        val settings: SessionManager = SessionManager.getInstance()
        fontSize = settings.getFontSize()
        AppUtils.logError(tag, "initParams phone fontSize:" + fontSize)
        when (fontSize) {
            13 -> {
                findViewById<RadioButton>(R.id.radio1).setChecked(true)
            }
            15 -> {
                findViewById<RadioButton>(R.id.radio2).setChecked(true)
            }
            19 -> {
                findViewById<RadioButton>(R.id.radio3).setChecked(true)
            }
            else->{
                // Unknown stored size: fall back to the medium size
                findViewById<RadioButton>(R.id.radio2).setChecked(true)
                settings.putInt(
                    "KEY_FONT_SIZE",
                    15
                )
            }
        }
    }

    override fun update(observable: Observable?, data: Any?) {
    }

    fun fontClick(v: View) {}


}
