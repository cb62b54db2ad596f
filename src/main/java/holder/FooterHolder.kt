/*
 * Looks up its fixed views once, when the row is created, and keeps them as properties; each is
 * nullable, so an id missing from the inflated layout leaves null rather than failing.
 */
package holder

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView
import com.quatafen.tt.R

/**
 * The article footer row (activity_news_detail_content_footer): vote, board and brief buttons,
 * likes, gifts, lucky draw, ad, and the containers that take the reply and recommend layouts.
 * The reply views are set by NewsDetailActivity.initReplyView once their layout is added.
 */
class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
    val voteLayout: View? = view.findViewById(R.id.voteLayout)
    val voteTitle: TextView? = view.findViewById(R.id.voteTitle)
    val voteButton: Button? = view.findViewById(R.id.voteButton)
    val voteOptionsLayout: LinearLayout? = view.findViewById(R.id.voteOptionsLayout)
    val warningView: TextView? = view.findViewById(R.id.warningView)
    val bbsButton: Button? = view.findViewById(R.id.bbsButton)
    val briefButton: Button? = view.findViewById(R.id.briefButton)
    val likeView: View? = view.findViewById(R.id.likeView)
    val likeCountView: TextView? = view.findViewById(R.id.likeCountView)
    val adContainer: View? = view.findViewById(R.id.adContainer)
    /**
     * findViewById casts to the declared NativeAdView type, so a view of another class under this
     * id would fail when the holder is created.
     */
    val adView: NativeAdView? = view.findViewById(R.id.adView)
    val adImageView: View? = view.findViewById(R.id.adImageView)
    val giftView: View? = view.findViewById(R.id.giftView)
    val layoutGift: View? = view.findViewById(R.id.layoutGift)
    val giftRecycler: RecyclerView? = view.findViewById(R.id.giftRecycler)
    val imageViewLucky: ImageView? = view.findViewById(R.id.imageViewLucky)
    val textViewLucky: TextView? = view.findViewById(R.id.textViewLucky)
    /**
     * These three stay null until assigned from outside, so callers must check them before use.
     */
    var layoutReplys: View? = null
    var layoutAllReply: View? = null
    var replyRecyclerView: RecyclerView? = null

    /**
     * The containers and message view are searched in itemView on every call instead of cached, so
     * each call sees the view tree as it is at that moment.
     */
    fun replyContainer(): ViewGroup? = itemView.findViewById(R.id.replyContainer)

    fun recommendContainer(): ViewGroup? = itemView.findViewById(R.id.recommendContainer)

    fun getMsgView(): TextView? = itemView.findViewById(R.id.msgView)
}
