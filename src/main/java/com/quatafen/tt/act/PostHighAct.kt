/*
 * Edits one post as a title plus an ordered list of blocks, held in a SendPost. The SendPost's
 * sendId tags every upload, and the post is stored as the draft through SessionManager. update
 * receives upload progress and the server URL, which goes into the SendPost's URL map keyed by the
 * file path. send checks that every media block has a URL before handing the SendPost to the post
 * sender. A receiver for the service's ok and fail broadcasts then closes the loading, and on
 * success closes the screen. restoreDraft must run after the adapter and the first text block are
 * set up, since it may replace the block list.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.PhotoPicker
import app.util.SessionManager
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.BBSItem
import com.quatafen.tt.modules.SendPost
import com.quatafen.tt.modules.UploadResult
import com.quatafen.tt.service.MService
import com.quatafen.tt.view.PostHigh.EditItem
import com.quatafen.tt.view.PostHigh.EditItemAdapter
import com.zhihu.matisse.Matisse
import evmelor.com.htmlrecycler.AudioPlayer
import java.util.Observable

/**
 * The rich post editor: a title and a list of text, picture and audio blocks. Pictures and audio
 * are uploaded as soon as they are added; the post goes out through the app's post sender
 * (ParkApi.createThread) with the blocks joined into [img]/[audio] content. The draft is saved on
 * every change and offered again on the next start.
 */
class PostHighAct : BaseActivity(), EditItemAdapter.OnItemActionListener {

    private var bbsId: String? = ""
    private var bbsTitle: String? = ""
    /**
     * Replaced by startNewPost or showDraft. Its sendId marks the uploads, and its URL map holds
     * the server URL of each uploaded path.
     */
    private var sendPost: SendPost = SendPost()
    /**
     * Passed to the adapter once and assigned to sendPost.mEditItemList on each save, so the
     * blocks the adapter shows are the ones the draft stores.
     */
    private val items = ArrayList<EditItem>()
    private var adapter: EditItemAdapter? = null
    /**
     * Index of the block last focused; media blocks are inserted right after it.
     */
    private var focusedPosition = 0
    /** False while the "continue the last post?" question is open, so the old draft is kept. */
    private var draftSettled = false
    /**
     * Request codes for the board picker and the audio chooser. Picked photos come back under
     * request code 1, handled in onActivityResult.
     */
    private val bbsRequestCode = 10
    private val audioRequestCode = 11
    private var statusReceiver: BroadcastReceiver? = null

    override fun initView() {
        setContentView(R.layout.act_post_high)
    }

    override fun loadData() {
        bbsId = intent.getStringExtra(AppUtils.intentIdKey)
        bbsTitle = intent.getStringExtra(AppUtils.intentStringKey)
        showBbsTitle()
        findViewById<TextView>(R.id.textViewBBS).setOnClickListener {
            startActivityForResult(Intent(this, BBSChoosePostAct::class.java), bbsRequestCode)
        }
        adapter = EditItemAdapter(this)
        adapter!!.setOnItemActionListener(this)
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // The editor starts with one empty text block, which showDraft may replace.
        items.add(textItem(""))
        adapter!!.setItems(items)
        findViewById<EditText>(R.id.editTextSubject).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Saves only once draftSettled is true. showDraft fills in the title before it
                // sets that flag, so that setText does not save. A save at that moment would put
                // the current block list, not the draft's, into the stored draft.
                if (isContinuePending()) saveDraft()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<View>(R.id.imageViewPhoto).setOnClickListener { PostAct.pickPhotoDefault(this) }
        findViewById<View>(R.id.imageViewAudio).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), audioRequestCode)
        }
        findViewById<View>(R.id.textViewEdit).setOnClickListener { send() }
        registerStatusReceiver()
        // Runs last, after the adapter and the first block exist, since showDraft and upload use
        // the adapter.
        restoreDraft()
    }

    /** True once the last draft has been taken up or dropped, so edits are saved as the draft. */
    fun isContinuePending(): Boolean {
        return draftSettled
    }

    fun saveDraft() {
        sendPost.bbsid = bbsId
        sendPost.bbstitle = bbsTitle
        sendPost.subject = findViewById<EditText>(R.id.editTextSubject).text.toString().trim()
        // Stores the block list itself. The blocks' upload URLs stay in sendPost.mImgUploadUrlMap,
        // which is saved with the same SendPost.
        sendPost.mEditItemList = items
        SessionManager.getInstance().putLastPostHighSendData(sendPost)
    }

    private fun restoreDraft() {
        val draft = SessionManager.getInstance().lastPostHighSendData
        // A stored draft counts only if it has a non-zero send id and is marked as coming from
        // this editor; otherwise a fresh post starts without asking.
        if (draft == null || draft.sendId == 0L || !draft.isPostHigh) {
            startNewPost()
            return
        }
        // Opened from the "post not sent" dialog: the draft is the post just tried.
        if (intent.getBooleanExtra(AppUtils.intentFromSendFailDialogKey, false)) {
            showDraft(draft)
            return
        }
        // Not cancelable, so one of the two buttons must be chosen, and draftSettled stays false
        // until then.
        AlertDialog.Builder(this)
            .setMessage(R.string.last_post_msg)
            .setPositiveButton(R.string.post_continue) { _, _ -> showDraft(draft) }
            .setNegativeButton(R.string.post_not_continue) { _, _ ->
                SessionManager.getInstance().clearLastPostHighSendData()
                startNewPost()
            }
            .setCancelable(false)
            .show()
    }

    private fun startNewPost() {
        sendPost = SendPost()
        // The current time gives a non-zero send id, which restoreDraft requires of a stored
        // draft. Uploads pass this id to the server as a string.
        sendPost.sendId = System.currentTimeMillis()
        draftSettled = true
    }

    private fun showDraft(draft: SendPost) {
        sendPost = draft
        // A board passed in the intent wins; the draft's board is used only when none was given.
        if (TextUtils.isEmpty(bbsId)) {
            bbsId = draft.bbsid
            bbsTitle = draft.bbstitle
            showBbsTitle()
        }
        findViewById<EditText>(R.id.editTextSubject).setText(draft.subject)
        items.clear()
        items.addAll(draft.mEditItemList)
        // Blocks that were uploaded show as done; the others are uploaded again.
        for (item in items) {
            // Type 0 is text and needs no upload.
            if (item.type == 0) continue
            // A media block with a URL in the draft's map shows 100. One without a URL is uploaded
            // again under the draft's sendId.
            if (TextUtils.isEmpty(draft.mImgUploadUrlMap[item.source])) upload(item) else adapter!!.progressMap[item.source] = "100"
        }
        adapter!!.notifyDataSetChanged()
        draftSettled = true
    }

    private fun showBbsTitle() {
        val view = findViewById<TextView>(R.id.textViewBBS)
        if (TextUtils.isEmpty(bbsTitle)) view.setText(R.string.choose_bbs) else view.text = bbsTitle
    }

    private fun textItem(text: String): EditItem {
        val item = EditItem()
        item.type = 0
        item.source = text
        return item
    }

    /** Puts a picture (type 1) or audio (type 2) block after the focused block, with a text block after it. */
    private fun addMedia(type: Int, path: String?) {
        if (TextUtils.isEmpty(path)) {
            Toasts.show(this, R.string.pic_empty_retry)
            return
        }
        val item = EditItem()
        item.type = type
        item.source = path
        // Clamped to the list size. Example: with one text block focused at 0, the picture goes to
        // 1, a new text block goes to 2 and focus moves to 2, so a second picture lands at 3,
        // after that text block.
        val at = Math.min(focusedPosition + 1, items.size)
        items.add(at, item)
        items.add(at + 1, textItem(""))
        focusedPosition = at + 1
        adapter!!.notifyDataSetChanged()
        // The upload starts before the save, so the draft holds the block before its URL is known;
        // showDraft uploads such blocks again.
        upload(item)
        saveDraft()
    }

    private fun upload(item: EditItem) {
        // Progress is keyed by the file path, so two blocks with the same path share one progress
        // entry and one URL.
        adapter!!.progressMap[item.source] = "0"
        if (item.type == 2) {
            // Type 2 goes through uploadAudio and any other media type through uploadImage. Both
            // report back to update, with this activity as the observer.
            MyApp.getInstance().api.uploadAudio("" + sendPost.sendId, item.source, this)
        } else {
            MyApp.getInstance().api.uploadImage("" + sendPost.sendId, item.source, this)
        }
    }

    /** Upload results and progress: 100 marks a block done, -1 failed. */
    override fun update(o: Observable?, arg: Any?) {
        val observer = o as? BaseObserver<*> ?: return
        // The path is read back from the request's file part, under imagefile or audiofile. An
        // update that has neither is ignored.
        val path = observer.files?.get("imagefile") ?: observer.files?.get("audiofile") ?: return
        when (observer.getState()) {
            1 -> {
                // In state 1, a URL is stored and the draft saved; a missing URL marks the block
                // failed.
                val url = (observer.result as? UploadResult)?.url
                if (TextUtils.isEmpty(url)) {
                    adapter!!.progressMap[path] = "-1"
                    Toasts.show(this, R.string.upload_pic_fail)
                } else {
                    sendPost.mImgUploadUrlMap[path] = url
                    adapter!!.progressMap[path] = "100"
                    saveDraft()
                }
            }
            // Progress is capped at 99, so 100 appears only once a URL has been stored.
            4 -> adapter!!.progressMap[path] = "" + Math.min(observer.getProgress(), 99)
            else -> {
                // Any other state marks the block failed.
                adapter!!.progressMap[path] = "-1"
                Toasts.show(this, R.string.network_fail_normal)
            }
        }
        adapter!!.notifyDataSetChanged()
    }

    override fun onItemFocused(position: Int, editText: EditText?) {
        focusedPosition = position
    }

    override fun onItemDelete(position: Int) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= items.size) return
        val item = items.removeAt(position)
        if (item.type != 0) {
            // A deleted media block's URL and progress are dropped, so send no longer waits for
            // that block.
            sendPost.mImgUploadUrlMap.remove(item.source)
            adapter!!.progressMap.remove(item.source)
        }
        // An emptied list gets one text block back to type into.
        if (items.isEmpty()) items.add(textItem(""))
        // Focus moves to the block before the deleted one, or stays at 0. Example: deleting at 0
        // leaves focus at 0.
        focusedPosition = Math.max(position - 1, 0)
        adapter!!.notifyDataSetChanged()
        saveDraft()
    }

    private fun send() {
        val subject = findViewById<EditText>(R.id.editTextSubject).text.toString().trim()
        if (TextUtils.isEmpty(bbsId)) {
            Toasts.show(this, R.string.choose_bbs_toast)
            return
        }
        if (TextUtils.isEmpty(subject)) {
            Toasts.show(this, R.string.post_high_subject_empty)
            return
        }
        // Every media block must have its URL before sending; a block still uploading or failed
        // stops the send.
        for (item in items) {
            if (item.type != 0 && TextUtils.isEmpty(sendPost.mImgUploadUrlMap[item.source])) {
                Toasts.show(this, R.string.post_high_uploading)
                return
            }
        }
        // Saved before the content check, so the draft holds the latest title and board even if
        // the post turns out empty.
        saveDraft()
        // editItemListContent is read after the save has put the current blocks into sendPost.
        if (TextUtils.isEmpty(sendPost.editItemListContent.trim())) {
            Toasts.show(this, R.string.empty_post)
            return
        }
        sendPost.isorig = if (findViewById<CheckBox>(R.id.checkBoxOrig).isChecked) "1" else "0"
        // The service is started before the sender gets the post. The loading shown here is closed
        // by the status receiver.
        MService.startService(this)
        LoadingUtils.showLoading(this, 0, false)
        MyApp.getInstance().postSender.sendPost(sendPost)
    }

    private fun registerStatusReceiver() {
        statusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Both the ok and the fail broadcast close the loading.
                LoadingUtils.hideLoading()
                // A sent post closes the editor; after a failure the user can try again.
                if (intent?.action == MService.getPostOkAction()) finish()
            }
        }
        val filter = IntentFilter()
        filter.addAction(MService.getPostOkAction())
        filter.addAction(MService.getPostFailAction())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver is registered as not exported to other apps.
            registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(statusReceiver, filter)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request code 1 carries Matisse's picked paths, and each becomes its own picture
                // block, in order.
                1 -> Matisse.obtainPathResult(data)?.forEach { addMedia(1, it) }
                // The audio content URI is turned into a file path; an empty path is refused with
                // a toast in addMedia.
                audioRequestCode -> if (data?.data != null) addMedia(2, PhotoPicker.getPathFromUri(this, data.data))
                bbsRequestCode -> if (data != null) {
                    val bbsItem = data.getSerializableExtra(AppUtils.intentObjKey) as BBSItem
                    bbsId = bbsItem.bbsid
                    bbsTitle = bbsItem.bbsname
                    showBbsTitle()
                    // A newly picked board is saved into the draft at once.
                    saveDraft()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        if (statusReceiver != null) unregisterReceiver(statusReceiver)
        // Releases the audio players held by the adapter's blocks.
        adapter?.releaseAudioPlayers()
        super.onDestroy()
    }

    companion object launcher {
        /** Opens the editor for the board bbsId (may be empty: the user picks one). */
        fun start(bbsId: String?, bbsTitle: String?, activity: Activity?) {
            if (activity == null) return
            val intent = Intent(activity, PostHighAct::class.java)
            intent.putExtra(AppUtils.intentIdKey, bbsId)
            intent.putExtra(AppUtils.intentStringKey, bbsTitle)
            activity.startActivity(intent)
        }

        /** Reopens the editor with the post that was not sent, without asking. */
        fun openNewPost() {
            // Started from the application context, which needs NEW_TASK. The extra makes
            // restoreDraft show the stored draft without asking.
            val intent = Intent(MyApp.getInstance(), PostHighAct::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(AppUtils.intentFromSendFailDialogKey, true)
            MyApp.getInstance().startActivity(intent)
        }

        /** Stops the player of an audio block that is being deleted. */
        fun removePlayer(player: AudioPlayer?) {
            player?.release()
        }
    }
}
