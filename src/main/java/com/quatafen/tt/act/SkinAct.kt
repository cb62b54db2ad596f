/*
 * Lets the user switch the app between a normal and a dark skin, and reports the outcome of a
 * change request. onCreate marks the current choice from SessionManager with two indicator images.
 * Each row's click listener flips those images, saves the mode and applies the skin through
 * SkinCompatManager. update handles the observer callback for a request: it dismisses the loading
 * indicator, then picks one toast from the result's state and status.
 */
package com.quatafen.tt.act

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.CommonResult
import java.util.Observable
import app.observe.BaseObserver
import skin.support.SkinCompatManager
import app.util.LoadingUtils
import app.util.SessionManager

class SkinAct : BaseActivity() {

    /**
     * Value saved under "KEY_SEX" in SessionManager when update sees an accepted change.
     */
    private var sex: String? = null

    override fun initView(){ }
    override fun loadData() {}

    /**
     * Expects a BaseObserver, and the cast throws for a null or other observable. For example,
     * state 1 with a CommonResult of status "2001" saves the value and shows change_ok, and status
     * "500" shows change_fail. Any state other than 1, or a result that is not a CommonResult,
     * shows network_fail_normal.
     */
    override fun update(observable: Observable?, o: Any?) {
        // Hidden first so the indicator goes away whatever the outcome.
        LoadingUtils.hideLoading()
        val obj = observable as BaseObserver<*>

        var success = false
        if (obj.state == 1) {
            val res = obj.result
            if (res is CommonResult) {
                // status "2001" means the server accepted the change
                if ("2001" == res.status) {
                    SessionManager.getInstance().putString("KEY_SEX", sex)

                    Toast.makeText(this, R.string.change_ok, Toast.LENGTH_SHORT).show()

                } else {
                    Toast.makeText(this, R.string.change_fail, Toast.LENGTH_SHORT).show()
                }
                // Set for any CommonResult, so a rejected change shows only change_fail and not
                // the network message as well.
                success = true
            }
        }

        if (!success) {
            Toast.makeText(this, R.string.network_fail_normal, Toast.LENGTH_SHORT).show()
        }

    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?): Unit {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_skin)

        val activityTitle = findViewById<TextView>(R.id.tvTitle)
        activityTitle.setText(R.string.settings)


        val layoutSkinNormal = findViewById<RelativeLayout>(R.id.layoutSkinNormal)
        layoutSkinNormal.setOnClickListener {
            val imageViewNormal = findViewById<ImageView>(R.id.imageViewNormal)
            imageViewNormal.setVisibility(View.VISIBLE)
            val imageViewDark = findViewById<ImageView>(R.id.imageViewDark)
            imageViewDark.setVisibility(View.INVISIBLE)

            // Mode 0 is saved before the default theme is restored, and onCreate reads it back
            // through isSkinMode to choose which indicator to show.
            SessionManager.getInstance().setSkinMode(0)

            SkinCompatManager.getInstance().restoreDefaultTheme()
        }


        val layoutSkinDark = findViewById<RelativeLayout>(R.id.layoutSkinDark)
        layoutSkinDark.setOnClickListener {
            val imageViewNormal = findViewById<ImageView>(R.id.imageViewNormal)
            imageViewNormal.setVisibility(View.INVISIBLE)
            val imageViewDark = findViewById<ImageView>(R.id.imageViewDark)
            imageViewDark.setVisibility(View.VISIBLE)

            SessionManager.getInstance().setSkinMode(1)

            SkinCompatManager.getInstance().loadSkin("dark", null, 1)
        }

        val appSettings = SessionManager.getInstance()
        if(appSettings.isSkinMode) {
            val imageViewNormal = findViewById<ImageView>(R.id.imageViewNormal)
            imageViewNormal.setVisibility(View.INVISIBLE)
            val imageViewDark = findViewById<ImageView>(R.id.imageViewDark)
            imageViewDark.setVisibility(View.VISIBLE)
        }
        else {
            val imageViewNormal = findViewById<ImageView>(R.id.imageViewNormal)
            imageViewNormal.setVisibility(View.VISIBLE)
            val imageViewDark = findViewById<ImageView>(R.id.imageViewDark)
            imageViewDark.setVisibility(View.INVISIBLE)
        }
    }

}
