/*
 * Shows a gift grid for sending gifts, filtered by gift type, and sends the gift that is tapped.
 * onCreate reads the intent extras. If a Gift object was passed, only that gift is shown.
 * Otherwise it asks the api for a listing with showGift. update handles both kinds of reply. A
 * ShowGiftResult fills the grid, the header and the type chips, and a tapped chip requests the
 * listing again with that type. A DoGiftResult, which answers the sendGift call made by the item
 * click listener, shows the result panel and the new list. Every request shows the loading dialog,
 * and update hides it first.
 */
package com.quatafen.tt.act

import app.adapter.GiftAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.DoGiftResult
import com.quatafen.tt.modules.Gift
import com.quatafen.tt.modules.ShowGiftResult
import com.quatafen.tt.view.WordWrapView
import app.listener.ItemClickListener
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.GlideUtils
import app.util.LoadingUtils
import app.util.Toasts
import java.util.Observable

class GiftAct : BaseActivity() {
    /**
     * An empty type means no filter. The type chips are built only while it is empty, so they are
     * created from the first listing and are not rebuilt after a type is chosen.
     */
    private var selectedType: String? = ""
    private var senderId: String? = null
    private var senderName: String? = null
    private var remark: String? = null
    private var targetId: String? = null
    private var giftId: String? = null
    val self: GiftAct = this
    private var adapter: GiftAdapter? = null
    private var showGiftResult: ShowGiftResult? = null
    /**
     * Stays null until the intent carries a Gift or a listing or send response sets it. The item
     * click listener reads positions from this list.
     */
    private var giftList: ArrayList<Gift>? = null
    /**
     * Set on item click so that, after a successful send, its picture can be loaded into the
     * result image.
     */
    private var selectedGift: Gift? = null
    /**
     * The chip label that is currently highlighted. Its tag keeps the plain label so the next chip
     * click can restore it.
     */
    private var selectedTextView: TextView? = null


    fun getGiftList() :ArrayList<Gift>?{
        return giftList
    }

    fun getSelectedType():String?{
        return selectedType
    }

    fun setSelectedType(selectedType: String?) {
        this.selectedType = selectedType
    }

    fun getSenderId():String?{
        return senderId
    }

    fun getSenderName():String?{
        return senderName
    }

    fun getRemark(): String? {
        return remark
    }

    fun getTargetId(): String? {
        return targetId
    }

    fun getGiftId(): String? {
        return giftId
    }

    fun setGiftId(giftId: String?) {
        this.giftId = giftId
    }

    fun setSelectedGift(selectedGift: Gift?) {
        this.selectedGift = selectedGift
    }

    fun getSelectedTextView(): TextView? {
        return selectedTextView
    }

    fun setSelectedTextView(selectedTextView: TextView?) {
        this.selectedTextView = selectedTextView
    }

    /**
     * The five string extras become the request parameters passed to every showGift and sendGift
     * call. A serialized Gift under intentObjKey becomes a one-item list, so onCreate makes no
     * network request.
     */
    fun readIntent() {
        val intent = intent
        if(intent != null){
            senderId = intent.getStringExtra(AppUtils.intentCidKey)
            senderName = intent.getStringExtra(AppUtils.intentUidKey)
            targetId = intent.getStringExtra(AppUtils.intentRidKey)
            giftId = intent.getStringExtra(AppUtils.intentGiftIdKey)
            remark = intent.getStringExtra(AppUtils.intentBbsidKey)
            val obj: Gift? = intent.getSerializableExtra(AppUtils.intentObjKey) as Gift?
            if (obj != null) {
                giftList = ArrayList<Gift>()
                giftList!!.add(obj)
            }
        }

    }

    /**
     * Installs a new vertical GridLayoutManager with the given column count and reattaches the
     * same adapter. update calls it again with 3 after a send.
     */
    fun setupGrid(spanCount :Int) {
        findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(
            GridLayoutManager(
                self,
                spanCount,
                RecyclerView.VERTICAL,
                false
            )
        )
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_gift)
        readIntent()
        adapter = GiftAdapter(this, giftItemClickListener)
        // A single requested gift is shown in one column
        var spanCount = 3
        if (!TextUtils.isEmpty(giftId)) {
            spanCount = 1
        }
        setupGrid(spanCount)
        // A non-empty list from the intent is shown directly. Otherwise showGift is called with
        // the current, still empty, selectedType, and the loading dialog stays up until update
        // runs.
        if (giftList != null && giftList!!.size > 0) {
            if (adapter != null) {
                adapter!!.gifts = giftList
            }
        } else {
            MyApp.getInstance().api.showGift(senderId, senderName, targetId, giftId, selectedType, remark, this)
            LoadingUtils.showLoading(this, 0, false)
        }
    }

    override fun initView() {}
    override fun loadData() {}

    /**
     * State 1 is treated as success. Any other state only shows the network-failure toast. The
     * result's type decides the branch, and a result of another type is ignored.
     */
    override fun update(observable: Observable?, oo: Any?) {
        LoadingUtils.hideLoading()
        val observer: BaseObserver<*> = observable as BaseObserver<*>
        if (observer.getState() == 1) {
            val o: Any? = observer.result
            if (o is ShowGiftResult) {
                showGiftResult = o as ShowGiftResult
                // Only status 2200 fills the screen. Any other status is shown in a toast after
                // the error text.
                if ("2200" == (o as ShowGiftResult).status) {
                    // An empty gift_type parameter marks the unfiltered request. Only that request
                    // writes the welcome header, which names the sender and receiver and shows
                    // gold_account with two decimals, for example 12.5 becomes 12.50, and it
                    // switches back from the result panel to the content.
                    val giftType = observer.params["gift_type"] as CharSequence?
                    if (TextUtils.isEmpty(giftType)) {
                        findViewById<TextView>(R.id.textViewSend).setText(
                            Html.fromHtml(
                                getResources().getString(R.string.welcome)
                                        + showGiftResult!!.from_name + getResources().getString(R.string.for_you)
                                        + "<font color=\"#ee5e0f\">"
                                        + showGiftResult!!.to_name
                                        + "</font>" + getResources().getString(R.string.gift_info1)
                                        + "<font color=\"#ffbe00\">" + String.format(
                                    "%.2f", AppUtils.parseFloatOrZero(showGiftResult!!.gold_account)
                                ) + "</font>"
                                        + getResources().getString(R.string.gift_info2)
                            )
                        )
                        findViewById<TextView>(R.id.textViewSend).setVisibility(View.VISIBLE)
                        findViewById<RelativeLayout>(R.id.layoutAfterSend).setVisibility(View.GONE)
                        findViewById<RelativeLayout>(R.id.layoutContent).setVisibility(View.VISIBLE)
                    }
                    // Replaces the list even when the response carries none, so the adapter may
                    // receive null.
                    giftList = showGiftResult!!.gift_list

                    if (adapter != null) {
                        adapter!!.gifts = giftList
                    }
                    if (showGiftResult!!.gift_type != null && TextUtils.isEmpty(selectedType)) {
                        val layoutInflater: LayoutInflater = getLayoutInflater()
                        val typeCount: Int = showGiftResult!!.gift_type!!.size
                        if (typeCount > 0) {
                            // Clears any old chips, then inflates one chip per type name. The name
                            // is kept as the tag of the chip's root view so the click handler can
                            // read it back.
                            findViewById<WordWrapView>(R.id.textViewGiftTypes).removeAllViews()
                            for (i in 0 until typeCount) {
                                val inflate = layoutInflater.inflate(R.layout.gift_type_item, null)
                                val textView = inflate.findViewById<TextView>(R.id.textView)
                                textView.setText(showGiftResult!!.gift_type?.get(i))
                                inflate.setTag(showGiftResult!!.gift_type?.get(i))
                                inflate.setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(view: View) {
                                        // The click handler first undoes the old highlight, then
                                        // underlines and bolds the new label across its full
                                        // length and stores the type in the label's tag. It then
                                        // requests the listing again with the chosen type and the
                                        // current giftId.
                                        val typeTag = view.getTag() as String?
                                        selectedType = typeTag
                                        if (selectedTextView != null) {
                                            val label = selectedTextView!!.getTag() as String
                                            selectedTextView!!.setText(label)
                                            selectedTextView!!.getPaint().setFakeBoldText(false)
                                        }
                                        selectedTextView = view.findViewById<TextView>(R.id.textView)
                                        if (!TextUtils.isEmpty(selectedType)) {
                                            val ss = SpannableString(selectedType)
                                            ss.setSpan(
                                                UnderlineSpan(),
                                                0,
                                                selectedType!!.length,
                                                0
                                            )
                                            selectedTextView!!.setText(ss)
                                            selectedTextView!!.getPaint().setFakeBoldText(true)
                                            selectedTextView!!.setTag(selectedType)
                                        }

                                        MyApp.getInstance().api.showGift(
                                            senderId, senderName,
                                            targetId, giftId, selectedType, remark, self
                                        )
                                        LoadingUtils.showLoading(self, 0, false)
                                    }

                                })
                                findViewById<WordWrapView>(R.id.textViewGiftTypes).addView(inflate)
                            }
                        }
                    }
                } else {
                    Toasts.showShortText(this, resources.getString(R.string.get_gift_err) + showGiftResult!!.status)
                }
            } else if (o is DoGiftResult) {
                val result = o
                // Only status 2100 counts as a sent gift. Otherwise the server's msg is shown.
                if ("2100" == result.status) {
                    if (selectedGift != null) {
                        // The image is loaded only when a gift was selected, but the image view is
                        // shown in either case.
                        GlideUtils.loadImage(
                            this,
                            selectedGift!!.pic,
                            findViewById<ImageView>(R.id.imageViewAfterSend)
                        )
                    }
                    findViewById<ImageView>(R.id.imageViewAfterSend).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.textViewSend).setVisibility(View.GONE)
                    findViewById<RelativeLayout>(R.id.layoutAfterSend).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.textViewAfterSendTitle).setText(
                        Html.fromHtml(
                            getResources().getString(R.string.thank_you_for) + "<font color=\"#ee5e0f\">" +
                                    result.toUserName + "</font>" + getResources().getString(R.string.for_gift)
                        )
                    )
                    // Shows account, restspend and todayspend, each with two decimals. For
                    // example, an account of 3 shows as 3.00.
                    findViewById<TextView>(R.id.textViewAfterSendTitle2).setText(
                        Html.fromHtml(
                            getResources().getString(R.string.your_bag_have) +
                                    "<font color=\"#ffbe00\">" + String.format(
                                "%.2f", AppUtils.parseFloatOrZero(result.account)
                            ) + "</font>"
                                    + getResources().getString(R.string.gift_info3)
                                    + "<font color=\"#ffbe00\">" + String.format(
                                "%.2f", AppUtils.parseFloatOrZero(result.restspend)
                            ) + "</font>"
                                    + getResources().getString(R.string.gift_info4)
                                    + "<font color=\"#ffbe00\">" + String.format(
                                "%.2f", AppUtils.parseFloatOrZero(result.todayspend)
                            ) + "</font>"
                                    + getResources().getString(R.string.gift_info5)
                        )
                    )
                    if (result.gift_list != null) {
                        result.gift_list?.size
                        // A returned list goes back to three columns, even if the screen opened in
                        // single-gift mode with one column.
                        setupGrid(3)
                    }
                    giftList = result.gift_list
                    if (adapter != null) {
                        adapter!!.gifts = giftList
                    }
                    Toasts.showShortRes(this, R.string.gift_send_ok)
                } else {
                    Toasts.showShortText(this, result.msg)
                }
            }
        } else {
            Toasts.showShortRes(self, R.string.network_fail_normal)
        }
    }

    companion object {
        fun start(
            context: Context?,
            cid: String?,
            uid: String?,
            rid: String?,
            gid: String?
        ) {
            // Passes an empty remark, so the remark extra is always present.
            startWithExtra(context, cid, uid, rid, gid, "")
        }

        fun startWithExtra(
            context: Context?,
            cid: String?,
            uid: String?,
            rid: String?,
            gid: String?,
            remark: String?
        ) {
            // A null context returns silently. Otherwise the activity starts only when
            // AppUtils.isLoggedInOrRedirect returns true, and nothing is started when it returns
            // false.
            if (context == null) {
                return
            }

            if (AppUtils.isLoggedInOrRedirect()) {
                val intent = Intent(context, GiftAct::class.java)
                intent.putExtra(AppUtils.intentCidKey, cid)
                intent.putExtra(AppUtils.intentUidKey, uid)
                intent.putExtra(AppUtils.intentRidKey, rid)
                intent.putExtra(AppUtils.intentBbsidKey, remark)
                intent.putExtra(AppUtils.intentGiftIdKey, gid)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Ignores positions outside giftList. A valid tap records the gift and its gift_id, which
     * later chip requests also use, then calls sendGift with the loading dialog shown. The result
     * arrives in update as a DoGiftResult.
     */
    private val giftItemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            var giftTemp: Gift? = null
            if (giftList != null && giftList!!.size > position) {
                giftTemp = if (giftList != null) giftList!![position] else null
            }
            if (giftTemp != null) {
                selectedGift = giftTemp
                giftId = giftTemp.gift_id

                LoadingUtils.showLoading(self, 0, false)
                MyApp.getInstance().api
                    .sendGift(senderId, targetId, giftId, senderName, remark, self)
            }
        }
    }
}
