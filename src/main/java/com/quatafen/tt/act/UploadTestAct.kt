/*
 * Test screen that shows only an "uploading..." text and logs any UploadResult delivered to its
 * observer callback.
 */
package com.quatafen.tt.act

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.UploadResult
import java.util.Observable
import app.observe.BaseObserver

class UploadTestAct : BaseActivity() {
    override fun initView() {
        // Builds its view in code instead of inflating a layout.
        val textView = TextView(this);
        textView.setText("uploading...")
        setContentView(textView);
    }

    override fun loadData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun update(observable: Observable?, o: Any?) {
        // A null observable is ignored, and any result other than an UploadResult is dropped
        // without logging.
        if(null == observable)
            return;
        var obj = observable as BaseObserver<*>;

        var data = obj.result
        if(data is UploadResult) {
            Log.e("", "data:" + data)
        }
    }

}
