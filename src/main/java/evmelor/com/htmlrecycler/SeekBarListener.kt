/*
 * Turns user drags on the news player's seek bar into seekTo calls, reading the duration and the
 * player straight from the AudioPlayerNews it was built with.
 */
package evmelor.com.htmlrecycler

import android.util.Log
import android.widget.SeekBar

class SeekBarListener(private val news: AudioPlayerNews) : SeekBar.OnSeekBarChangeListener {

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        Log.i(news.TAG, "onStopTrackingTouch")
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        Log.i(news.TAG, "onStartTrackingTouch")
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        Log.e(news.TAG, "onProgressChanged progress:$progress fromuser:$fromUser")
        // The progress loop's own updates also fire this callback, so only changes made by the
        // user trigger a seek.
        if (!fromUser) {
            return
        }
        // A progress of 250 on a 200000 ms track seeks to 50000 ms.
        val newPosition = news.duration * progress / 1000
        news.mediaPlayerUtils!!.player!!.seekTo(newPosition.toInt())
    }
}
