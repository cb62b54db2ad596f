/*
 * Collects report reasons from four check boxes and sends them together with a target id and type
 * read from the launching intent. Each check-box change goes through updateReason, which appends
 * or removes that reason's text in reasons, adjusts checkedCount and switches the submit text
 * between readColor and whiteColor. Tapping submit sends the feedback only while checkedCount is
 * above zero and shows a toast; the screen stays open afterwards. start() puts the two extras that
 * readIntentExtras reads back.
 */
package com.quatafen.tt.act

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import app.util.AppUtils
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import java.util.Observable

/**
 * 举报
 */
class ReportAct : BaseActivity() {


    /**
     * Submit text color while nothing is checked; whiteColor replaces it once a box is checked.
     */
    private var readColor: Int = 0
    private var whiteColor: Int = 0
    private var  targetId: String? = null
    private var  targetType: String? = null
    /**
     * Reason texts, each prefixed by a space. For example, checking items with texts A and then C
     * gives " A C", and unchecking A then leaves " C".
     */
    private var reasons : String? = ""
    /**
     * Number of currently checked boxes; submit sends only while it is above zero.
     */
    private var checkedCount:Int  = 0
    private var submitView:TextView? = null

    fun getSubmitView(): TextView? {
        return submitView
    }

    fun getTargetId(): String? {
        return targetId
    }

    fun getTargetType(): String? {
        return targetType
    }

    fun getCheckedCount(): Int {
        return checkedCount
    }

    override fun initView() {}
    override fun loadData() {}
    override fun update(observable: Observable?, data: Any?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_report)
        // Must run before any submit, because the click sends targetId and targetType as read
        // here, null when an extra is absent.
        readIntentExtras()
        readColor = getResources().getColor(R.color.color_read)
        whiteColor = getResources().getColor(R.color.app_w_c)
        val tv_head = findViewById<TextView>(R.id.head_title_textView1)
        tv_head.setText(R.string.report)
        //设置顶部 提交按钮
       submitView = findViewById<TextView>(R.id.head_right_textview)
        submitView!!.setText(R.string.submit)
        submitView?.setTextColor(readColor)
        submitView?.setVisibility(View.VISIBLE)
        submitView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(getCheckedCount() > 0) {
                    // Sends whatever reasons holds at tap time. The toast appears right after the
                    // call, not after any reply.
                    MyApp.getInstance().api.sendFeedback(getTargetId(), getTargetType(), getReasons(), null)
                    Toasts.show(this@ReportAct, R.string.report_ok)
                }
            }
        })
        val checkBox1 = findViewById<CheckBox>(R.id.button)
        val checkBox2 = findViewById<CheckBox>(R.id.button2)
        val checkBox3= findViewById<CheckBox>(R.id.button3)
        val checkBox4 = findViewById<CheckBox>(R.id.button4)
        checkBox1.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
               updateReason(resources.getString(R.string.report_item1), isChecked, getSubmitView())
            }
        })
        checkBox2.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
               updateReason(resources.getString(R.string.report_item2), isChecked, getSubmitView())
            }
        })
        checkBox3.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                updateReason(resources.getString(R.string.report_item3), isChecked, getSubmitView())
            }
        })
        checkBox4.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    updateReason(resources.getString(R.string.report_item4), isChecked, getSubmitView())
            }
        })
        AppUtils.removeButtonDrawable(checkBox1)
        AppUtils.removeButtonDrawable(checkBox2)
        AppUtils.removeButtonDrawable(checkBox3)
        AppUtils.removeButtonDrawable(checkBox4)
    }

   /**
    * The reason text arrives in the parameter named context. A null submitView makes the call
    * return early, so neither the reasons nor the count change.
    */
   fun updateReason(context: String, isChecked : Boolean, submitView :TextView? ) {
       if(submitView == null) return
       if(isChecked) {
           reasons += " " + context
           checkedCount+= 1
           submitView.setTextColor(whiteColor)
       } else {
           checkedCount-=1
           reasons?.let {
               // replace removes every occurrence of the space-prefixed text, so unchecking
               // removes the reason wherever it sits in the string.
               reasons = it.replace(" " + context, "")
           }
           // Clamped so the count cannot go below zero; only reaching zero restores readColor.
           if(checkedCount <=0) {
               checkedCount = 0
               submitView.setTextColor(readColor)
           }
       }

    }

    companion object {
        /**
         * A null context does nothing. The id is stored under intentCidKey and the type under
         * intentRidKey, the keys that readIntentExtras reads back.
         */
        fun start(context: Context?, targetId: String?, targetType : String?) {
            context ?: return
            val intent = Intent(context, ReportAct::class.java)
            intent.putExtra(AppUtils.intentCidKey, targetId)
            intent.putExtra(AppUtils.intentRidKey, targetType)
            context.startActivity(intent)
        }
    }
    fun readIntentExtras() {
        this.targetId = intent.getStringExtra(AppUtils.intentCidKey)
        this.targetType = intent.getStringExtra(AppUtils.intentRidKey)
    }
      fun getReasons() :String? {
        return reasons
    }
}
