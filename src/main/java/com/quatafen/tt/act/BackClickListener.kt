/*
 * Shared click listener whose every click posts BaseActivity's exit signal, reached through the
 * single INSTANCE.
 */
package com.quatafen.tt.act

import android.view.View
import com.quatafen.tt.base.BaseActivity

internal class BackClickListener private constructor() : View.OnClickListener {
    override fun onClick(v: View?) {
        BaseActivity.postExitSignal()
    }

    companion object {
        val INSTANCE = BackClickListener()
    }
}
