/*
 * Runs a post editor screen that collects text, up to nine images through the picker path and a
 * target board, then hands the result to the app's post sender. Each picked local path goes into
 * imageList, which the grid adapter shares and which ends in an "add" placeholder while there is
 * room. Each image is compressed on its own thread and then uploaded, and uploadObserver maps the
 * compressed path back to the picked path to record the remote URL. Per-image state lives in maps
 * on a SendPost that is also registered in MyApp's sendPostMap by sendId, so upload callbacks can
 * find it. The draft is saved to SessionManager on text changes, board picks and successful
 * uploads, and restoreDraft, called last in onCreate, brings it back.
 */
package com.quatafen.tt.act

import app.adapter.PostImageAdapter
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import callback.IntCallback
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.BBSDetail
import com.quatafen.tt.modules.BBSItem
import com.quatafen.tt.modules.SendPost
import com.quatafen.tt.modules.UploadResult
import com.quatafen.tt.service.MService
import com.quatafen.tt.utils.PostSendUtils
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import app.listener.ItemClickListener
import app.observe.BaseObserver
import com.zhihu.matisse.Matisse
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.BitmapCache
import app.util.PhotoPicker
import app.util.Toasts
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable
import java.util.Observer

class PostAct : BaseActivity(), ItemClickListener, PulltoRefreshView.OnRefreshListener, IntCallback {

    /**
     * Pull-to-refresh only reloads the board details; it does not touch the draft or the image
     * list.
     */
    override fun onRefresh(view: PulltoRefreshView?) {
        refreshPosts()
    }

    /**
     * Set from the intent, the board chooser result or a restored draft; sending is refused while
     * it is null or empty.
     */
    private var bbsId: String? = ""
    /**
     * Set to addTag in onCreate; addSelectedPic dereferences it with !!, so picks must not arrive
     * before onCreate has run.
     */
    private var addPlaceholder: String? = null
    private var bbsTitle: String? = ""
    private var mContext: Activity = this
    /**
     * Shared by reference with the adapter through setImagePaths and resetImagePaths; restoreDraft
     * and showDraft replace it with the draft's mUriList, so after a restore both names point at
     * one list.
     */
    private var imageList: ArrayList<String?>? = ArrayList()
    /**
     * Page argument for getBbsDetail; nothing in this class reassigns it, so it stays "0".
     */
    private var page = "0"
    /**
     * True when the intent carries intentFromSendFailDialogKey; restoreDraft then shows the draft
     * without asking.
     */
    private var resumeDraft = false
    private var bbsDetail: BBSDetail? = null
    /**
     * Request code for the board chooser, matched in onActivityResult.
     */
    private val bbsRequestCode = 10
    private val TAG = "PostAct"
    private val compressQuality = 70
    /**
     * Passed through getCompressSize as the last argument of BitmapCache.compressAndCache.
     */
    private val defaultMaxBytes = 512000
    private var compressMaxBytes = defaultMaxBytes
    private var imageAdapter: PostImageAdapter? = null
    /**
     * Replaced by the saved draft, or by a fresh SendPost with a sendId, in restoreDraft.
     */
    private var sendPost: SendPost? = SendPost()
    private var textSize = 0f
    override fun initView() {
        setContentView(R.layout.act_post)
    }

    override fun loadData() {
        initAdapter()
        applyTextSize()
    }
    /**
     * 选择后加到列表中。显示更多文件使用的占位图
     */
    fun addSelectedPic(uri: String?) {
        // Trace: an empty list plus pick "a" gives ["a", "add"]; with eight images and the
        // placeholder (size 9), a pick removes the placeholder, adds the image and, at size 9,
        // adds no placeholder; the next pick hits the early return.
        Log.i(TAG, "addSelectPic uri:$uri")
        if (uri != null) {
            if (imageAdapter == null) {
                initAdapter()
            }
            // An adapter that has no paths yet is given imageList so both work on the same list.
            if (imageAdapter?.getImagePaths() == null) {
                imageAdapter?.resetImagePaths(imageList)
            }
            if (imageList!!.size == 0) {
                imageList!!.add(uri)
                imageList!!.add(addPlaceholder!!)
            } else if (imageList!!.size > 0) {
                // This drops the last entry when it is the placeholder, so the new image takes its
                // slot before the placeholder is re-added. Without it nine images are listed, and
                // the pick is not added.
                if (imageList!![imageList!!.size - 1] == addPlaceholder) {
                    imageList!!.removeAt(imageList!!.size - 1)
                } else {
                    return
                }
                imageList!!.add(uri)
                if (imageList!!.size < 9) {
                    imageList!!.add(addPlaceholder!!)
                }
            }

            //压缩图片
            if (sendPost != null) {
                // Compression starts only when the path is neither being compressed nor done, so
                // picking a path already in progress adds it to the list but starts no second
                // thread.
                val `val` = sendPost!!.mImgCompressMap?.get(uri)
                if (`val` == null || `val` != SendPost.IMG_WORKING) {
                    if (sendPost!!.mImgCompressMap?.get(uri) == null || sendPost!!.mImgCompressMap?.get(uri) != SendPost.IMG_WORKOK) {
                        imageAdapter?.getProgressMap()?.put(uri, 0)
                        compressImage(uri, sendPost)
                    } else {
                        // 压缩完成之后，真正上传文字或图片
                        val `val` = sendPost!!.mImgSendMap?.get(uri)
                        // A path already compressed whose upload failed is uploaded again from its
                        // stored compressed path, under the current sendId.
                        if (`val` != null && `val` == SendPost.IMG_WORKFAIL) {
                            // 重传
                            val sendId = sendPost!!.sendId
                            doUpload(uri, sendId, sendPost?.mImgListMap?.get(uri))
                        }
                    }
                }
            }
            // The placeholder gets a progress entry of 100 in the adapter's map; resetImagePaths
            // then hands the updated list to the adapter.
            imageAdapter?.getProgressMap()?.put(addPlaceholder!!, 100)
            imageAdapter?.resetImagePaths(imageList)
        }
    }

    /**
     * 移除没有上传地址的图片，并清空发送和压缩状态
     */
    fun cleanUploadState() {
        // Leaves everything untouched when no image has an upload URL or the saved URI list is
        // empty.
        if (sendPost?.mImgUploadUrlMap == null || imageList == null || sendPost!!.mImgUploadUrlMap!!.size <= 0 || sendPost!!.mUriList!!.size <= 0) {
            return
        }
        // The loop walks backwards so removeAt does not shift entries not yet visited. Every
        // image other than the placeholder without an upload URL is removed.
        for (i in imageList!!.indices.reversed()) {
            val item = imageList!![i]
            if (item != addPlaceholder && TextUtils.isEmpty(sendPost?.mImgUploadUrlMap?.get(item))) {
                imageList!!.removeAt(i)
            }
        }
        // Clearing both maps means a later pick of the same path starts compression and upload
        // from scratch.
        sendPost?.mImgSendMap?.clear()
        sendPost?.mImgCompressMap?.clear()
    }

    /**
     * 压缩图片并上传
     */
    fun compressImage(uri: String?, post: SendPost?) {
        Log.i(TAG, "compressImage uri:$uri")
        if (uri != null && post != null) {
            // Marked as working before the thread starts, so an addSelectedPic call that arrives
            // during compression sees the state and skips it.
            post.mImgCompressMap?.put(uri, SendPost.IMG_WORKING)
            val task = ImageCompressTask(post.sendId, uri, post)
            val t = Thread(task)
            t.start()
        }
    }

    /**
     * Runs on a plain background thread per image; sendId is captured when the task is made, so
     * the upload is filed under the post that was current at pick time.
     */
    inner class ImageCompressTask(private var sendId: Long, private var uri: String?, private var post: SendPost?) : Runnable {
        override fun run() {
            var path: String? = uri.toString()
            if (uri != null) {
                path = BitmapCache.compressAndCache(path,
                        AppUtils.maxImageWidth, AppUtils.maxImageHeight,
                        getMaxWidth(), getCompressSize())
                // The compressed path is stored under the picked path; uploadObserver reverses
                // this map to learn which picked image an upload belongs to.
                post!!.mImgListMap[uri!!] = path
                post!!.mImgCompressMap[uri!!] = SendPost.IMG_WORKOK

                // 刷新图片列表
                if (activity != null && !activity.isFinishing) {
                    // The adapter is touched only through runOnUiThread, since views may only
                    // change on the main thread.
                    activity.runOnUiThread {
                        val adpadapter = getAdapter()
                        adpadapter?.notifyDataSetChanged()
                    }
                }
                // The upload starts from this worker thread right after compression, without
                // waiting for the UI refresh.
                doUpload(uri, sendId, path)
            } else {
                post!!.mImgListMap[uri!!] = ""
            }
            post!!.mImgCompressMap[uri!!] = SendPost.IMG_WORKOK
        }
    }

    /**
     * 有文字或已上传的图片时，弹出保存草稿的对话框
     *
     * @return 是否用户做过操作，该弹菜单了
     */
    fun confirmExit(callback: LoadingUtils.ExitCallback?): Boolean {
        // Returns true only when a dialog was shown, which tells backClick and onKeyDown to hold
        // the default back handling.
        var canExit = false
        val editText = findCachedView(R.id.editText) as EditText
        val editable = editText.editableText
        val content = editable.toString()
        if (content.isNotEmpty()) {
            canExit = true
        }
        // Non-empty text or at least one uploaded image counts as work worth asking about; images
        // still compressing or uploading do not.
        if (sendPost?.mImgUploadUrlMap != null && sendPost!!.mImgUploadUrlMap!!.size > 0) {
            canExit = true
        }
        if (canExit) {
            AlertDialog.Builder(this)
                    .setMessage(R.string.exit_post_msg)
                    .setPositiveButton(R.string.post_save,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    if (callback != null) {
                                        // Keeping leaves the draft saved in SessionManager.
                                        callback.onKeep(null)
                                    } else {
                                        finish()
                                    }
                                }
                            })
                    .setNegativeButton(R.string.post_cancel,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    // Discarding wipes the stored draft before the callback or
                                    // finish runs.
                                    SessionManager.getInstance().clearLastPostSendData()
                                    if (callback != null) {
                                        callback.onDiscard(null)
                                    } else {
                                        finish()
                                    }
                                }
                            }).create().show()
        } else {
            // With nothing to keep, the callback proceeds at once, so the advanced-editor button
            // still opens without a dialog.
            callback?.onKeep(null)
        }
        return canExit
    }

    /**
     * Lazily created by findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Maps the saved font setting to the editor size: 13 gives 16, 15 gives 19, 19 gives 22, and
     * any other value, such as 17, gives 19.
     */
    fun applyTextSize() {
        val settings = SessionManager.getInstance()
        val size = settings.fontSize
        when (size) {
            13 -> textSize = 16f
            15 -> textSize = 19f
            19 -> textSize = 22f
            else -> textSize = 19f
        }
        (findCachedView(R.id.editText) as EditText).setTextSize(textSize)
    }

    companion object Launcher {
        // 图片列表末尾“添加”占位项的标记
        val addTag = "add"

        /**
         * Permission request code 1 is answered in onRequestPermissionsResult, which opens the
         * gallery when granted.
         */
        fun requestPickPhoto(mContext: Activity) {//申请读写权限
            if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mContext,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1)
            } else {
                pickPhotoWithCode(mContext, 1)
            }
        }

        fun pickPhotoDefault(mContext: Activity) {
            pickPhotoWithCode(mContext, 9)
        }

        /**
         * Without storage permission this only asks for it with code 1; the picker opens with the
         * given code once permission is already held.
         */
        fun pickPhotoWithCode(mContext: Activity, code: Int) {
            if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mContext,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1)
            } else {
                PhotoPicker.openMatisse(mContext, code)
            }
        }

        /**
         * Sends the post-finish action that registerStatusReceiver answers by hiding the loading
         * view and finishing.
         */
        private fun broadcastAction(context: Context?) {
            if (context == null) {
                return
            }
            val broadcast = Intent(PostSendUtils.getPostFinishAction())
            context.sendBroadcast(broadcast)
        }

        fun openNewPost() {
            // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed;
            // the extra makes restoreDraft show the saved draft without asking.
            val intent = Intent(MyApp.getInstance(),
                    PostAct::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(AppUtils.intentFromSendFailDialogKey, true)
            MyApp.getInstance().startActivity(intent)
        }

        fun openEditPost(boardId: String?, boardName: String?, activity: Activity?) {
            // Does nothing unless both the board id and the calling activity are present; the
            // result comes back under AppUtils.requestCode3.
            if (boardId != null && activity != null) {
                val i = Intent(activity,
                        PostAct::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.putExtra(AppUtils.intentStringKey, boardName)
                i.putExtra(AppUtils.intentIdKey, boardId)
                activity.startActivityForResult(i, AppUtils.requestCode3)
            }
        }
    }

    /**
     * The reply arrives in update, which keeps the board details only on state 1.
     */
    fun refreshPosts() {
        val service = MyApp.getInstance().api
        service.getBbsDetail(bbsId, page, this)
    }

    fun getAdapter(): PostImageAdapter? {
        return imageAdapter
    }

    fun initAdapter() {
        // GridLayoutManager extends LinearLayoutManager, so the cast holds; the grid has three
        // columns.
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(activity, 3)
        val llm = layoutManager as LinearLayoutManager
        llm.orientation = OrientationHelper.VERTICAL
        (findCachedView(R.id.rv) as RecyclerView).layoutManager = layoutManager
        // The adapter receives this activity as listener and gets the shared sendPost and
        // imageList, so state written here shows up in its rows.
        imageAdapter = PostImageAdapter(activity, this)
        imageAdapter!!.setListener(this)
        imageAdapter?.setSendPost(sendPost)
        (findCachedView(R.id.rv) as RecyclerView).adapter = imageAdapter
        imageAdapter!!.setImagePaths(imageList)
    }

    fun getBbsTitle(): String? {
        return bbsTitle
    }

    override fun backClick(view: View?) {
        if (!confirmExit(null)) {
            super.backClick(view)
        }
    }

    /**
     * Removes the tapped entry; state maps keyed by the path are cleared only when the path occurs
     * once, so for ["a", "a", "add"] removing position 0 keeps the state the remaining "a" still
     * uses.
     */
    override fun onSelected(pos: Int) {
        if (imageList != null && imageList!!.size > pos) {
            // 如果有重复，不删除
            val path = imageList!![pos]
            var count = 0
            if (sendPost != null) {
                for (temp in imageList!!) {
                    if (path == temp) {
                        count++
                    }
                }
            }
            if (count == 1) {
                sendPost?.mImgCompressMap?.remove(path)
                sendPost?.mImgUploadUrlMap?.remove(path)
                sendPost?.mImgSendMap?.remove(path)
                sendPost?.mImgListMap?.remove(path)
            }
            imageList!!.removeAt(pos)
            imageAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 恢复草稿
     */
    fun restoreDraft() {
        val settings = SessionManager.getInstance()
        // A sendId of 0 means nothing usable was saved, and the branch is skipped.
        sendPost = settings.lastPostSendData
        imageAdapter?.setSendPost(sendPost)
        if (sendPost != null && sendPost!!.sendId != 0L) {
            imageList = sendPost?.mUriList
            if (imageList != null && imageList!!.size > 0) {
                for (i in 0 until imageList!!.size) {
                    val item = imageList!![i]
                    // Restored images are marked 100 in the adapter's progress map.
                    imageAdapter?.getProgressMap()?.put(item!!, 100)
                }
            }
            if (resumeDraft) {
                showDraft()
            } else {
                AlertDialog.Builder(this)
                        .setMessage(R.string.last_post_msg)
                        .setPositiveButton(R.string.post_continue,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        showDraft()
                                    }
                                })
                        .setNegativeButton(R.string.post_not_continue,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        // Declining clears the stored draft, empties the list in
                                        // place (the adapter holds the same object) and resets the
                                        // SendPost through init.
                                        SessionManager.getInstance().clearLastPostSendData()
                                        if (getUriList() != null) {
                                            getUriList()!!.clear()
                                        }
                                        if (getSendPost() != null) {
                                            getSendPost()!!.init()
                                        }
                                    }
                                }).create().show()
            }
        }
        // Only when nothing was stored is a new SendPost made, its sendId taken from the current
        // time in milliseconds and given the current board.
        if (sendPost == null) {
            sendPost = SendPost()
            sendPost!!.sendId = System.currentTimeMillis()
            sendPost!!.bbsid = bbsId
            sendPost!!.bbstitle = bbsTitle
            imageAdapter?.setSendPost(sendPost)
        }

        // Registering by sendId lets uploadObserver, which only sees the upload result, find this
        // post again.
        MyApp.getInstance().sendPostMap.put(sendPost?.sendId, sendPost)
    }

    /**
     * 保存上传后获取的图片远程url
     *
     * @param localPath 本地地址
     * @param url       远程地址
     */
    fun putUploadUrl(localPath: String?, url: String?) {
        if (localPath != null && url != null) {
            // Keyed by the picked local path, not the compressed one; buildPicField and
            // confirmExit read this map.
            sendPost!!.mImgUploadUrlMap!![localPath] = url
        }
    }

    /**
     * 保存草稿
     */
    fun saveDraft() {
        // Copies board, text and image list into the SendPost and persists it; called after each
        // text change, board pick and successful upload.
        if (sendPost != null) {
            sendPost!!.bbsid = bbsId
        }
        if (sendPost != null) {
            sendPost!!.bbstitle = bbsTitle
        }
        if (sendPost != null) {
            val editText = findCachedView(R.id.editText) as EditText?
            sendPost!!.content = editText?.text.toString()
        }
        if (sendPost != null) {
            sendPost!!.mUriList = imageList
        }
        SessionManager.getInstance().putLastPostSendData(sendPost)
    }

    /**
     * 进行上传
     *
     * @param uri 本地图片地址
     * @param destPath 压缩后地址
     */
    fun doUpload(uri: String?, sendId: Long, destPath: String?) {
        if (sendPost?.mImgSendMap != null) {
            // Marks the image as uploading and resets its shown progress to 0 before the request
            // is sent.
            sendPost!!.mImgSendMap!![uri!!] = SendPost.IMG_WORKING
        }
        if (imageAdapter != null) {
            imageAdapter!!.getProgressMap()[uri!!] = 0
        }
        Log.i(TAG, "doupload uri" + uri + " destPath" + destPath)
        val service = MyApp.getInstance().api
        // The sendId is sent as a string; uploadObserver later parses the observer's cacheName as
        // a long to look up the post in sendPostMap.
        service.uploadImage("" + sendId, destPath, uploadObserver)
    }

    /**
     * Handles every callback for image uploads: it finds the picked path whose compressed file
     * matches the uploaded file, then acts on the observer state.
     */
    private var uploadObserver: Observer = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            if (o != null) {
                val observer = o as BaseObserver<*>
                val path = observer.files["imagefile"] as String?
                val sendId = AppUtils.parseLongOrZero(observer.cacheName)
                val post = MyApp.getInstance().sendPostMap[sendId]
                Log.i(TAG, "Observable:$o update path$path")
                if (post == null) {
                    Log.i("", "ERR sendPost == null")
                }
                var uri: String? = null
                // Reverse lookup over mImgListMap; when no entry matches, uri stays null and
                // setUploadProgress returns without changing anything.
                for (key in post!!.mImgListMap!!.keys) {
                    if (path == post.mImgListMap!![key]) {
                        uri = key
                        break
                    }
                }
                // State 1 is success; it counts only with a non-empty returned URL and a non-empty
                // file path, otherwise the image is marked failed.
                if (observer.getState() == 1) {
                    Log.i(TAG, "update STATE_OK")
                    val stateBean = observer.result as UploadResult?
                    if (stateBean == null || stateBean.url == null || "" == stateBean.url) {
                        setUploadProgress(uri, SendPost.IMG_WORKFAIL)
                        return
                    }
                    if (path == null || path.isEmpty()) {
                        setUploadProgress(uri, SendPost.IMG_WORKFAIL)
                        return
                    }
                    if (observer.result == null || (observer.result as UploadResult?)!!.url == null || "" == (observer.result as UploadResult?)!!.url) {
                        setUploadProgress(uri, SendPost.IMG_WORKFAIL)
                        return
                    }
                    putUploadUrl(uri, (observer.result as UploadResult?)!!.url)
                    // imgCount is lowered per finished upload and floored at 0, so extra callbacks
                    // cannot push it negative.
                    post.imgCount--
                    if (post.imgCount < 0) {
                        post.imgCount = 0
                    }
                    Log.i(TAG, "setUploadProgress sendUri OK:$uri path:$path")
                    setUploadProgress(uri, SendPost.IMG_WORKOK)
                    saveDraft()
                } else if (observer.getState() == 4) {
                    if (getUriList() != null) {
                        for (sendUri in getUriList()!!) {
                            if (uri == sendUri) {
                                var progress = observer.getProgress()
                                if (progress == 100) {
                                    progress = 99
                                }
                                setUploadProgress(uri, progress)
                                return
                            }
                        }
                    }
                } else {
                    // Any other state marks the image failed, which lets a tap on it retry through
                    // onItemClick, and shows a network error.
                    setUploadProgress(uri, SendPost.IMG_WORKFAIL)
                    Toasts.show(PostSendUtils.getAppContext(), R.string.network_fail_normal)
                }
            }
        }
    }

    /**
     * 从上次编辑的草稿直接打开
     */
    fun showDraft() {
        if (sendPost != null && sendPost!!.sendId != 0L) {
            bbsId = sendPost?.bbsid
            bbsTitle = sendPost?.bbstitle
            // The adapter is pointed at the draft's list, then cleanUploadState drops images that
            // never got a remote URL.
            imageList = sendPost?.mUriList
            imageAdapter!!.setImagePaths(imageList)
            imageAdapter?.notifyDataSetChanged()
            cleanUploadState()
            if (bbsTitle != null && "" != bbsTitle) {
                (findCachedView(R.id.textViewBBS) as TextView).text = bbsTitle
            } else {
                (findCachedView(R.id.textViewBBS) as TextView).setText(R.string.choose_bbs)
            }
            val editText = findCachedView(R.id.editText) as EditText
            editText.setText(sendPost?.content)
        }
    }

    fun getBbsId(): String? {
        return bbsId
    }

    fun getUriList(): ArrayList<String?>? {
        return imageList
    }

    private var uploadThread: Thread? = null

    fun getDelayThread(): Thread? {
        return uploadThread
    }

    private var networkReceiver: BroadcastReceiver? = null

    /**
     * Casts mContext, which is always this activity, as set in its initializer.
     */
    val activity: PostAct
        get() = mContext as PostAct

    fun getCompressSize(): Int {
        return compressMaxBytes
    }

    fun getMaxWidth(): Int {
        return compressQuality
    }

    fun getBbsRequestCode(): Int {
        return bbsRequestCode
    }

    fun getSendPost(): SendPost? {
        return sendPost
    }

    /**
     * Joins the remote URLs in list order with "|", skipping entries with none, such as the
     * placeholder: ["a", "b", "add"] with URLs u1 and u2 gives "u1|u2"; imgCount is reset to 0
     * first.
     */
    fun buildPicField() {
        sendPost?.imgCount = 0
        if (sendPost != null && imageList != null) {
            sendPost!!.pic = null
            val allIndex = imageList!!.size
            var i = 0
            while (i < allIndex) {
                val v = sendPost?.mImgUploadUrlMap?.get(imageList!![i])
                if (!TextUtils.isEmpty(v)) {
                    if (sendPost!!.pic != null && !TextUtils.isEmpty(sendPost!!.pic)) {
                        sendPost!!.pic = sendPost!!.pic + "|" + sendPost?.mImgUploadUrlMap?.get(imageList!![i])
                    } else {
                        sendPost!!.pic = sendPost?.mImgUploadUrlMap?.get(imageList!![i])
                    }
                }
                i++
            }
        }
    }

    /**
     * The same map holds both percentages and the status constants; each value is written to the
     * SendPost and to the adapter, then the grid is redrawn.
     */
    fun setUploadProgress(uri: String?, progress: Int) {
        Log.i("PostAct", "setUploadProgress uri:$uri progress:$progress")
        if (uri == null) {
            return
        }
        if (sendPost?.mImgSendMap != null) {
            sendPost!!.mImgSendMap!![uri] = progress
        }
        if (imageAdapter != null) {
            imageAdapter!!.getProgressMap()[uri] = progress
        }
        imageAdapter?.notifyDataSetChanged()
    }

    fun registerStatusReceiver() {
        // Success and finish actions close the screen; failure interrupts the pending delay thread
        // so its finish broadcast never fires, and only hides the loading view.
        networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.action != null) {
                    val action = intent.action
                    if (action == MService.getPostOkAction()) {
                        LoadingUtils.hideLoading()
                        finish()
                    } else if (action == MService.getPostFailAction()) {
                        if (getDelayThread() != null && getDelayThread()!!.isAlive) {
                            if (getDelayThread() != null) {
                                getDelayThread()!!.interrupt()
                            }
                        }
                        LoadingUtils.hideLoading()
                    } else if (action == PostSendUtils.getPostFinishAction()) {
                        LoadingUtils.hideLoading()
                        finish()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(MService.getPostOkAction())
        filter.addAction(MService.getPostFailAction())
        filter.addAction(PostSendUtils.getPostFinishAction())
        // Registered once in onCreate and unregistered in onDestroy.
        registerReceiver(networkReceiver, filter)
    }

    fun unregisterStatusReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver)
        }
    }

    fun setDelayThread(delayThread: Thread?) {
        uploadThread = delayThread
    }


    /**
     * Reply to refreshPosts; only state 1 replaces bbsDetail, so a failed fetch keeps the previous
     * details.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (o != null) {
            val bo = o as BaseObserver<*>
            if (bo.getState() == 1) {
                bbsDetail = bo.result as BBSDetail?
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Request code 1 returns the picked file paths; each goes through addSelectedPic,
                // so picks beyond the ninth image are ignored.
                1 -> {
                    val mSelected = Matisse.obtainPathResult(data)
                    if (mSelected != null && mSelected.size > 0) {
                        val l = mSelected.size
                        for (j in 0 until l) {
                            val fileName = mSelected[j]
                            addSelectedPic(fileName)
                        }
                        if (l > 0) {
                            if (imageAdapter == null) {
                                initAdapter()
                            }
                            imageAdapter?.notifyDataSetChanged()
                        }
                    }
                }
                // A chosen board replaces the current one and is saved into the draft at once.
                bbsRequestCode -> if (resultCode == Activity.RESULT_OK && data != null) {
                    val bbsItem = data.getSerializableExtra(AppUtils.intentObjKey) as BBSItem
                    bbsId = bbsItem.bbsid
                    bbsTitle = bbsItem.bbsname
                    (findCachedView(R.id.textViewBBS) as TextView).text = bbsTitle
                    saveDraft()
                }
                AppUtils.speechRequestCode -> {
                    val eText = findCachedView(R.id.editText) as EditText
                    AppUtils.handleSpeechResult(resultCode, data, eText)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * initView only sets the layout; every findCachedView lookup here needs that layout to be in
     * place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        (findCachedView(R.id.textViewName) as TextView).text = SessionManager.getInstance().username
        // Read before restoreDraft runs at the end, since it decides whether the draft dialog is
        // shown.
        resumeDraft = intent.getBooleanExtra(AppUtils.intentFromSendFailDialogKey, false)
        addPlaceholder = addTag
        bbsId = intent.getStringExtra(AppUtils.intentIdKey)
        bbsTitle = intent.getStringExtra(AppUtils.intentStringKey)
        if (bbsTitle != null && "" != bbsTitle) {
            (findCachedView(R.id.textViewBBS) as TextView).text = bbsTitle
        } else {
            (findCachedView(R.id.textViewBBS) as TextView).setText(R.string.choose_bbs)
        }
        (findCachedView(R.id.textViewBBS) as TextView).setOnClickListener {
            val i = Intent(activity,
                    BBSChoosePostAct::class.java)
            startActivityForResult(i, bbsRequestCode)
        }
        (findCachedView(R.id.rv) as RecyclerView).setHasFixedSize(true)
        findViewById<View>(R.id.imageViewPhoto).setOnClickListener { pickPhotoDefault(activity) }
        (findCachedView(R.id.textViewEdit) as Button).setOnClickListener {
            // A post needs text or at least one real image, and then a board.
            val editText = findCachedView(R.id.editText) as EditText
            val editable = editText.editableText
            val content = editable.toString()
            var canPost = false
            if (content.isNotEmpty()) {
                canPost = true
            }
            // The list holds the placeholder once an image has been picked, so only entries other
            // than the placeholder count.
            if (getUriList() != null && getUriList()!!.any { it != addPlaceholder }) {
                canPost = true
            }
            if (canPost) {
                if (bbsId == null || "" == bbsId) {
                    Toasts.show(activity, R.string.choose_bbs_toast)
                } else {
                    // The URL list is built just before sending, so images still uploading at this
                    // point are left out of pic.
                    buildPicField()
                    val service = MyApp.getInstance().postSender
                    service.sendPost(sendPost)
                    LoadingUtils.showLoading(activity, 0, false)
                    if (getDelayThread() != null && getDelayThread()!!.isAlive) {
                        if (getDelayThread() != null) {
                            getDelayThread()!!.interrupt()
                        }
                    }
                    // Any earlier delay thread is interrupted so that only one is pending; the new
                    // one broadcasts the finish action after 3000 ms unless interrupted by a
                    // failure broadcast.
                    setDelayThread(Thread(Runnable {
                        try {
                            Thread.sleep(3000)
                            if (activity != null && !activity.isFinishing) {
                                broadcastAction(activity)
                            }
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }))
                    getDelayThread()?.start()
                }
            } else {
                Toasts.show(activity, R.string.empty_post)
            }
        }
        (findCachedView(R.id.editText) as EditText?)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Every edit persists the whole draft.
                saveDraft()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        (findCachedView(R.id.btnHigh) as Button).setOnClickListener {
            // Both choices open the advanced editor with the current board and close this screen;
            // they differ only in whether confirmExit cleared the stored draft.
            val callback = object : LoadingUtils.ExitCallback {
                override fun onDiscard(data: Any?) {
                    PostHighAct.launcher.start(bbsId, bbsTitle, activity)
                    finish()
                }

                override fun onKeep(data: Any?) {
                    PostHighAct.launcher.start(bbsId, bbsTitle, activity)
                    finish()
                }
            }
            confirmExit(callback)
        }
        (findCachedView(R.id.textViewCreateBBS) as TextView).setOnClickListener { CreateBBSAct.start(activity) }
        (findCachedView(R.id.imageViewSpeech) as ImageView).setOnClickListener {
            AppUtils.startSpeechRecognition(activity)
        }
        // The receiver and board fetch start before the draft is restored, and restoreDraft runs
        // last so its dialog appears over the filled-in screen.
        registerStatusReceiver()
        refreshPosts()
        val editText = findCachedView(R.id.editText) as EditText
        editText.requestFocus()
        AppUtils.toggleKeyboard(mContext)
        restoreDraft()
    }

    override fun onDestroy() {
        unregisterStatusReceiver()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed only when confirmExit showed its dialog; otherwise the default handling
        // closes the screen.
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (confirmExit(null)) {
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Answers the permission request made with code 1 by the picker helpers: a grant opens the
        // gallery, a denial shows a toast and the permission dialog.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoPicker.openGallery(activity)
            } else {
                Toast.makeText(activity, R.string.write_permission_disable, Toast.LENGTH_SHORT).show()
                MainActivity.showPermissionDialog(activity)
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        // The service is started on every resume, not only on first launch.
        MService.startService(activity)
        super.onResume()
    }

    override fun onItemClick(view: View?, pos: Int) {
        if (imageList != null && imageList!!.size > pos) {
            val path = imageList!![pos]
            // A tap on the placeholder opens the picker; a tap on an image retries its upload only
            // when its send state is the failure constant.
            if (addPlaceholder.toString() == path) {
                pickPhotoDefault(activity)
            } else {
                if (sendPost?.mImgSendMap != null && sendPost!!.mImgSendMap!![path] != null && sendPost!!.mImgSendMap!![path] == SendPost.IMG_WORKFAIL) {
                    // 重传
                    val sendId = sendPost!!.sendId
                    doUpload(path, sendId, sendPost?.mImgListMap?.get(path))
                }
            }
        }
    }

    /**
     * Caches each lookup by resource id; a null result is cached too, but since the check is for
     * null, a later call looks it up again.
     */
    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }
}
