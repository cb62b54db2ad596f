/*
 * Handles a VIEW intent that carries a URI: it shows a placeholder text view and forwards the
 * URI's cid query parameter to NewsDetailActivity.start.
 */
package com.quatafen.tt.act

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.quatafen.tt.base.BaseActivity
import java.util.Observable

class SchemeAct : BaseActivity() {
    override fun initView() {
    }

    override fun loadData() {
    }

    override fun update(observable: Observable?, data: Any?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tv = TextView(this)
        tv.setText("Scheme Act")
        setContentView(tv)
        val intent = getIntent()
        if (Intent.ACTION_VIEW == intent.getAction()) { //应用被唤起
            val uri = getIntent().getData()
            if (uri != null) {
                //如果返回value，例如从scheme中取出key-value对

                val act= uri!!.getQueryParameter("act")
                // cid is null when the URI has no such parameter and is passed on as it is; act is
                // only logged.
                val cid = uri!!.getQueryParameter("cid")
                Log.i("", "act:$act" + " cid:" + cid)
                NewsDetailActivity.start(this, cid, null)
            }
        }
    }
}
