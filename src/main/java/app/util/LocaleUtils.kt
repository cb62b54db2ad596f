/*
 * Applies a language and country to a context's resources and reports the current choice as a
 * display name. setAppLocale takes either the given pair or the system's first locale and passes
 * it to applyLocale. applyLocale writes it into the resources' configuration by the path the
 * running API level supports. getLanguageName reads two stored keys from SessionManager and turns
 * them into a Chinese label, or into the lan_sys string when both are empty.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils

import androidx.core.os.ConfigurationCompat

import com.quatafen.tt.R

import java.util.Locale

class LocaleUtils {
    companion object LocaleHelper {

        /**
         * 把locale应用到context的resources上。
         *
         * @param context context whose resources get the locale
         */
        private fun applyLocale(context: Context, locale: Locale) {

            val resources = context.resources
            val dm = resources.displayMetrics    // 获取屏幕参数：分辨率等
            val configuration = resources.configuration  // 获取设置对象
            val r = Build.VERSION.SDK_INT

            // API 24 and up set both the single locale and a one-entry LocaleList; 17 to 23 set
            // only the single locale; below 17 the locale field is written directly. Every branch
            // ends in updateConfiguration with the current display metrics.
            if (r >= 24) {
                configuration.setLocale(locale)
                configuration.setLocales(LocaleList(locale))
                context.createConfigurationContext(configuration)
                resources.updateConfiguration(configuration, dm)
            }
            else if (r >= 17) {
                configuration.setLocale(locale)
                resources.updateConfiguration(configuration, dm)
            }
            else {
                configuration.locale = locale
                resources.updateConfiguration(configuration, dm)
            }
        }
        /**
         * 设置应用语言。如果为空，则使用系统语言。
         * @param context
         * @param language,如“en”，“zh”，“ko”，“ja”，"fr"，"es"等
         * @param country,如“CN”，“US”，“TW”，“HK”，“JP”，"FR"，"ES"等
         */
        public fun setAppLocale(context: Context?, language: String?, country: String?) {
            // The system locale is used only when language and country are both null or empty,
            // with Chinese (China) if none is found. context must be non-null in both branches
            // because of the !!.
            if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
                var sysLoc: Locale? = getLocale()
                if (sysLoc ==null) sysLoc= Locale(Locale.CHINA.language, Locale.CHINA.country)
                applyLocale(context!!, sysLoc)
            } else {
                var l = Locale(language, country)
                applyLocale(context!!, l)
            }
        }
        public fun getLocale(): Locale? {
            return getSystemLocale()
        }

        public fun getLanguageName(context: Context?): String {
            if (context == null) return ""
            val language = SessionManager.getInstance().getStringOrEmpty("KEY_LAUNGUAGE")
            val contry = SessionManager.getInstance().getStringOrEmpty("KEY_COUNTRY")
            if (TextUtils.isEmpty(language) && TextUtils.isEmpty(contry)) {
                return context.resources.getString(R.string.lan_sys)
            }
            // Only the stored country picks the label. For example, language "en" with country
            // "US" matches no branch and falls through to the simplified Chinese label, the same
            // result as "CN".
            when (contry) {
                "HK" -> return "繁體中文（香港）"
                "TW" -> return "繁體中文（臺灣）"
                "CN" -> return "简体中文"
            }
            return "简体中文"
        }

        //获取当前系统语言

        public fun getSystemLocale(): Locale? {
            val sysConfig = Resources.getSystem().configuration
            // Reads the first entry of the system-wide configuration's locale list, so it gives
            // the device language, not the locale applied to this app's resources.
            return ConfigurationCompat.getLocales(sysConfig).get(0)
        }
    }
}
