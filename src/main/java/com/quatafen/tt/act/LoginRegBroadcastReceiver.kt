/*
 * Finishes the bound LoginActivity when a broadcast with AppUtils.broadcastLoginRegCloseAction
 * arrives. Null intents and other actions are ignored.
 */
package com.quatafen.tt.act

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.AppUtils

class LoginRegBroadcastReceiver : BroadcastReceiver() {
    /**
     * Must be set before any broadcast arrives; LoginActivity sets it before it registers.
     */
    internal lateinit var activity: LoginActivity

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        if (AppUtils.broadcastLoginRegCloseAction == intent.action) {
            activity.finish()
        }
    }
}
