/*
 * Shows a kindness page. On creation it requests the kindness data with itself as the observer and
 * shows a loading indicator, and update() receives each result. A successful KindnessResult fills
 * the summary text views, renders its HTML text into a recycler through RichText, and starts a
 * second request for gifts by the returned cid. That request's ShowGiftResult then fills a
 * six-column gift grid and reveals the gift button. Iframe WebViews and audio players created
 * while rendering are recorded in maps keyed by URL, and the WebViews are stopped from onPause.
 */
package com.quatafen.tt.act

import app.adapter.GiftDetailAdapter
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.fragment.GygTabLayoutH5
import com.quatafen.tt.modules.KindnessResult
import com.quatafen.tt.modules.ShowGiftResult
import java.util.Observable
import app.listener.ItemClickListener
import evmelor.com.htmlrecycler.AudioPlayerNews
import app.element.AudioElement
import app.element.ContentElement
import app.element.IFrameElement
import app.element.ImageElement
import app.html.RichTextHandler
import app.media.RichText
import htmlparse.JsoupDocumentProvider
import htmlrecycler.holders.AudioViewHolder
import htmlrecycler.holders.IframeViewHolder
import app.observe.BaseObserver
import org.jsoup.nodes.Document
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts

class KindnessAct : BaseActivity() {

    companion object {

        fun start(context: Context?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, KindnessAct::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Raw, uncleaned HTML from the last loadContent call; openImage extracts image URLs from it on
     * demand.
     */
    private var contentHtml = ""
    /**
     * Filled on the first image tap and then reused, so it reflects the HTML loaded at that
     * moment.
     */
    private var imageUrls = ArrayList<String>()
    /**
     * Looks an id up once and caches the view; a lookup that returns null is stored as null, and
     * because a null entry reads as a miss it is retried on the next call.
     */
    fun findCachedView(layout: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var rlt = viewCache!![layout]
        if (rlt == null) {
            rlt = findViewById<View>(layout)
            viewCache!![layout] = rlt
        }
        return rlt
    }

    private var viewCache: HashMap<Int, View?>? = null

    private var kindnessResult: KindnessResult? = null
    /**
     * The grid's click handler reads positions from this list, so it has to match what the adapter
     * shows.
     */
    var showGiftResult: ShowGiftResult? = null
        private set

    private var giftAdapter: GiftDetailAdapter? = null

    /**
     * Gift cid taken from the kindness result and passed to getGift and GiftAct; null until a
     * successful kindness response arrives.
     */
    var giftCid : String? = null
        private set

    val activity = this

    private var vol1View: TextView? = null
    private var vol2View: TextView? = null
    private var vol3View: TextView? = null
    var mLayoutMoney: View? = null
    var mLayoutMoneyLine: View? = null

    private var logTag = "KindnessAct"
    /**
     * Keyed by iframe URL, so two iframes with the same URL keep only the later WebView.
     */
    val webViewMap: HashMap<String,WebView> = HashMap()
    val audioPlayerMap: HashMap<String,AudioPlayerNews> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册为观察者
        MyApp.getInstance().api.getKindness(this)
        // The indicator is hidden at the start of update(), whatever the outcome.
        LoadingUtils.showLoading(activity,0,false)
    }

    override fun initView() {
        setContentView(R.layout.act_kindness)
    }

    override fun loadData() {

        val showItemLayout = findViewById<View>(R.id.layoutKindnessItem)

        vol1View = showItemLayout.findViewById<TextView>(R.id.textViewVol1)
        vol2View = showItemLayout.findViewById<TextView>(R.id.textViewVol2)
        vol3View = showItemLayout.findViewById<TextView>(R.id.textViewVol3)

        // Six columns with vertical scrolling turned off, so the grid does not scroll by itself.
        val gridLayoutManager = object : GridLayoutManager(this@KindnessAct,6) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val giftRv = findCachedView(R.id.giftRv) as RecyclerView
        giftRv.layoutManager = gridLayoutManager

        giftAdapter = GiftDetailAdapter(this,object: ItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // The position is checked against the current list size and null items are
                // skipped; giftCid can still be null if the kindness result has not arrived.
                showGiftResult?.gift_list?.let {
                    if (it.size > position) {
                        val showGift = it.get(position)
                        showGift?.let {
                            GiftAct.start(activity,giftCid,"","","${showGift.gift_id}")
                        }
                    }
                }
            }
        })
        // Same view as giftRv, returned from the cache.
        val giftReceiveRv = findCachedView(R.id.giftRv) as RecyclerView
        giftReceiveRv.adapter = giftAdapter

        val giftButtonLayout = findCachedView(R.id.layoutGiftButton) as RelativeLayout

        giftButtonLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                GiftAct.start(activity,giftCid,"","","")
            }
        })

    }
    /**
     * A null argument leaves the previous content in place.
     */
    fun loadContent(htmlData: String?) {
        if (htmlData == null) {
            return
        }

        contentHtml = htmlData;

        // Rendering uses the cleaned HTML, while contentHtml keeps the raw text for image URL
        // extraction.
        val cleanedHtml = NewsDetailActivity.cleanHtml(htmlData)

        val docProvider = JsoupDocumentProvider(cleanedHtml)

        // Each call builds a new renderer for contentRv; only image elements react to taps, and
        // they go to openImage.
        RichText.RichTextBuilder(MyApp.getInstance())
            .setDocumentProvider(docProvider)
            .setAdapter(ElementAdapter(activity) { contentElement, _, _ ->
                if (contentElement is ImageElement) {
                    openImage(contentElement)
                }
            })
            .setRecyclerView(findCachedView(R.id.contentRv) as RecyclerView)
            .setLoadCallback(object : RichText.RichTextCallback {
                override fun onLoadStart() {
                }

                override fun onDocumentLoaded(document: Document?) {
                }

            })
            .build()
    }

    fun openImage(imageElement: ImageElement?) {
        if (imageElement == null) {
            return
        }


        // An empty list triggers extraction again, so for a page without images extraction reruns
        // on every tap and nothing opens.
        if (imageUrls.isEmpty()) {

            imageUrls = NewsDetailActivity.extractImageUrls(contentHtml)
        }

        if (imageUrls.size > 0) {
            SeeBigPicActivity.startWithList(activity, imageElement.imageUrl, imageUrls)
            Log.d(logTag, "openImage: url:${imageElement.imageUrl} list:${imageUrls.toString()}")
        }
    }

    inner class ElementAdapter(context: Context, onClick: (ContentElement, Int, View) -> Unit) : RichTextHandler(context, onClick) {

        /**
         * After the base binding, records each iframe WebView and audio player under its URL so
         * handleWebViewState can reach them; the casts rely on the holder type matching the
         * element type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val element = elements.get(position)
            if (holder is IframeViewHolder) {
                webViewMap.put(
                    (element as IFrameElement).url,
                    holder.iframe!!
                )
                // On API 17 and above, iframe media then needs a user gesture, and each page load
                // ends by pausing its first video.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    holder.iframe!!.getSettings().setMediaPlaybackRequiresUserGesture(true);
                    holder.iframe!!.setWebViewClient(PauseVideoWebViewClient());
                }
            } else if (holder is AudioViewHolder) {
                audioPlayerMap.put(
                    (element as AudioElement).audioSourceUrl,
                    holder.audioView!!
                )
            }
        }
    }

    /**
     * Only state 1 with a non-null result is handled; any other state or a null result shows the
     * generic network failure toast, and results of other types are ignored.
     */
    override fun update(observable: Observable?, data: Any?) {
        LoadingUtils.hideLoading()
        if (observable != null) {
            val observer = observable as BaseObserver<*>

            if (observer.getState() == 1) {
                val result = observer.result
                if (result != null) {
                    if (result is KindnessResult) {
                        kindnessResult = result
                        // Status "2200" counts as success; otherwise the server message is shown,
                        // or "status:<code>" when it is null or empty, e.g. status "5001" with no
                        // message shows "status:5001".
                        if ("2200" == kindnessResult?.status) {
                            showKindnessInfo()
                        } else {
                            if (kindnessResult?.message != null && "" != kindnessResult?.message) {
                                Toasts.showShortText(MyApp.getInstance(), kindnessResult?.message!!)
                            } else {
                                Toasts.showShortText(MyApp.getInstance(), "status:${kindnessResult?.status}")
                            }
                        }

                    }else if (result is ShowGiftResult) {
                        showGiftResult = result

                        showGiftList()
                    }
                } else {
                    Toasts.showShortRes(activity, R.string.network_fail_normal)
                }
            } else {
                Toasts.showShortRes(activity, R.string.network_fail_normal)
            }

        }
    }

    fun showGiftList(){
        showGiftResult?.let { giftResult->

            giftResult.gift_list?.let {
                // A null or empty list leaves the adapter and the button visibility unchanged.
                if (it.size > 0) {
                    giftAdapter?.let { adapter->

                        adapter.gifts = showGiftResult?.gift_list

                        val giftBtnLayout = findCachedView(R.id.layoutGiftButton) as RelativeLayout
                        giftBtnLayout.visibility = View.VISIBLE
                    }

                }
            }
        }
    }

    fun showKindnessInfo() {
        kindnessResult?.let { it ->

            giftCid = it.gift?.cid
            // Its ShowGiftResult comes back through update(), which then calls showGiftList.
            MyApp.getInstance().api.getGift(giftCid,"","",this)

            loadContent(kindnessResult?.text)


            vol1View?.setText(R.string.kindness_item_title)
            // The views are null-safe, so nothing is written if loadData has not looked them up.
            vol2View?.text = AppUtils.formatTwoDecimals(kindnessResult?.account)
            vol3View?.text = AppUtils.formatTwoDecimals(kindnessResult?.dollar)

            // A null or non-numeric dollar counts as 0.0: "12.50" parses to 12.5 and shows the raw
            // string in place of the formatted one, while "0" or "abc" hides the money rows.
            if ((kindnessResult?.dollar?.toDoubleOrNull() ?: 0.0) > 0) {
                vol3View?.text = kindnessResult?.dollar
            } else {
                mLayoutMoney?.visibility = View.GONE
                mLayoutMoneyLine?.visibility = View.GONE
            }
        }
    }

    inner class PauseVideoWebViewClient : WebViewClient() {
        public override fun onPageFinished(view: WebView?, url: String?) {
            // Pauses the first video once the page has loaded.
            if (view != null) {
                // The script runs inside the page, so a page without a video element raises its
                // error there, not in the app.
                view.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].pause(); })()")
            }
            super.onPageFinished(view, url)
        }
    }

    override fun onPause() {
        super.onPause()

        // modeTwo makes handleWebViewState stop loading in every recorded WebView rather than
        // pause it; the audio players are not touched.
        handleWebViewState(GygTabLayoutH5.modeTwo)
    }


    /**
     * 暂停媒体播放
     */
    fun  handleWebViewState(mode: Int) {
        // modeDefault and modeOne both pause each WebView, modeTwo stops its loading, and any
        // other mode does nothing; an exception from one WebView is printed and the loop goes on
        // to the next.
        if (webViewMap != null) {
            var keySet = webViewMap.keys
            if (keySet != null) {

                for (key in keySet) {
                    var webView = webViewMap.get(key)

                    if (webView != null) {
                        try {
                            if (mode == GygTabLayoutH5.modeDefault) {
                                webView.onPause()
                            } else if (mode == GygTabLayoutH5.modeOne) {
                                webView.onPause()
                            } else if (mode == GygTabLayoutH5.modeTwo) {
                                webView.stopLoading()
                            }
                        } catch (e:Exception){
                            e.printStackTrace()
                        }

                    }
                }

            }
        }
    }

}
