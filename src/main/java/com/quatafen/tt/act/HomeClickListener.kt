/*
 * Click handler that asks BaseActivity to post its exit signal whenever the view is tapped.
 */
package com.quatafen.tt.act

import android.view.View
import com.quatafen.tt.base.BaseActivity

internal object HomeClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        BaseActivity.postExitSignal()
    }
}
