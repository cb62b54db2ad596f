package app.util

import android.app.Activity

/**
 * Runs doInBackground on a new thread, then runs onPostExecute on the UI thread only while
 * isRunning is set and an activity was given.
 */
abstract class BackgroundTask(private val activity: Activity?) {
    var isRunning: Boolean = false
    var isCancelled: Boolean = false

    private var thread: Thread? = null

    fun getActivity() = activity

    abstract fun doInBackground()
    abstract fun onPostExecute()

    // Interrupts a still running previous thread, runs doInBackground on a new one
    // and then posts onPostExecute to the UI thread.
    fun execute() {
        // interrupt only sets the previous thread's flag. That thread keeps running unless
        // doInBackground checks it.
        if (thread?.isAlive == true) {
            thread?.interrupt()
        }
        thread = Thread {
            isRunning = true
            doInBackground()
            // With no activity there is no UI thread to post to, so onPostExecute is skipped.
            if (isRunning && activity != null) {
                activity?.runOnUiThread {
                    onPostExecute()
                }
            }
        }
        thread?.start()
    }
}
