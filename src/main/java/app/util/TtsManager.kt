/*
 * Wraps one TextToSpeech engine behind a ready flag, and checks API level LOLLIPOP in init, speak,
 * stop and isSpeaking. init builds the engine. Its callback sets Chinese as the language and marks
 * the manager ready only when that language is usable; otherwise it may show a toast or open the
 * voice data install screen. loadRateAndPitch stores the system default rate and a fixed pitch in
 * fields that speak applies before each utterance. A shared instance is held in the companion
 * object.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.widget.Toast

import com.quatafen.tt.R
import com.quatafen.tt.act.MyApp

import java.util.Locale

class TtsManager {
    val tag = "TTSUtils"
    /**
     * Both start at 100 on the settings' 100-based scale; loadRateAndPitch divides them by 100
     * before speak hands them to the engine.
     */
    private var speechRate = 100.0f
    private var pitch = 100.0f
    private var tts: TextToSpeech? = null
    /**
     * Changed only through setReady. While it is false, speak, stop and isSpeaking never touch the
     * engine.
     */
    private var ready = false


    fun loadRateAndPitch(isNormalPitch: Boolean) {
        try {
            // Settings.Secure.getFloat throws when the setting has never been written, so the
            // catch falls back to 100.
            speechRate = Settings.Secure.getFloat(
                MyApp.getInstance().contentResolver, Settings.Secure.TTS_DEFAULT_RATE
            )
            AppUtils.debugLog(tag, "android.provider.Settings.Secure.getFloat TTS Rate:$speechRate")
        } catch (e: Exception) {
            AppUtils.debugLog(tag, "TTS_DEFAULT_RATE excepton:" + e.message)
            AppUtils.debugLog(tag, "Set default TTS rate = 100f")
            speechRate = 100f
        }
        if (isNormalPitch) {
            pitch = 100f
        } else {
            pitch = 50f
        }
        // Example: a stored rate of 150 with isNormalPitch false gives speechRate 1.5 and pitch
        // 0.5. Each call reads the setting again, so repeating it gives the same result.
        speechRate /= 100f
        pitch /= 100f
        AppUtils.debugLog(tag, "final rate:$speechRate pitch:$pitch")
    }

    fun init(toast_if_installtts: Boolean) {
        if (Build.VERSION.SDK_INT < minSdk) return
        // After a successful earlier init this call does nothing; the engine reports its status
        // later, through onInit.
        if (ready) return

        tts = TextToSpeech(MyApp.getInstance(),
            object : TextToSpeech.OnInitListener {
                //1 create TextToSpeech; 2. set callback to be called.
                override fun onInit(status: Int) {
                    // status is TextToSpeech.SUCCESS or TextToSpeech.ERROR.
                    if (status == TextToSpeech.SUCCESS) {
                        // 判断是否支持当前语言
                        val result: Int = tts!!.setLanguage(Locale.CHINESE)
                        // langNotSupport feeds only the log line below; the branches test result
                        // directly.
                        val langNotSupport = result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED
                        // LANG_NOT_SUPPORTED and LANG_MISSING_DATA both leave ready unchanged.
                        // Only any other result, such as LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE,
                        // reaches setReady(true).
                        if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            // Toasts appear only when the caller passed true; the log line is
                            // written either way.
                            if (toast_if_installtts) {
                                Toast.makeText(MyApp.getInstance(),
                                    R.string.install_tts_info, Toast.LENGTH_SHORT).show()
                            }
                            AppUtils.debugLog(tag, "不支持的机型,请安装谷歌TTS组件")
                        } else if (result == TextToSpeech.LANG_MISSING_DATA) {
                            if (toast_if_installtts) {
                                Toast.makeText(MyApp.getInstance(),
                                    R.string.lost_data_please_download, Toast.LENGTH_SHORT).show()
                            }
                            AppUtils.debugLog(tag, "缺少数据，请下载")

                            // The install screen is started from the application context, which
                            // needs FLAG_ACTIVITY_NEW_TASK. If no activity handles the action, the
                            // same install hint as the unsupported case is shown instead.
                            try {
                                //缺少资源，打开语音包安装页面
                                val installIntent = Intent()
                                installIntent.action = "android.speech.tts.engine.INSTALL_TTS_DATA"
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                MyApp.getInstance().startActivity(installIntent)
                            } catch (actNotFound: ActivityNotFoundException) {
                                if (toast_if_installtts) {
                                    Toast.makeText(MyApp.getInstance(),
                                        R.string.install_tts_info, Toast.LENGTH_SHORT).show()
                                }
                                AppUtils.debugLog(tag, "不支持的机型,请安装谷歌TTS组件")
                            }
                        } else {
                            // 支持这种语音，执行后续操作。
                            setReady(true)
                        }
                        Log.i("TTS", "zh-CN是否支持？--》$langNotSupport")
                    }
                    else {
                        if (toast_if_installtts) {
                            Toast.makeText(MyApp.getInstance(), R.string.install_tts_info, Toast.LENGTH_SHORT).show()
                        }
                        AppUtils.debugLog(tag, "不支持的机型,请安装谷歌TTS组件")
                        // When the engine fails to start, ready is cleared, so a later init call
                        // builds a new engine.
                        setReady(false)
                    }
                }
            }
        )
    }

    /**
     * Public, so code outside init can also switch whether speak, stop and isSpeaking use the
     * engine.
     */
    fun setReady(isReady:Boolean) {
        ready = isReady
    }

    fun speak(text: String?, utteranceProgressListener: UtteranceProgressListener) {
        // Below LOLLIPOP nothing is spoken; only the missing-data toast is shown.
        if (Build.VERSION.SDK_INT < minSdk) {
            Toast.makeText(MyApp.getInstance(), R.string.lost_data_please_download, Toast.LENGTH_SHORT).show()
            return
        }

        if (ready) {
            // Rate, pitch and listener are applied again on every call, so a loadRateAndPitch made
            // after init takes effect at the next speak.
            tts?.setSpeechRate(speechRate)
            tts?.setPitch(pitch)
            tts?.setOnUtteranceProgressListener(utteranceProgressListener)
            // QUEUE_FLUSH drops any utterance still queued or playing. The same fixed id reaches
            // the listener's callbacks for every call.
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "UniqueID"/*when speaking is finished, this id will be passed to your call back function*/)
        }
        else {
            // When the engine is not ready, the text is dropped and the install hint is shown.
            Toast.makeText(MyApp.getInstance(), R.string.install_tts_info, Toast.LENGTH_SHORT).show()
        }
    }

    fun stop() {
        if (Build.VERSION.SDK_INT < minSdk) {
            return
        }
        if (ready) {
            tts?.stop()
        }
    }

    fun isSpeaking(): Boolean {
        if (Build.VERSION.SDK_INT < minSdk) return false

        // Also false when tts is null, because a null isSpeaking does not equal true.
        if (ready) return tts?.isSpeaking == true
        return false
    }

    companion object TtsManagerHolder {

        /**
         * getInstance returns null until setInstance or getOrCreate has run; getOrCreate creates
         * the instance on first use, and setInstance replaces it.
         */
        private var instance: TtsManager? = null
        fun getInstance() = instance
        fun setInstance( tm: TtsManager) { instance = tm }

        /**
         * Android 5.0 is the level that brought the four-argument speak taking an utterance id,
         * which speak uses.
         */
        val minSdk = android.os.Build.VERSION_CODES.LOLLIPOP

        fun getOrCreate(): TtsManager? {
            if (getInstance() == null) {
                setInstance(TtsManager())
            }
            return getInstance()
        }
    }
}
