/*
 * Screen that requests the user's assets when it is created and reacts to the reply in update.
 * onCreate sets the layout, starts the request with this activity as the listener, then shows a
 * loading indicator. update hides the indicator and, from the observer's state and the result's
 * status, shows a toast, redirects to login or does nothing.
 */
package com.quatafen.tt.act

import android.os.Bundle
import android.widget.Toast
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.MyAssets
import java.util.Observable

class MyAssetsAct : BaseActivity() {
    public override fun initView() {}

    public override fun loadData() {}

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_my_assets)
        // The activity receives the reply through update, which is why update hides the loading
        // indicator on every path.
        MyApp.getInstance().api.getMyAssets(this)
        LoadingUtils.showLoading(this, 0, false)
    }

    override fun update(observable: Observable?, `object`: Any?) {
        LoadingUtils.hideLoading()
        val observer = observable as BaseObserver<*>
        // Only state 1 has its result inspected; any other state shows the network failure toast.
        if (observer.getState() == 1) {
            val result = observer.result
            if (result != null && result is MyAssets) {
                val assets = result
                if ("2200" == assets.status) {
                    // assets loaded, nothing more to show
                } else if ("4300" == assets.status) {
                    // Status 4300 starts LoginActivity as a new task from the application context
                    // and closes this screen.
                    AppUtils.startActivityNewTask(MyApp.getInstance(), LoginActivity::class.java)
                    this.finish()
                } else {
                    Toast.makeText(this,
                        "error status:" + assets.status,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    this,
                    R.string.network_fail_normal,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Toast.makeText(
                this,
                R.string.network_fail_normal,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    companion object
}
