/*
 * A compound view for news audio with a play/pause button, a loading indicator, current and total
 * time labels and a seek bar that runs from 0 to 1000. initViews runs once from the constructor
 * and wires the button and the MediaPlayer callbacks of an AudioPlayer2. The progress loop starts
 * only once the source is prepared and the user has tapped play, whichever of the two happens
 * last. While the player reports playing, a worker thread posts the position to the seek bar and
 * time label on the UI thread each second. setDataSource resets that state for each new URL, and
 * SeekBarListener turns drags back into seeks.
 */
package evmelor.com.htmlrecycler

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import app.media.AudioClickListener
import app.media.AudioPlayer2
import com.quatafen.tt.R
import app.media.TimeFormatter

class AudioPlayerNews(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    var mUrl: String? = ""

    var btnPlay: View? = null

    var mediaPlayerUtils: AudioPlayer2? = null

    var mProgress: SeekBar? = null
    var mPlayStatus: View? = null
    var mCurrentTime: TextView? = null
    var mEndTime: TextView? = null
    var mLoading: View? = null

    var mContext: Context? = null

    var mActivity: Activity? = null

    var isInit: Boolean = false

    /**
     * Length in milliseconds from MediaPlayer.getDuration. A value of 0 means the current source
     * has not been prepared yet, and the click handler uses that to decide whether to show the
     * loading view.
     */
    var duration: Long = 0

    var mThreadProgress: Thread? = null

    val TAG = "AudioPlayer"

    /**
     * The buffering percentage scaled to the seek bar's 0–1000 range, so 40% becomes 400.
     */
    var mBufferProgress: Int = 0

    var mAudioClickListener: AudioClickListener? = null

    /**
     * These two flags gate startProgressThread. Both the click handler and onPrepared check them,
     * so whichever event comes second starts the loop.
     */
    var alreadyClickPlay: Boolean = false
    var prepared: Boolean = false

    var mDragging: Boolean = false

    var mSeekListener: SeekBar.OnSeekBarChangeListener = SeekBarListener(this)

    init {
        initViews(context)
    }

    fun initViews(context: Context) {
        if (isInit) {
            return
        }
        isInit = true

        this.mContext = context
        // The context must be an Activity, or this cast throws ClassCastException. The activity is
        // used to post updates with runOnUiThread and to check isFinishing.
        this.mActivity = context as Activity
        inflateLayout()
        this.btnPlay = this.findViewById(R.id.button)

        this.btnPlay!!
                .setBackgroundResource(R.mipmap.btn_yy_play)

        this.btnPlay!!
                .setOnClickListener {

                    Log.i(TAG, "btnPlay click")
                    if (mediaPlayerUtils!!.player != null) {
                        try {
                            if (mediaPlayerUtils!!.isPlaying) {
                                Log.i(TAG, "btnPlay isPlaying")

                                showLoading(false)
                                setIsPlaying(false)
                                stopProgressThread(1)

                                mediaPlayerUtils!!.pause()
                            } else {
                                Log.i(TAG, "btnPlay !isPlaying")

                                mAudioClickListener?.onAudioClick(mUrl)
                                // With no duration the source is still preparing, so the loading
                                // view stays up until onPrepared hides it.
                                if (duration == 0L) {
                                    showLoading(true)
                                }
                                setIsPlaying(true)
                                mediaPlayerUtils!!.play()
                                alreadyClickPlay = true

                                // If preparation has already happened, the loop starts here;
                                // otherwise onPrepared starts it later.
                                if (isPrepared() && isAlreadyClickPlay()) {
                                    mProgress?.isEnabled = true
                                    startProgressThread()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

        this.mCurrentTime = this.findViewById(R.id.time_current)
        this.mEndTime = this.findViewById(R.id.time)
        this.mProgress = this.findViewById(R.id.mediacontroller_progress)

        this.mProgress!!.setOnSeekBarChangeListener(mSeekListener)
        // Positions are kept as thousandths of the duration rather than milliseconds.
        // SeekBarListener converts them back with the same scale.
        this.mProgress!!.max = 1000
        this.mProgress!!.incrementProgressBy(10)
        this.mProgress?.progress = 0
        this.mProgress?.incrementSecondaryProgressBy(10)
        this.mProgress?.secondaryProgress = 0
        this.mProgress!!.keyProgressIncrement = 10
        // The bar stays disabled until the source is prepared and play has been tapped.
        this.mProgress?.isEnabled = false

        this.mLoading = this.findViewById(R.id.load)
        this.mPlayStatus = this.findViewById(R.id.imgStatus)

        mediaPlayerUtils = AudioPlayer2()
        mediaPlayerUtils!!.player!!
                .setOnPreparedListener {
                    Log.i(TAG, "OnPreparedListener this:" + this + " url:" + this.mUrl)
                    showLoading(false)
                    mCurrentTime?.text = "00:00"
                    // The end label shows whole seconds; for example, 125000 ms becomes 125 before
                    // formatting.
                    duration = it.duration.toLong() / 1
                    mEndTime?.text = ("/" + TimeFormatter.formatTime((duration / 1000).toInt()))

                    prepared = true
                    if (isPrepared() && isAlreadyClickPlay()) {
                        mProgress?.isEnabled = true
                        startProgressThread()
                    }
                }
        mediaPlayerUtils!!.player!!
                .setOnCompletionListener {
                    Log.i(TAG, "setOnCompletionListener this:" + this)
                    showLoading(false)
                    stopProgressThread(8)
                    setIsPlaying(false)

                    mCurrentTime?.text = ("00:00")
                    mProgress?.progress = 0
                    mProgress?.isEnabled = false
                }
        mediaPlayerUtils!!.player!!
                .setOnErrorListener(object : MediaPlayer.OnErrorListener {
                    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                        Log.i(TAG, "setOnErrorListener this:" + this)
                        // The player is stopped and reset so that a later load starts clean.
                        // Returning false makes MediaPlayer call the completion listener too,
                        // which repeats the same UI reset.
                        mediaPlayerUtils?.stop()
                        mediaPlayerUtils?.reset()
                        showLoading(false)
                        stopProgressThread(7)
                        setIsPlaying(false)

                        mCurrentTime?.text = "00:00"
                        mProgress?.progress = 0
                        mProgress?.isEnabled = false
                        return false
                    }
                })
        mediaPlayerUtils!!.player!!.setOnInfoListener { _, what, extra ->
            Log.i("setOnInfoListener", "setOnInfoListener what:" + what + " extra:" + extra)
            // 701: buffering started, 702: buffering ended
            if (what == 701) {
                showLoading(true)
            } else if (what == 702) {
                showLoading(false)
            }
            return@setOnInfoListener false
        }
        mediaPlayerUtils!!.player!!
                .setOnBufferingUpdateListener { _, percent ->
                    mBufferProgress = percent * 10
                }

        this.btnPlay?.isClickable = true

    }

    fun isAlreadyClickPlay(): Boolean {
        return alreadyClickPlay
    }

    fun isPrepared(): Boolean {
        return prepared
    }

    fun setFirstLoading(firstLoading: Boolean) {
    }

    fun pause() {
        mediaPlayerUtils!!.pause()
        // Sets the play image directly instead of going through setIsPlaying.
        btnPlay!!.setBackgroundResource(R.mipmap.btn_yy_play)
        stopProgressThread(4)
    }

    fun inflateLayout() {
        View.inflate(context, R.layout.audioplayer_news, this)
    }

    /**
     * Swaps between the loading view and the status image; the null checks skip either one the
     * layout lacks.
     */
    fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            if (mLoading != null) {
                mLoading!!.visibility = View.VISIBLE
            }
            if (mPlayStatus != null) {
                mPlayStatus!!.visibility = View.GONE
            }
        } else {
            if (mLoading != null) {
                mLoading!!.visibility = View.GONE
            }
            if (mPlayStatus != null) {
                mPlayStatus!!.visibility = View.VISIBLE
            }
        }
    }

    // Updates the seek bar and current time once a second while playing.
    fun startProgressThread() {
        Log.i(TAG, "startProgressThread++")
        // Interrupts any earlier loop so that only one thread writes to the seek bar.
        stopProgressThread(3)
        mThreadProgress = Thread(Runnable {
            try {
                // The first wait comes before isPlaying is checked, giving the player a second to
                // report that it is playing.
                Thread.sleep(1000)

                while (mediaPlayerUtils != null && mediaPlayerUtils?.player != null && mediaPlayerUtils?.player!!.isPlaying) {
                    Thread.sleep(1000)

                    // Updates are skipped while the activity is finishing, but the loop keeps
                    // running until playback stops.
                    if (mActivity != null && !mActivity!!.isFinishing) {

                        Log.i(TAG, "currentPos:" + mediaPlayerUtils!!.player!!.currentPosition + " this:" + this)

                        mActivity?.runOnUiThread(Runnable {
                            val currentTime = mediaPlayerUtils!!.player!!.currentPosition
                            // With a duration of 200000 ms and a position of 50000 ms, the
                            // progress is 1000*50000/200000 = 250.
                            mProgress?.progress = (1000 * currentTime.toLong() / duration).toInt()
                            mProgress!!.secondaryProgress = mBufferProgress
                            this.mCurrentTime?.text = (TimeFormatter.formatTime((currentTime.toLong() / 1000).toInt()))

                        })
                    }
                }

                Log.i(TAG, "exit mThreadProgress")
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        })

        mThreadProgress?.start()
        Log.i(TAG, "startProgressThread--")
    }

    /**
     * The id only appears in the log and marks which caller stopped the loop.
     */
    fun stopProgressThread(id: Int) {
        Log.i(TAG, "stopProgressThread id:" + id)
        if (mThreadProgress != null && mThreadProgress!!.isAlive) {
            mThreadProgress?.interrupt()
        }
    }

    fun stop() {
        mediaPlayerUtils!!.stop()
        stopProgressThread(5)
    }

    fun pauseIfPlaying() {
        if (mediaPlayerUtils != null && mediaPlayerUtils?.player != null && mediaPlayerUtils?.player!!.isPlaying) {
            pause()
        }
    }

    fun setAudioClickListener(audioClickListener: AudioClickListener) {
        mAudioClickListener = audioClickListener
    }

    fun setDataSource(url: String?) {
        Log.i(TAG, "setDataSource :" + url)
        // A repeated non-empty URL returns early, keeping the player and progress state. A new URL
        // clears prepared and duration so the next tap shows loading.
        if (this.mUrl != null && !this.mUrl.equals("") && this.mUrl.equals(url)) {
            return
        }
        this.mUrl = url
        stopProgressThread(6)
        prepared = false
        duration = 0
        try {
            mediaPlayerUtils?.load(mContext, Uri.parse(this.mUrl))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setIsPlaying(isPlaying: Boolean) {
        mediaPlayerUtils!!.isPlaying = false
        if (isPlaying) {
            btnPlay!!.setBackgroundResource(R.mipmap.btn_yy_stop)
        } else {
            btnPlay!!.setBackgroundResource(R.mipmap.btn_yy_play)
        }
    }

    fun setMediaPlayerPrepare(prepare: Boolean) {
    }
}
