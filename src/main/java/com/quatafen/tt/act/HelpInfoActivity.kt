/*
 * Shows either help entries or the gold distribution text, chosen by a boolean intent extra that
 * picks both the title and the API call. The answer arrives in update; a status of "2200" makes
 * showInfoViews inflate one item per entry. Each item has a title and its own RecyclerView, and
 * RichText renders the entry's cleaned HTML into it through ElementAdapter. While binding,
 * ElementAdapter merges runs of links into one element and records iframe web views and audio
 * players in maps keyed by source URL. Tapping an image opens a full-screen viewer over every
 * image URL found in all entries' HTML.
 */
package com.quatafen.tt.act

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.element.AnchorLinkElement
import app.element.AudioElement
import app.element.ContentElement
import app.element.IFrameElement
import app.element.ImageElement
import app.html.RichTextHandler
import app.media.RichText
import app.observe.BaseObserver
import app.util.LoadingUtils
import app.util.AppUtils
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.HelpInfoResult
import htmlparse.JsoupDocumentProvider
import htmlrecycler.holders.AnchorViewHolder
import htmlrecycler.holders.AudioViewHolder
import htmlrecycler.holders.IframeViewHolder
import htmlrecycler.holders.ParagraphTextViewHolder
import evmelor.com.htmlrecycler.AudioPlayerNews
import org.jsoup.nodes.Document
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable

class HelpInfoActivity : BaseActivity() {
    private val activity = this
    private var result: HelpInfoResult? = null
    private var contentLayout: LinearLayout? = null
    private val TAG = "HelpInfoActivity"
    /**
     * Web views of bound iframes, keyed by iframe URL; a later iframe with the same URL replaces
     * the earlier entry.
     */
    private val webViewMap = HashMap<String, WebView>()
    /**
     * Audio players of bound audio elements, keyed by source URL; a repeated URL overwrites the
     * earlier player.
     */
    private val audioPlayerMap = HashMap<String, AudioPlayerNews>()
    /**
     * Holds the raw HTML of each entry passed to addContent, not single image URLs; openImage
     * pulls the URLs out of it.
     */
    private val imageUrls = ArrayList<String>()
    private val recyclerViews = ArrayList<RecyclerView>()
    private var contentHtml: String = ""

    /**
     * Filled on the first image tap from all stored HTML, then reused on later taps.
     */
    private val allImageUrls = ArrayList<String>()

    override fun initView() {
        setContentView(R.layout.activity_helpinfo)
    }

    private var isGold = false
    /**
     * readIntentExtras must run first, because isGold picks the title, hides layoutSpace on the
     * gold page and chooses the endpoint in loadData2.
     */
    override fun loadData() {
        readIntentExtras()
        (findViewById<View>(R.id.textViewTitle) as TextView).let {
            if(isGold) {
                it.setText(R.string.gold_str)
                (getCachedView(R.id.layoutSpace) as LinearLayout).visibility = View.GONE
            } else {
                it.setText(R.string.helpinfo)
            }
        }

        // Container to which showInfoViews appends one inflated item per entry.
        contentLayout = findViewById<View>(R.id.flowContent) as LinearLayout

        loadData2()
        LoadingUtils.showLoading(activity, 0, false)
    }

    fun readIntentExtras() {
        isGold = intent.getBooleanExtra(AppUtils.intentBooleanKey, false)
    }

    fun loadData2() {
        // Both calls report back to update, with this activity as the observer.
        if(isGold) MyApp.getInstance().api.getGoldDistribution(this)
        else MyApp.getInstance().api.getHelpInfo(this)
    }

    fun getAudioPlayers(): HashMap<String, AudioPlayerNews> {
        return audioPlayerMap
    }

    fun getWebViews(): HashMap<String, WebView> {
        return webViewMap
    }

    /**
     * Stores the HTML and its RecyclerView, then renders the cleaned HTML into that RecyclerView.
     * A null content adds nothing, and only image elements react to taps.
     */
    fun addContent(content: String?, contentRv: RecyclerView) {
        if (content == null) return
        if (imageUrls != null) imageUrls.add(content)
        if (recyclerViews != null) recyclerViews.add(contentRv)

        val html = NewsDetailActivity.cleanHtml(content)
        val element = JsoupDocumentProvider(html)

        RichText.RichTextBuilder(MyApp.getInstance())
            .setDocumentProvider(element)
            .setAdapter(ElementAdapter(activity) { element, position, view ->
                if (element is ImageElement) {
                    openImage(element)
                }
            })
            .setRecyclerView(contentRv)
            .setLoadCallback(object : RichText.RichTextCallback {
                override fun onLoadStart() {

                }

                override fun onDocumentLoaded(doc: Document?) {

                }
            })
            .build()
    }

    /**
     * Builds the full image list once. Each stored HTML string goes through extractImageUrls and
     * the results are joined in entry order. Example: two entries with 2 and 3 images give a
     * 5-item list, passed together with the tapped imageUrl. If no URL is found, no viewer opens
     * and the next tap tries again.
     */
    fun openImage(v: ImageElement?) {
        if (v == null) return


        if (allImageUrls != null && allImageUrls.isEmpty()) {
            val allImageUrls = ArrayList<String>()

            for (url in imageUrls) {
                val list = NewsDetailActivity.extractImageUrls(url)
                this.allImageUrls.addAll(list)
            }
        }

        if (this.allImageUrls.size > 0) {
            SeeBigPicActivity.startWithList(activity, v.imageUrl, this.allImageUrls)
            Log.d(TAG, "openImage: url:" + v.imageUrl + " list:" + this.allImageUrls.toString())
        }
    }

    fun showInfoViews() {
        // Does nothing when the result or its info list is null. A null entry still gets an item
        // view, with an empty title and no content.
        result?.info?.let { infos ->
            for (info in infos) {
                val rootView = View.inflate(activity, R.layout.item_helpinfo, null)

                val title = rootView.findViewById<TextView>(R.id.textViewContentTitle)
                val contentView = rootView.findViewById<RecyclerView>(R.id.contentRv)

                title.text = info?.title
                addContent(info?.content, contentView)
                contentLayout?.addView(rootView)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    /**
     * Hides loading first, so it goes away on every outcome. A null observer returns silently, and
     * a state other than 1 shows the network-failure toast. A status other than "2200" shows the
     * raw status in a toast.
     */
    override fun update(o: Observable?, arg: Any?) {
        LoadingUtils.hideLoading()

        if (o == null) return
        val observer = o as BaseObserver<*>
        if (observer.getState() == 1) {
            val item = observer.result
            if (item is HelpInfoResult) {
                result = item
                if (result?.status == "2200") {
                    showInfoViews()
                } else {
                    Toasts.showShortText(activity, "err status:" + result?.status)
                }
            }

        } else {
            Toasts.showShortRes(activity, R.string.network_fail_normal)
        }
    }

    inner class ElementAdapter (
        context: Context,
        onClick: (ContentElement, Int, View) -> Unit
    ) : RichTextHandler(context, onClick) {

        // Consecutive anchor elements are merged into the html of the first one.
        override fun setElements(elements: List<ContentElement>) {
            // Each link is rewritten as an <a> tag. When links follow each other directly, each
            // later one is appended to the first link of the run and dropped. Example: [text, link
            // u1/t1, link u2/t2, text] becomes [text, link holding "<a href='u1'>t1</a> <a
            // href='u2'>t2</a>", text].
            val elementList = ArrayList<ContentElement>()
            if (elements.size > 0) {
                val length2 = elements.size
                var preElem: ContentElement? = null
                for (i in 0 until length2) {
                    val ele = elements[i]
                    if (ele is AnchorLinkElement) {
                        val linkElement = ele as AnchorLinkElement
                        if (preElem is AnchorLinkElement) {
                            preElem.anchorUrl.anchorUrl = (
                                preElem.anchorUrl.anchorUrl
                                        + " <a href='"
                                        + linkElement.anchorUrl.anchorUrl
                                        + "'>"
                                        + linkElement.anchorUrl.displayText
                                        + "</a>")
                            // Skipping the preElem update keeps preElem on the first link, so a
                            // third link in a row also joins that first one.
                            continue
                        } else {
                            linkElement.anchorUrl.anchorUrl = (
                                "<a href='" + linkElement.anchorUrl.anchorUrl + "'>"
                                        + linkElement.anchorUrl.displayText + "</a>"
                            )
                            elementList.add(linkElement)
                        }
                    } else {
                        elementList.add(ele)
                    }
                    preElem = ele
                }
            }
            super.setElements(elementList)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(viewHolder, position)

            // Reads the element at the same position super just bound, so each cast below must
            // match the holder type made for it.
            var element = elements[position] as ContentElement

            if (viewHolder is IframeViewHolder) {
                getWebViews().put(
                    (element as IFrameElement).url,
                    viewHolder.iframe!!
                )

                // On API 17 and later, iframe media needs a user gesture, and PauseVideoClient
                // pauses the first video after each page load.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    viewHolder.iframe!!.getSettings().setMediaPlaybackRequiresUserGesture(true)
                    viewHolder.iframe!!.setWebViewClient(PauseVideoClient())
                }
            } else if (viewHolder is AudioViewHolder) {
                getAudioPlayers().put(
                    (element as AudioElement).audioSourceUrl,
                    viewHolder.audioView!!
                )
            } else if (viewHolder is ParagraphTextViewHolder) {
                var v = viewHolder.view as TextView

                // Text longer than four characters is rendered again from the view's tag. The tag
                // must then be a non-null String or the cast throws; shorter text is left as
                // bound.
                if (v.getText().length > 4) {
                    var content = v.getTag()
                    v.setText(Html.fromHtml(content as String))
                }
            } else if (viewHolder is AnchorViewHolder) {
            }
        }
    }


    inner class PauseVideoClient : WebViewClient() {
        /**
         * Runs a script that pauses the first <video> element each time a page finishes loading.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            if (view != null) {
                view.loadUrl(
                    "javascript:(function() { document.getElementsByTagName('video')[0].pause(); })()")
            }
            super.onPageFinished(view, url)
        }
    }

    /**
     * cache views ∼.~
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks a view up by id on first use and keeps it. A null result counts as a miss and is
     * searched again next time.
     */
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
        /**
         * isGold travels under intentBooleanKey and is read back by readIntentExtras.
         */
        fun start(context: Context?, isGold: Boolean) {
            val intent = Intent(context, HelpInfoActivity::class.java)
            intent.putExtra(AppUtils.intentBooleanKey, isGold)
            context?.startActivity(intent)
        }
    }
}
