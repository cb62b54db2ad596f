/*
 * Shows the brief of one BBS. It reads an id and a name from the launching intent, requests the
 * brief through the app API, and fills the description, account, manager chips and extra HTML
 * items when the result arrives in update. The same update callback also gets like/dislike
 * results. For those it stores the sent value on brief, syncs the local follow record through
 * DbHelper and recolors both buttons with updateLikeState. Every view lookup goes through
 * findCachedView, so setContentView must run before any of them, and a login or requestCode4
 * result with RESULT_OK requests the brief again.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.api.DbHelper
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.GlideUtils
import app.util.ShareDialogs
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.BBSBrief
import com.quatafen.tt.modules.BBSItemFollow
import com.quatafen.tt.modules.BBSLikeResult
import com.quatafen.tt.view.WordWrapView
import java.util.HashMap
import java.util.Observable

class BBSBriefAct : BaseActivity()
{
    /**
     * Set only in update when a BBSBrief result arrives, so it stays null until the first response
     * and is read by the share and like/dislike handlers.
     */
    var brief : BBSBrief? = null
        private set
    var bbsId : String? = null
        private set
    private var bbsName : String?= null

    /**
     * Created lazily by findCachedView on its first call.
     */
    private var viewCache : HashMap<Int, View>? = null

    val linkColor = "#406599"
    /**
     * Alias for the activity so lambdas and the inner span can reach it without a qualified this.
     */
    var host = this@BBSBriefAct
        private set

    /**
     * Rebuilds the extra-item section from scratch. Clearing first means repeated brief reloads do
     * not stack duplicate rows, and a null or empty list leaves the section empty.
     */
    fun addExtItems(extItems : ArrayList<BBSBrief.ExtItem>?)
    {
        val layoutExt = findCachedView(R.id.layoutExt) as LinearLayout?
        layoutExt?.removeAllViews()

        if (extItems == null || extItems.size == 0)
        {
            return
        }
        for (exItem in extItems)
        {
            // Null items and items with a null or empty title are skipped without adding a row.
            if (exItem != null && !TextUtils.isEmpty(exItem.title))
            {
                val ex = View.inflate(host, R.layout.bbsbrief_extitem, null)
                val imageViewExt = ex.findViewById<ImageView>(R.id.imageViewExt)
                val textViewTitleExt = ex.findViewById<TextView>(R.id.textViewTitleExt)
                val textViewExt = ex.findViewById<TextView>(R.id.textViewExt)

                GlideUtils.loadImage(host, exItem.logo, imageViewExt)
                textViewTitleExt.text = exItem.title

                // String concatenation turns a null content into the literal text "null" before
                // HTML parsing.
                textViewExt.text = Html.fromHtml("" + exItem.content)
                textViewExt.movementMethod = LinkMovementMethod.getInstance()

                // Must run after the HTML text is set, because it rebuilds the spans from the text
                // the view already holds.
                removeLinksUnderline(textViewExt)

                val layoutExtSub = findCachedView(R.id.layoutExt) as LinearLayout?
                layoutExtSub?.addView(ex)
            }
        }
    }

    /**
     * For each URLSpan in the text, adds a URLSpan subclass with the same URL over the same range
     * whose drawing turns underlining off, then puts the rebuilt text back on the view.
     */
    fun removeLinksUnderline(textView : TextView)
    {
        val span = SpannableString(textView.text)
        val spans = span.getSpans(0, span.length, URLSpan::class.java)
        for (spanX in spans)
        {
            val url = spanX.url
            span.setSpan(object: URLSpan(url) {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, span.getSpanStart(spanX), span.getSpanEnd(spanX), 0)
        }
        textView.text = span
    }

    override fun loadData() {
    }

    override fun initView() {
    }

    /**
     * Order matters here: the layout is set before any lookup, the brief request is sent, and the
     * loading indicator shown now is hidden in update when the response comes back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_bbsbrief)

        bbsId = intent.getStringExtra(AppUtils.intentBbsidKey)
        bbsName = intent.getStringExtra(AppUtils.intentStringKey)

        val textViewName = findCachedView(R.id.textViewName) as TextView
        textViewName.text = bbsName
        MyApp.getInstance().api.getBbsBrief(bbsId, this@BBSBriefAct)

        LoadingUtils.showLoading(this@BBSBriefAct, 0, false)

        val textViewShare = findCachedView(R.id.textViewShare) as ImageView
        textViewShare.setOnClickListener {
            val act = host

            // If tapped before the brief has loaded, these are null and are passed on as they are.
            val title = brief?.shareInfo?.title
            val subTitle = brief?.shareInfo?.title
            val linkUrl = brief?.shareInfo?.url

            ShareDialogs.shareByIntent(act, "", title, subTitle, linkUrl, null, 0)
        }

        val span = SpannableString(resources.getString(R.string.bbs_brief_info))
        // Both spans cover characters 50 to 55, so the bbs_brief_info string must be at least 55
        // characters long or setSpan throws IndexOutOfBoundsException.
        span.setSpan(ForegroundColorSpan(Color.GREEN), 50, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        span.setSpan(ManagerSpan(), 50, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val textViewSm = findCachedView(R.id.textViewSm) as TextView
        textViewSm.text = span
        textViewSm.movementMethod = LinkMovementMethod.getInstance()

        (findCachedView(R.id.textViewDislike) as TextView).setOnClickListener {
            // When already disliked ("-1"), a tap sends "0" straight away to clear it. Any other
            // state asks for confirmation and then sends "-1".
            if (AppUtils.isLoggedInOrRedirectForResult(host)) {
                if ("-1" == brief?.isFollow) {
                    MyApp.getInstance().api.likeBbs(bbsId, "0", this@BBSBriefAct)
                } else {
                    val dl = AlertDialog.Builder(this@BBSBriefAct)
                    dl.setMessage(R.string.brief_dislike)
                    dl.setPositiveButton(R.string.confirm, object: DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {

                            MyApp.getInstance().api.likeBbs(bbsId, "-1", this@BBSBriefAct)
                        }
                    })
                    dl.setNegativeButton(R.string.cancel) { _, _ -> }
                    dl.create().show()
                }
            }
        }
        (findCachedView(R.id.textViewLike) as TextView).setOnClickListener {
            // Mirror of the dislike handler: "1" is cleared with "0" without a dialog, and any
            // other state confirms before sending "1".
            if (AppUtils.isLoggedInOrRedirectForResult(host)) {
                if ("1" == brief?.isFollow) {
                    MyApp.getInstance().api.likeBbs(bbsId, "0", this@BBSBriefAct)
                } else {
                    val dl = AlertDialog.Builder(this@BBSBriefAct)
                    dl.setMessage(R.string.brief_like)
                    dl.setPositiveButton(R.string.confirm, object: DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {

                            MyApp.getInstance().api.likeBbs(bbsId, "1", this@BBSBriefAct)
                        }
                    })
                    dl.setNegativeButton(R.string.cancel) { _, _ -> }
                    dl.create().show()
                }
            }
        }

        val layoutCreateBBS = findCachedView(R.id.layoutCreateBBS) as RelativeLayout
        layoutCreateBBS.setOnClickListener {
            CreateBBSAct.start(host)
        }

        val textViewList = findCachedView(R.id.textViewList) as TextView
        textViewList.setOnClickListener {
            // Only opens the likes tab of BBSFansAct when the login check returns true.
            if (AppUtils.isLoggedInOrRedirectForResult(host)) {
                BBSFansAct.start(host, BBSFansAct.likeTab)
            }
        }

        val textViewJz = findCachedView(R.id.textViewJz) as TextView
        textViewJz.setOnClickListener {
            GiftAct.startWithExtra(host, "", "", "", "", bbsId)
        }
    }

    /**
     * Receives every API response for this activity. The loading indicator is hidden first,
     * whatever the outcome. ok stays 0 when the state is not 1, when the result is neither type
     * handled below, or when a like result carries no params, and each of these cases ends in the
     * failure toast.
     */
    override fun update(observable: Observable?, data: Any?) {
        var ok = 0

        LoadingUtils.hideLoading()
        val observe = observable as BaseObserver<*>

        if (observe.getState() == 1)
        {
            val objResult = observe.result

            if (objResult is BBSBrief)
            {
                brief = objResult
                val info = objResult.info
                // Views are filled only when status is "2200" and info is non-null. The brief is
                // still stored on brief and ok is still set otherwise, so no toast is shown in
                // that case.
                if ("2200" == objResult.status && info != null) {
                    val contentView = findCachedView(R.id.textViewContent) as TextView
                    contentView.text = info.info
                    val stockView = findCachedView(R.id.textViewStock) as TextView
                    stockView.text = info.account

                    val inflater = layoutInflater
                    val managers = info.manager
                    if (managers != null && managers.size > 0) {
                        val length = managers.size
                        val viewGroup = findCachedView(R.id.textViewBanzhu) as WordWrapView
                        // Cleared before refilling so a reload replaces the manager chips instead
                        // of appending to them.
                        viewGroup.removeAllViews()
                        for (i in 0 until length) {
                            val view = inflater.inflate(R.layout.brief_item, null)
                            val textView = view.findViewById<View>(R.id.textView) as TextView

                            textView.text = managers[i]?.username
                            // Each chip carries its manager's uid as its tag, and its click
                            // handler reads the tag back to open ChannelAct for that user.
                            view.tag = managers[i]?.uid
                            view.setOnClickListener {
                                val uid = it.tag as String?
                                ChannelAct.launch(uid, host)
                            }

                            (findCachedView(R.id.textViewBanzhu) as WordWrapView).addView(view)
                        }
                    }
                    updateLikeState(objResult.isFollow)

                    // extend item
                    val exItems = objResult.ext
                    if (exItems != null) {
                        addExtItems(exItems)
                    }
                }
                ok = 1
            }

            else if (objResult is BBSLikeResult)
            {
                // The value actually sent to likeBbs is taken from the request params under "val",
                // not from the result object. It becomes the new isFollow, so the next tap reads
                // the updated state.
                val params = observe.params
                if (params != null)
                {
                    val value = params.get("val") as String?
                    brief?.isFollow = value
                    // The local follow record is removed for "0" and "-1", and saved for "1".
                    if ("0" == value || "-1" == value)
                    {
                        DbHelper.removeBBSItemFollow(bbsId)
                    }
                    else if ("1" == value)
                    {
                        DbHelper.saveBBSItemFollow(BBSItemFollow(null, bbsId, bbsName))
                    }
                    updateLikeState(value)

                    ok = 1
                }
            }

            if (ok == 0)
            {
                Toast.makeText(host, R.string.network_fail_normal, Toast.LENGTH_SHORT).show()
            }
        }
        else
        {
            Toast.makeText(host, R.string.network_fail_normal, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * "1" highlights the like button with its feedback text and "-1" highlights the dislike
     * button. Any other value, including "0" and null, resets both buttons to their default text
     * in grey.
     */
    fun updateLikeState(value: String?)
    {
        if ("1" == value)
        {
            (findCachedView(R.id.textViewLike) as TextView).setText(R.string.feedback_brief_like)
            (findCachedView(R.id.textViewLike) as TextView).setTextColor(Color.parseColor("#ffbe00"))
            (findCachedView(R.id.textViewDislike) as TextView).setText(R.string.brief_dislike)
            (findCachedView(R.id.textViewDislike) as TextView).setTextColor(Color.parseColor("#979899"))
        }
        else if ("-1" == value)
        {
            (findCachedView(R.id.textViewDislike) as TextView).setText(R.string.feedback_brief_dislike)
            (findCachedView(R.id.textViewDislike) as TextView).setTextColor(Color.parseColor("#ffbe00"))
            (findCachedView(R.id.textViewLike) as TextView).setText(R.string.brief_like)
            (findCachedView(R.id.textViewLike) as TextView).setTextColor(Color.parseColor("#979899"))
        }
        else
        {
            (findCachedView(R.id.textViewDislike) as TextView).setText(R.string.brief_dislike)
            (findCachedView(R.id.textViewDislike) as TextView).setTextColor(Color.parseColor("#979899"))
            (findCachedView(R.id.textViewLike) as TextView).setText(R.string.brief_like)
            (findCachedView(R.id.textViewLike) as TextView).setTextColor(Color.parseColor("#979899"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // After a successful login the brief is fetched again with the loading indicator. A
        // requestCode4 result with RESULT_OK refetches without it.
        if (requestCode == AppUtils.loginRequestCode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                MyApp.getInstance().api.getBbsBrief(bbsId, this@BBSBriefAct)
                LoadingUtils.showLoading(this@BBSBriefAct, 0, false)
            }
        }
        else if (requestCode == AppUtils.requestCode4)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                MyApp.getInstance().api.getBbsBrief(bbsId, this@BBSBriefAct)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // looks views up once by id and keeps them for later calls
    fun findCachedView(id : Int) : View?
    {
        // The map is created on first use. A view is looked up with findViewById only when no
        // entry exists for its id, and the result is stored under that id.
        viewCache ?: run { viewCache = HashMap<Int,View>() }
        var view : View? = viewCache!!.get(id)

        if (view == null)
        {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }

        return view
    }

    companion object Launcher
    {
        // Does nothing when context is null. Otherwise it passes the id and name under the same
        // keys that onCreate reads.
        fun start(context: Context?, bbsId : String?, bbsName : String?)
        {
            if (context == null)
                return

            val intent = Intent(context, BBSBriefAct::class.java)

            intent.putExtra(AppUtils.intentBbsidKey, bbsId)
            intent.putExtra(AppUtils.intentStringKey, bbsName)

            context.startActivity(intent)
        }
    }

    /**
     * Clickable part of the bbs_brief_info text. A tap opens MsgSendAct with the uname_manager
     * string, and drawing uses linkColor with no underline.
     */
    inner class ManagerSpan() : ClickableSpan(), View.OnClickListener
    {
        override fun onClick(v: View) {
            MsgSendAct.startFromContext(host, host.resources.getString(R.string.uname_manager))
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor(linkColor)
            ds.isUnderlineText = false
        }
    }
}
