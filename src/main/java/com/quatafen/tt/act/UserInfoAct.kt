/*
 * Shows the user's profile and links each row to the screen that edits it. onCreate fills the
 * nickname and title and wires the face, sex, email and password rows. onResume reloads the
 * avatar, sex and email from MyApp and SessionManager each time the screen comes to the front, so
 * values changed on other screens appear. Launcher.launch is the entry point and opens the screen
 * only for a logged-in user.
 */
package com.quatafen.tt.act

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.view.RoundImageView
import java.util.Observable
import app.util.AppUtils
import app.util.GlideUtils
import app.util.SessionManager

class UserInfoAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?): Unit {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_userinfo)

        val textViewNickname = findViewById<TextView>(R.id.textViewNickname)
        val appSettings = SessionManager.getInstance()
        textViewNickname.text = appSettings.username

        val activityTitle = findViewById<TextView>(R.id.tvTitle)
        activityTitle.setText(R.string.userinfo_title)

        val layoutFace = findViewById<RelativeLayout>(R.id.layoutFace)
        layoutFace.setOnClickListener {
            FaceAct.start(this)
        }

        val layoutSex = findViewById<RelativeLayout>(R.id.layoutSex)
        layoutSex.setOnClickListener {
            SexAct.start(this)
        }

        val layoutEmail = findViewById<RelativeLayout>(R.id.layoutEmail)
        // The row acts only while the arrow is visible, and onResume hides the arrow whenever the
        // status is not "2", which disables the row in that case.
        layoutEmail.setOnClickListener {
            val imageViewEmailMore = findViewById<ImageView>(R.id.imageViewEmailMore)
            if (imageViewEmailMore.getVisibility() == View.VISIBLE) {
                BindEmailAct.start(this)
            }
        }

        val layoutPass = findViewById<RelativeLayout>(R.id.layoutPass)
        layoutPass.setOnClickListener {
            // Uses AppUtils.startActivityNewTask, while the other rows call each screen's own
            // start method.
            AppUtils.startActivityNewTask(this, PasswordAct::class.java)
        }

    }

    override fun initView() {}

    override fun loadData() {}

    override fun update(observable: Observable?, o: Any?) {
        
    }

    override fun onResume() {
        val appSettings = SessionManager.getInstance()
        val imageViewFace = findViewById<RoundImageView>(R.id.imageViewFace)
        // An avatarUri held by MyApp takes precedence over the uid-based avatar. Clearing first
        // drops any earlier Glide request on the view before the new load.
        if(MyApp.getInstance().avatarUri != null) {
            Glide.with(this).clear(imageViewFace)
            Glide.with(this).load(MyApp.getInstance().avatarUri).into(imageViewFace)
        }
        else {
            Glide.with(this).clear(imageViewFace)
            GlideUtils.loadAvatar(this, AppUtils.defaultAvatarOptions, appSettings.uid, imageViewFace)
        }

        // Read on every resume, so a value saved while another screen was open is shown.
        val sex = appSettings.getStringOrEmpty("KEY_SEX")
        val textViewSex = findViewById<TextView>(R.id.textViewSex)
        textViewSex.setText(sex)

        val status = appSettings.getStringOrEmpty("KEY_STATUS")
        val email = appSettings.getStringOrEmpty("KEY_EMAIL")

        // With status "2", the email text and arrow keep what they already show. Otherwise, a
        // stored email is shown in the textItemComment color and an empty one clears the text, and
        // both cases hide the arrow.
        if ("2" != status) {
            if (null != email && "" != email) {
                val textViewEmail = findViewById<TextView>(R.id.textViewEmail)
                textViewEmail.setText(email)
                val textColor = this.getResources().getColor(R.color.textItemComment)
                textViewEmail.setTextColor(textColor)
                val imageViewEmailMore = findViewById<ImageView>(R.id.imageViewEmailMore)
                imageViewEmailMore.setVisibility(View.INVISIBLE)
            } else {
                val textViewEmail = findViewById<TextView>(R.id.textViewEmail)
                textViewEmail.setText("")
                val imageViewEmailMore = findViewById<ImageView>(R.id.imageViewEmailMore)
                imageViewEmailMore.setVisibility(View.INVISIBLE)
            }
        }

        super.onResume()
    }

    companion object Launcher {
        fun launch(context: Context?) {
            // A null context returns without doing anything; otherwise the screen starts only when
            // AppUtils.isLoggedInOrRedirect() returns true.
            if (context == null)
                return

            if(AppUtils.isLoggedInOrRedirect()) {
                val intent = Intent(context, UserInfoAct::class.java)
                context.startActivity(intent)
            }
        }
    }
}
