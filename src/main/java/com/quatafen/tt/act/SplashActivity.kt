/*
 * Shows a splash layout for three seconds on a worker thread, then opens MainActivity and
 * finishes. When AppUtils.skipSplash is set, it opens MainActivity at once instead.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quatafen.tt.R
import app.util.AppUtils

class SplashActivity : AppCompatActivity() {
    private lateinit var workThread: Thread
    var activity: Activity? = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Open the main screen directly without showing the splash screen
        if (AppUtils.skipSplash) {
            MainActivity.start(this)
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        workThread = Thread {
            try {
                // After the 3000 ms delay, MainActivity is started only while this screen is not
                // finishing.
                Thread.sleep(3000L)
                if (activity != null) {
                    if (!activity!!.isFinishing) {
                        MainActivity.start(activity)
                        activity?.finish()
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        workThread.start()
    }

    override fun onDestroy() {
        // The skip path returns before workThread is assigned, and reading an uninitialized
        // lateinit would throw. Interrupting wakes the sleep, so the catch ends the thread without
        // opening MainActivity.
        if (::workThread.isInitialized) {
            workThread.interrupt()
        }
        super.onDestroy()
    }
}
