package com.quatafen.tt.act

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.util.AppUtils
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.BBSItem
import java.util.Observable

class PostFailAct : BaseActivity() {
    var bbsId: String? = null
    var bbsName: String? = null
    var bbsList: ArrayList<BBSItem?>? = null
    /**
     * Kept so the span and listener bodies below can reach the activity, where `this` would be the
     * anonymous object.
     */
    val self = this

    public override fun initView() {}

    public override fun loadData() {}

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_postfail)
        readIntent()
        (findViewById<TextView?>(R.id.title_text))!!.setText(R.string.post_fail_title)
        (findViewById(R.id.textViewPostFailInfo1) as TextView).setText(
            Html.fromHtml(
                getResources().getString(R.string.post_fail_info1)
            )
        )
        findViewById<TextView?>(R.id.textViewPostFailInfo1)
            ?.setOnClickListener(object : View.OnClickListener {
                public override fun onClick(view: View?) {
                    CreateBBSAct.Companion.start(this@PostFailAct)
                    finish()
                }
            })
        val info0 = getResources().getString(R.string.post_fail_info0)
        val info0_1 = getResources().getString(R.string.post_fail_info0_1)
        val info0_2 = getResources().getString(R.string.post_fail_info0_2)
        // The board name and the manager name are turned into links
        val len0 = info0.length
        var totallen = info0
        totallen += "【" + bbsName + "】"
        val len1 = totallen.length
        totallen += info0_1
        val len2 = totallen.length
        // This must be the same string as `manager` below, or the second span would cover the
        // wrong range.
        totallen += getResources().getString(R.string.uname_manager)
        val len3 = totallen.length
        totallen += info0_2
        val builder = SpannableStringBuilder(totallen)
        builder.setSpan(object : ClickableSpan() {
            public override fun onClick(view: View) {
                BBSBriefAct.Companion.start(self, bbsId, bbsName)
                finish()
            }

            public override fun updateDrawState(ds: TextPaint) {
                ds.setColor(Color.parseColor("#4067EF")) // 文本颜色
                ds.setUnderlineText(false) // 消除下划线
                ds.clearShadowLayer()
            }
        }, len0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val manager = getResources().getString(R.string.uname_manager)
        val clickableSpan = object : ClickableSpan() {
            public override fun onClick(view: View) {
                MsgSendAct.start(self, manager)
                finish()
            }

            public override fun updateDrawState(ds: TextPaint) {
                ds.setColor(Color.parseColor("#4067EF")) // 文本颜色
                ds.setUnderlineText(false) // 消除下划线
                ds.clearShadowLayer()
            }
        }
        builder.setSpan(clickableSpan, len2, len3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val infoTV = findViewById<TextView>(R.id.textViewPostFailInfo0)
        infoTV.setText(builder)
        // Without LinkMovementMethod the ClickableSpans receive no clicks.
        infoTV.setMovementMethod(LinkMovementMethod.getInstance())
        // A transparent highlight hides the press highlight on the links.
        infoTV.setHighlightColor(getResources().getColor(R.color.transparent))

        if (bbsList != null) {
            var size = bbsList!!.size
            // At most four boards are shown, because only four layout and button slots exist.
            if (4 < size) {
                size = 4
            }
            val layouts = ArrayList<View?>()
            layouts.add(findViewById<View?>(R.id.layoutSimBBS0))
            layouts.add(findViewById<View?>(R.id.layoutSimBBS1))
            layouts.add(findViewById<View?>(R.id.layoutSimBBS2))
            layouts.add(findViewById<View?>(R.id.layoutSimBBS3))
            val buttons = ArrayList<Button?>()
            buttons.add(findViewById<Button?>(R.id.buttonBBS0))
            buttons.add(findViewById<Button?>(R.id.buttonBBS1))
            buttons.add(findViewById<Button?>(R.id.buttonBBS2))
            buttons.add(findViewById<Button?>(R.id.buttonBBS3))
            for (i in 0..<size) {
                val item = bbsList!!.get(i)
                // A null entry leaves its slot untouched rather than shifting later items up.
                if (item != null) {
                    val button = buttons.get(i)
                    button?.setText(item.bbsname)
                    layouts.get(i)?.setVisibility(View.VISIBLE)
                    // The item rides on the view tag, so the shared listener reads it back at
                    // click time.
                    layouts.get(i)?.setTag(item)
                    layouts.get(i)
                        ?.setOnClickListener(object : View.OnClickListener {
                            public override fun onClick(view: View?) {
                                val item = view?.getTag() as BBSItem?
                                if (item != null) {
                                    BBSTopAct.navigate(item.bbsid, item.bbsname)
                                    finish()
                                }
                            }
                        })
                }
            }
        } else {
            (findViewById<LinearLayout?>(R.id.layoutSimBBSButton))!!.setVisibility(View.GONE)
        }
    }

    fun readIntent() {
        val intent = getIntent()
        bbsId = intent.getStringExtra(AppUtils.intentBbsidKey)
        bbsName = intent.getStringExtra(AppUtils.intentStringKey)
        bbsList =
            intent.getSerializableExtra(AppUtils.intentObjKey) as ArrayList<BBSItem?>?
    }

    public override fun update(observable: Observable?, `object`: Any?) {
    }

    companion object {
        fun start(
            context: Context?, bbsId: String?,
            bbsName: String?, list: ArrayList<BBSItem?>?
        ) {
            if (context == null) {
                return
            }

            val intent = Intent(context, PostFailAct::class.java)
            // NEW_TASK lets callers pass a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(AppUtils.intentBbsidKey, bbsId)
            intent.putExtra(AppUtils.intentStringKey, bbsName)
            intent.putExtra(AppUtils.intentObjKey, list)
            context.startActivity(intent)
        }
    }
}
