package com.quatafen.tt.act

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import com.scwang.smartrefresh.layout.api.RefreshLayout
import app.util.SessionManager
import app.util.LoadingUtils
import app.util.AppUtils
import app.util.CookieUtils
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.view.ScrollWebView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.HashMap
import java.util.Observable
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import webclient.BrowserWebViewClient

class H5Act : BaseActivity() {
    private val TAG = "H5Act"
    private var webSettings: WebSettings? = null
    private var url: String? = null
    private val activity: Activity

    init {
        activity = this
    }

    private var webClient: BrowserWebViewClient? = null

    override fun initView() {
        setContentView(R.layout.act_h5)
    }

    fun startRefreshing() {
        val refreshLayout = getCachedView(R.id.main_pull_refresh_view) as SmartRefreshLayout
        refreshLayout.finishRefresh(true)
    }


    override fun update(o: Observable?, arg: Any?) {

    }

    fun getActivity(): Activity {
        return activity
    }

    override fun loadData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReloadReceiver()

        url = intent.getStringExtra(AppUtils.intentStringKey)


        if (TextUtils.isEmpty(url)) {
            val intent = intent
            if (Intent.ACTION_VIEW == intent.getAction()) {
                val uri = getIntent().data
                if (uri != null) {
                    url = uri.getQueryParameter("to")
                }
            }
        }



        webSettings = (getCachedView(R.id.mWebView) as ScrollWebView).getSettings()
        if (webSettings != null) webSettings!!.javaScriptEnabled = true;
        if (webSettings != null) webSettings!!.domStorageEnabled = true
        if (webSettings != null) webSettings!!.cacheMode = WebSettings.LOAD_DEFAULT

        (getCachedView(R.id.mWebView) as ScrollWebView).verticalScrollBarEnabled = true
        (getCachedView(R.id.mWebView) as ScrollWebView).horizontalScrollBarEnabled = false
        CookieUtils.syncCookies(this, webSettings, url, SessionManager.getInstance().getAuthCode())

        webClient = BrowserWebViewClient(this)
        webClient!!.setCurrentUrl(url)
        (getCachedView(R.id.mWebView) as ScrollWebView).setWebViewClient(webClient!!)


        Log.i(TAG, "URL:" + url)
        if (url == null) url = ""

        (getCachedView(R.id.mWebView) as ScrollWebView).loadUrl(url!!, BrowserWebViewClient.getExtraHeaders())
        (getCachedView(R.id.mWebView) as ScrollWebView).setOnScrollListener(object :
            ScrollWebView.OnScrollListener {
            override fun onScroll(y: Int) {
                if (y == 0) {
                    (getCachedView(R.id.main_pull_refresh_view) as SmartRefreshLayout?)?.setEnableRefresh(true)
                } else {
                    (getCachedView(R.id.main_pull_refresh_view) as SmartRefreshLayout?)?.setEnableRefresh(false)
                }
            }
        })

        (getCachedView(R.id.main_pull_refresh_view) as SmartRefreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                (getCachedView(R.id.mWebView) as ScrollWebView).reload()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })

        (getCachedView(R.id.main_pull_refresh_view) as SmartRefreshLayout).setEnableLoadMore(false)
        LoadingUtils.showLoading(this, 0, false)
    }


    /*
     刷新
    */
    private var reloadReceiver: BroadcastReceiver? = null

    fun registerReloadReceiver() {
        reloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) return
                if (intent.getAction() == getReloadAction()) {
                    LoadingUtils.showLoading(getActivity(), 0, false)
                    val webView = (getCachedView(R.id.mWebView) as ScrollWebView?)
                    if (webView != null) webView.reload()
                }
            }
        }

        val filter = IntentFilter()
        filter.addAction(ACTION_RELOAD)
        registerReceiver(reloadReceiver, filter)
    }

    fun unregisterReloadReceiver() {
        if (reloadReceiver == null) return

        unregisterReceiver(reloadReceiver)
    }

    override fun onDestroy() {
        unregisterReloadReceiver()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && (getCachedView(R.id.mWebView) as ScrollWebView).canGoBack()) {
            (getCachedView(R.id.mWebView) as ScrollWebView).goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }


    private var viewCache: HashMap<Int, View>? = null

    fun getCachedView(i: Int): View? {
        if (viewCache == null) viewCache = java.util.HashMap()

        val cachedView = viewCache!![i]

        if (cachedView == null) {
            val view = findViewById<View>(i)
            viewCache!![i] = view

            return view
        }
        return cachedView
    }

    companion object {

        private val ACTION_RELOAD = "H5_BROAD_RELOAD"

        fun getReloadAction(): String {
            return ACTION_RELOAD
        }

        /**
         * send reload broadcast.
         */
        fun sendReloadBroadcast(context: Context?) {
            if (context == null) return

            context.sendBroadcast(Intent(getReloadAction()))
        }



        /**
         * jump to h5 activity.
         */
        fun start(context: Context?, url: String?, title: String? = "") {
            if (context == null) return
            if (url == null) return

            val intent = Intent(context, H5Act::class.java)
            intent.putExtra(AppUtils.intentStringKey, url)
            intent.putExtra(AppUtils.intentTitleKey, title)
            context.startActivity(intent)
        }
    }
}
