/*
 * Sets an activity's status bar colour through ImmersionBar: either one given colour, or one of
 * two picked by SessionManager's skin mode. Both calls return without any change when
 * ClickGuard.isFastClick() reports a fast click.
 */
package app.util

import android.app.Activity

import com.gyf.immersionbar.ImmersionBar

class ImmersionUtils {
    companion object ImmersionHelper {
        public fun applyStatusBar(activity: Activity,color:Int) {
            if (ClickGuard.isFastClick()) return

            ImmersionBar.with(activity).statusBarColor(color).init()
        }
        public fun applyStatusBarByMode(activity: Activity,nightModeColor:Int,normalColor:Int) {
            if (ClickGuard.isFastClick()) return

            val s=SessionManager.getInstance()
            if (s.isSkinMode())
                ImmersionBar.with(activity).statusBarColor(nightModeColor).init()
            else
                ImmersionBar.with(activity).statusBarColor(normalColor).init()
        }
    }
}
