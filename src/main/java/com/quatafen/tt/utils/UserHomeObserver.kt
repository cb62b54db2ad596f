package com.quatafen.tt.utils

import android.content.Context
import app.fans.MineFragment
import app.observe.BaseObserver
import app.util.SessionManager
import com.quatafen.tt.act.MainActivity
import com.quatafen.tt.modules.UserHomeResult
import java.util.Observable
import java.util.Observer

class UserHomeObserver : Observer {

	private val context: Context?

	internal constructor(context: Context?) {
		this.context = context
	}

	override fun update(observable: Observable?, data: Any?) {
		val observer = observable as BaseObserver
		val state = observer.state
		// Only state 1 with a UserHomeResult is handled.
		if (state == 1) {
			val result = observer.result
			if (result != null && result is UserHomeResult) {
				val userHome = result
				if ("2202" == userHome.status) {
					MainActivity.broadcastDialogData(context, userHome.dialog)
					SessionManager.getInstance().setUserHome(userHome)
					// The raw response is cached beside the parsed result.
					SessionManager.getInstance().putString("KEY_USERHOME", observer.responseData)
				} else if ("4300" == userHome.status) {
					SessionManager.getInstance().clearGlobalSetting()
				}

				// Runs for every status, so a "4300" logout reaches MineFragment.
				MineFragment.setTagEnabled(SessionManager.getInstance().isUidValid())
			}
		}
	}
}
