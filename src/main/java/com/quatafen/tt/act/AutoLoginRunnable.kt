/*
 * Sends the followed user ids joined by DbHelper to the API, and makes no call when the joined
 * string is empty.
 */
package com.quatafen.tt.act

import app.api.DbHelper

internal object AutoLoginRunnable : Runnable {
    override fun run() {
        val uids = DbHelper.joinFollowUids()
        if ("" == uids)
            return
        // The empty LoginObserver is passed as the callback, so the result of updateMyFollows is
        // ignored.
        val userService = MyApp.getInstance().api
        userService.updateMyFollows(uids, LoginObserver())
    }
}
