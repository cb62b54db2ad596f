/*
 * Shows a list of image and .mp4 URLs as full-screen swipeable pages and lets the user save the
 * current image. It is opened through start with a single URL or startWithList with a list, and
 * the selected URL picks the first page. loadData reads the extras, sets up the page counter, the
 * save button and the system bar colours, then attaches ImageAdapter. The adapter builds each page
 * once through createPageView and keeps it in viewMap, keyed by position, for reuse. The hasVideo
 * flag and viewMap let stopAllVideos halt any playback before the screen closes, whether by a tap
 * or the back key.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.gyf.immersionbar.ImmersionBar
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivityMain
import com.quatafen.tt.view.ViewPagerFixed
import app.util.AppUtils
import app.util.ClickGuard
import app.util.GlideUtils
import app.util.SessionManager
import app.util.Toasts
import java.util.Observable
import java.util.WeakHashMap

class SeeBigPicActivity: BaseActivityMain() {

    lateinit var imageAdapter: ImageAdapter
    lateinit var viewPager: ViewPagerFixed
    /**
     * Index of the first page to show, taken from currentUrl's position in imageList.
     */
    private var currentIndex = 0
    /**
     * Created on first use by findViewCached; a lookup that returns null is stored but looked up
     * again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    var activity = this
    /**
     * Set by createPageView as soon as any .mp4 page is built, so stopAllVideos can return at once
     * for image-only lists.
     */
    private var hasVideo = false
    /**
     * Entries can vanish when their keys are collected; instantiateItem then rebuilds that page.
     */
    var viewMap: WeakHashMap<Int, View>? = WeakHashMap()
    var imageList = ArrayList<String>()
    private var currentUrl: String? = ""
    val TAG = "SeeBigPicActivity"

    companion object{
        /**
         * Wraps the single URL in a one-item list, so the counter reads 1/1.
         */
        fun start(context: Context?, url: String?) {
            if (context == null || url == null) {
                return
            }
            val list = ArrayList<String>()
            list.add(url)
            val intent = Intent(context, SeeBigPicActivity::class.java)
            intent.putExtra(AppUtils.intentStringKey, url)
            intent.putExtra(AppUtils.intentListKey, list)
            // NEW_TASK lets a non-Activity context start the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun startWithList(context: Context?, url: String?, list: ArrayList<String>?) {
            if (context == null || url == null) {
                return
            }
            val intent = Intent(context, SeeBigPicActivity::class.java)
            intent.putExtra(AppUtils.intentStringKey, url)
            intent.putExtra(AppUtils.intentListKey, list)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Tapping a photo or video on any page closes the viewer.
     */
    private var clickListener =
            View.OnClickListener { v -> closeAndFinish() }

    /**
     * Caches both original and transformed images on disk and shows img_s while loading and on
     * error.
     */
    var requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.mipmap.img_s)
            .placeholder(R.mipmap.img_s)

    /**
     * Stored as the tag of each page layout so the adapter and stopAllVideos can reach a page's
     * views and URL.
     */
    inner class ViewHolder{
        var photoView: PhotoView?=null
        var videoView: VideoView?=null
        var url: String? = null
    }

    override fun initView() {
        setContentView(R.layout.seebigimgviewpager)
    }

    override fun loadData() {
        readIntentExtras()
        if (imageList != null) {
            // For a list [a, b, c] opened on b, currentIndex is 1 and the counter reads 2/3.
            currentIndex = imageList.indexOf(currentUrl)
            (findViewCached(R.id.textViewChatIndexInfo) as TextView).text = "${currentIndex + 1}/${imageList.size}"
        }

        imageAdapter = ImageAdapter()
        viewPager = findViewById(R.id.vp)
        viewPager.adapter = imageAdapter
        viewPager.setOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the counter in step with swipes, e.g. the third of five pages gives 3/5.
            override fun onPageSelected(position: Int) {
                val count = imageAdapter.count
                (findViewCached(R.id.textViewChatIndexInfo) as TextView).text = "${position + 1}/${count}"
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        viewPager.currentItem = currentIndex

        (findViewCached(R.id.textViewSave) as TextView).setOnClickListener {
            // Without write permission, the tap only requests it and saves nothing; the user must
            // tap again after granting.
            if (ContextCompat.checkSelfPermission(activity,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                MainActivity.requestStoragePermission(activity, true)
                return@setOnClickListener
            }

            // The bounds check stops an out-of-range index from reaching imageList.
            if (imageList != null && imageList.size > viewPager.currentItem) {
                val url = imageList[viewPager.currentItem]
                GlideUtils.savePic(activity, url)
            }
        }

        // The bar styling is skipped when ClickGuard.isFastClick reports true.
        if (!(ClickGuard.isFastClick())) {
            ImmersionBar.with(activity)
                    .statusBarColor(R.color.black)
                    .navigationBarColor(R.color.black)
                    .init()
        }

        // The navigation bar divider colour can only be set from API 28 on.
        if (Build.VERSION.SDK_INT >= 28) {
            activity.window.navigationBarDividerColor = activity.resources.getColor(R.color.black)
        }
    }

    fun stopAllVideos() {
        if (!hasVideo) {
            return
        }
        // Only pages still held in viewMap can be stopped.
        if (viewMap != null && viewMap!!.size > 0) {
            // keys are page positions, which need not start at 0
            for (i in viewMap!!.keys.toList()) {
                val v = viewMap?.get(i)
                if (v != null) {
                    val holder = v.tag as SeeBigPicActivity.ViewHolder
                    if (holder.videoView != null && holder.videoView!!.isPlaying) {
                        holder.videoView?.stopPlayback()
                        Log.i(TAG, "stopVideo i:$i")
                    }
                }
            }
            // Clearing makes the adapter rebuild every page if it is asked for pages again.
            viewMap?.clear()
        }
    }

    /**
     * Video pages stack a hidden VideoView under a PhotoView that shows img_l until loading
     * finishes; pos is not used.
     */
    fun createPageView(pos: Int, url: String?): View {
        val holder = ViewHolder()
        val layout = RelativeLayout(activity)
        if (null != url && url.endsWith(".mp4")) {
            hasVideo = true
            val videoView = VideoView(activity)
            // -1 is MATCH_PARENT for both width and height.
            val viewParams = RelativeLayout.LayoutParams(-1, -1)
            viewParams.addRule(RelativeLayout.CENTER_VERTICAL)
            layout.addView(videoView, viewParams)
            videoView.visibility = View.GONE

            val photoView = PhotoView(activity)
            layout.addView(photoView, RelativeLayout.LayoutParams(-1, -1))
            photoView.setOnClickListener(clickListener)
            videoView.setOnClickListener(clickListener)
            holder.url = url
            holder.videoView = videoView
            holder.photoView = photoView
            photoView.setImageResource(R.mipmap.img_l)
        }
        else {
            val photoView = PhotoView(activity)
            layout.addView(photoView, RelativeLayout.LayoutParams(-1, -1))
            photoView.setOnClickListener(clickListener)
            holder.url = url
            holder.photoView = photoView
            photoView.setImageResource(R.mipmap.img_l)
        }
        layout.tag = holder
        return layout
    }

    /**
     * Videos are stopped before finish so playback does not go on while the activity closes.
     */
    fun closeAndFinish() {
        setResult(Activity.RESULT_OK)
        stopAllVideos()
        finish()
    }

    /**
     * Must run before the adapter is set, since getCount and instantiateItem read imageList.
     */
    fun readIntentExtras() {
        val intent = intent
        currentUrl = intent.getStringExtra(AppUtils.intentStringKey)
        imageList = intent.getSerializableExtra(AppUtils.intentListKey) as ArrayList<String>
    }

    /**
     * Leaves with the same result and video cleanup as a tap on a page.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        stopAllVideos()
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        // The hide flag is stored whatever the outcome; a denial also gets a toast and the
        // permission dialog.
        if (requestCode == AppUtils.writePermissionRequestCode) {
            SessionManager.getInstance().setHideWritePermission(true)
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toasts.show(activity, R.string.permission_write_denied)
                MainActivity.showPermissionDialog(activity)
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Caches findViewById results by ID, so repeated lookups in the listeners skip the view tree
     * search.
     */
    fun findViewCached(viewID: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![viewID]
        if (v == null) {
            v = findViewById(viewID)
            viewCache?.put(viewID, v)
        }
        return v
    }

    inner class ImageAdapter : PagerAdapter() {

        /**
         * Stops a playing video and detaches the page but keeps it in viewMap, so swiping back
         * reuses it.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val viewPager = container as ViewPager
            val v = viewMap!![position]
            if (v != null) {
                val holder = v.tag as ViewHolder
                if (holder.videoView != null && holder.videoView!!.isPlaying) {
                    holder.videoView!!.stopPlayback()
                }
                Log.i(TAG, "destroyItem pos:$position url:${holder.url}")
            }
            viewPager.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return if (imageList == null) 0 else imageList.size
        }

        /**
         * Reuses a cached page or builds a new one, then loads its media each time it is attached.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var v = viewMap!![position]
            if (v == null) {
                v = createPageView(position, imageList[position])
                viewMap!![position] = v
            }
            val holder = v.tag as SeeBigPicActivity.ViewHolder
            Log.i(TAG, "instantiateItem pos:$position url:${holder.url}")

            if (holder.url != null && holder.url!!.endsWith(".mp4")) {
                var path = com.dortarel.widget.glide471library.GlideUtils.localPaths[holder.url]
                // Any other type value goes through GlideUtils.loadMedia with both views.
                if (com.dortarel.widget.glide471library.GlideUtils.types[holder.url] != 2) {
                    GlideUtils.loadMedia(activity, requestOptions, holder.url,
                            holder.photoView, holder.videoView)
                }
                else {
                    // type 2: play the video from its local path
                    if (holder.videoView != null) {
                        holder.videoView!!.setVideoPath(path)
                    }
                    if (holder.videoView != null) {
                        // Playback starts once the player is ready and loops until stopped.
                        holder.videoView!!.setOnPreparedListener { mp ->
                            mp.start()
                            mp.isLooping = true
                        }
                    }
                    if (holder.photoView != null) {
                        holder.photoView!!.visibility = View.GONE
                    }
                    if (holder.videoView != null) {
                        holder.videoView!!.visibility = View.VISIBLE
                    }
                }
            } else {
                GlideUtils.loadMedia(activity, requestOptions, holder.url,
                        holder.photoView, holder.videoView)

                if (holder.videoView != null) {
                    holder.videoView?.stopPlayback()
                }
            }

            // Adds the page at MATCH_PARENT width and height.
            container.addView(v, -1, -1)
            return v
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object` as View
        }

        /**
         * POSITION_NONE makes the pager recreate every page on notifyDataSetChanged instead of
         * keeping stale ones.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * The base class needs this Observable callback; the viewer ignores every update.
     */
    override fun update(observable: Observable?, data: Any?) {
    }
}
