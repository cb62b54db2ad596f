package webclient

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.CookieUtils
import app.util.Toasts
import com.quatafen.tt.act.BBSChooseAct
import com.quatafen.tt.act.H5Act
import com.quatafen.tt.act.MainActivity
import com.quatafen.tt.base.BaseActivity

class BrowserWebViewClient(private val activity: Activity?) : WebViewClient() {
    private var currentUrl: String? = null
    private var pageListener: PageListener? = null

    fun updateUrl(url: String?) {
        currentUrl = url
    }

    /**
     * Hides the loader shown in shouldOverrideUrlLoading. pageListener is notified only when the
     * activity is not an H5Act, and nothing happens if it is null.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        LoadingUtils.hideLoading()
        if (activity is H5Act) {
            val h5:H5Act = activity as H5Act
            h5.startRefreshing()
        } else {
            pageListener?.onPageLoaded()
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        currentUrl = url
        if (url != null && url.startsWith("parkview://")) {
            if (url.startsWith("parkview://index/history")) {
                if (activity is MainActivity) {
                    if (view != null && view.canGoBack()) {
                        view.goBack()
                    }
                } else if (activity != null) {
                    activity.finish()
                }
            } else if (url.startsWith("parkview://index/newslist")) {
                BaseActivity.postExitSignal()
                MainActivity.openNewsList(activity)
            } else if (url.startsWith("parkview://index/bbshome")) {
                BaseActivity.postExitSignal()
                MainActivity.openBbsHome(activity)
            } else if (url.startsWith("parkview://index/userhome")) {
                BaseActivity.postExitSignal()
                MainActivity.openUserHome(activity)
            } else if (url.startsWith("parkview://index/sitemap")) {
                BBSChooseAct.start2(activity, "")
            } else {
                try {
                    activity?.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                } catch (e: Exception) {
                    Toasts.showShortText(activity, "" + e.message)
                    e.printStackTrace()
                }
            }
            return true
        }
        // A null url leaves currentUrl null, so it is set to an empty string before loading and
        // cookie sync.
        if (currentUrl == null) currentUrl = "";
        view?.loadUrl(currentUrl.orEmpty(), getDefaultHeaders())
        CookieUtils.syncCookies(activity, view?.settings, currentUrl.orEmpty(), SessionManager.getInstance().getAuthCode())
        LoadingUtils.showLoading(activity, 0, false)
        return true
    }

    companion object ClientCompanion {
        /**
         * Builds a new map on each call holding only apiv, taken from AppUtils.protocolVersion.
         */
        fun getDefaultHeaders(): Map<String, String> {
            val headers = HashMap<String, String>()
            headers["apiv"] = AppUtils.protocolVersion
            return headers
        }
    }
}
