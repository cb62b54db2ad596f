/*
 * Composes a reply of text plus at most one image and hands it to a LinkDialogListener. The
 * factory starts MService, builds the dialog, sets the listener and the post's cid and uprid, then
 * shows it; show runs onCreate, which wires the views and restores a matching draft from
 * SessionManager. Each text change, image set and image removal rewrites the draft by copying the
 * editor text and current image URI into the SendPost and storing it. Send passes non-empty text
 * and the image URI to onLinkSelected, the image icon calls onConfirm, and any dismissal calls
 * onDismiss.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Consumer
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.modules.SendPost
import com.quatafen.tt.service.MService
import app.util.SessionManager
import app.util.AppUtils
import app.util.GlideUtils
import app.util.Toasts
import callback.LinkDialogListener

/**
 * Reply composer whose text and first image are kept as a draft in SessionManager and restored when
 * it reopens for the same post.
 */
class SendReplyDialog(
    context: Context?,
    theme: Int,
    name: String?
) : Dialog(context!!, theme) {
    private var listener: LinkDialogListener? = null

    /**
     * The single image kept with the reply; it is sent with the text and saved as the draft's only
     * URI.
     */
    private var imageUri: Uri? = null
    private var replyName: String? = null

    lateinit var nameTextView: TextView
    var editText: EditText? = null
    lateinit var imageView: ImageView
    lateinit var deleteImageView: ImageView
    lateinit var sendButton: Button
    lateinit var speechImageView: ImageView
    private var dialogContext: Context? = context
    lateinit var layoutImage: View

    /**
     * Created by initPost; saveDraft writes into this same object each time, so the stored draft
     * carries the cid and uprid given there.
     */
    private var post: SendPost? = null

    init {
        replyName = name
    }

    // Restores the saved draft only when it belongs to the same post and reply target
    fun restoreDraft(cid: String?, uprid: String?) {
        val setting = SessionManager.getInstance()
        val data = setting!!.lastPostSendReplyData
        if (data != null) {
            val cur_cid = data.cid
            // Example: with a draft saved for cid "A" and uprid "X", opening for ("A", "X") or
            // ("A", null) restores it, while ("A", "Y") or ("B", "X") leaves the editor empty.
            if (cur_cid != null && cur_cid.equals(cid)) {
                if (!TextUtils.isEmpty(uprid) && uprid.equals(data.uprid)) {
                    // The TextWatcher is already attached when onCreate calls this, so setting the
                    // text fires saveDraft and rewrites the stored draft at once.
                    if (editText != null) editText!!.setText(data.content)
                    if (data.mUriList != null) {
                        if (data.mUriList!!.size > 0)
                            // Only the first stored URI is restored; setImage also shows the image
                            // layout, which onCreate has already looked up by this point.
                            setImage(dialogContext as Activity?, Uri.parse(data.mUriList!![0]))
                    }
                } else if ( TextUtils.isEmpty(uprid)) {
                    if (editText != null) editText!!.setText(data.content)
                    if (data.mUriList != null) {
                        if (data.mUriList!!.size > 0)
                            setImage(dialogContext as Activity?, Uri.parse(data.mUriList!![0]))
                    }
                }
            }
        }
    }

    /**
     * Reads the current text and image URI into post; if initPost never ran, only the store call
     * happens, with a null post.
     */
    fun saveDraft() {
        if (post != null) {
            post!!.content =
                if (editText != null && editText!!.text != null) editText!!.text.toString() else null
        }
        // Clearing first keeps at most one URI in the list, so a removed or replaced image does
        // not stay in the draft.
        if (post != null && post!!.mUriList != null) post!!.mUriList!!.clear()
        if (imageUri != null && post != null && post!!.mUriList != null) post!!.mUriList!!.add(
            if (imageUri != null) imageUri.toString() else null
        )
        var setting = SessionManager.getInstance()
        setting.putLastPostSendReplyData(post)
    }

    fun setMentionHint(name: String?) {
        // Null or empty names leave the existing hint; for a name "user1" the hint becomes
        // "@user1".
        if (name != null && "" != name && editText != null) {
            val msg: String = "@" +name;
            editText!!.hint = msg;
        }
    }

    /**
     * A null URI only hides the preview and leaves the draft alone, which is why the delete button
     * saves separately. A non-null URI with a null activity is recorded in imageUri but neither
     * shown nor saved.
     */
    fun setImage(activity: Activity?, imageUri: Uri?) {
        this.imageUri = imageUri
        if (imageUri == null) {
            layoutImage.visibility = View.GONE
        } else {
            if (activity == null) return
            layoutImage.visibility = View.VISIBLE
            GlideUtils.loadUri(activity, imageOptions, imageUri, imageView)
            saveDraft()
        }
    }

    /**
     * Takes the picture of a REQUEST_CODE_PHOTO result (AppUtils.handlePhotoResult) into the
     * dialog.
     */
    val photoTarget: Consumer<Uri> = Consumer { uri -> setImage(dialogContext as Activity?, uri) }

    fun setListener(listener: LinkDialogListener?) {
        this.listener = listener
    }

    /**
     * Unlike setImage, this only records the URI and changes neither the preview nor the draft.
     */
    fun setImageUri(imageUri: Uri?) {
        this.imageUri = imageUri
    }

    fun initPost(cid: String?, uprid: String?) {
        // Runs before show, so restoreDraft in onCreate sees these ids; a second call reuses the
        // same SendPost.
        if (post == null) post = SendPost()
        if (post != null) post!!.cid = cid
        if (post != null) post!!.uprid = uprid
    }

    private val imageOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .error(R.mipmap.img_s)
        .placeholder(R.mipmap.img_s)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        if (window != null) {
            // The window resizes when the soft keyboard opens instead of being covered by it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = View.inflate(
            context,
            R.layout.dialog_send_reply, null
        )

        layoutImage = view.findViewById<View>(R.id.layoutImage)
        editText = view.findViewById(R.id.editText)
        sendButton = view.findViewById(R.id.buttonSend)
        imageView = view.findViewById(R.id.image)
        deleteImageView = view.findViewById(R.id.imageViewDel)
        speechImageView = view.findViewById(R.id.imageViewSpeech)

        nameTextView = view.findViewById<TextView>(R.id.textViewName)
        nameTextView.text = SessionManager.getInstance().username

        setMentionHint(replyName)

        view.findViewById<View>(R.id.layoutBg).setOnClickListener {
            dismiss()
        }

        view.findViewById<ImageView>(R.id.imageViewImage).setOnClickListener {
            if (listener != null)
                listener!!.onConfirm()
        }

        sendButton.setOnClickListener{
            if (listener != null) {
                // Only the text is checked: an image with no text still gets the empty_post toast,
                // and with no listener set the button does nothing.
                val content = editText!!.getEditableText().toString()
                if ("" != content) {
                    listener!!.onLinkSelected(content, imageUri)
                } else {
                    Toasts.show(dialogContext, R.string.empty_post)
                }
            }
        }

        setOnDismissListener {
            if (listener != null) listener!!.onDismiss()
        }

        deleteImageView.setOnClickListener{
            layoutImage.visibility =  View.GONE
            setImageUri(null)
            saveDraft()
        }

        editText?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                saveDraft();
            }
        })

        speechImageView.setOnClickListener {
            AppUtils.startSpeechRecognition(dialogContext as Activity?)
        }

        // Runs after every view is found and the watcher is attached, and before setContentView.
        restoreDraft( if (post != null) post!!.cid else null,
            if (post != null) post!!.uprid else null)
        setContentView(view)
    }

    companion object Factory {
        fun create(
            context: Activity?,
            listener: LinkDialogListener?,
            cid: String?,
            uprid:String?
        ): SendReplyDialog? {
            if (context != null && listener != null) {
                // Delegates with no mention name, so no hint is set.
                return createWithPost(context, listener, null, cid, uprid)
            }
            return null
        }
        fun createWithPost(
            context: Activity?,
            listener: LinkDialogListener?,
            name: String?,
            cid: String?,
            uprid:String?
        ): SendReplyDialog? {
            if (context != null && listener != null) {
                MService.startService(context!!)
                val dialog = SendReplyDialog(
                    context,
                    R.style.ThemeActivity,
                    name
                )
                dialog.setListener(listener)
                dialog.initPost(cid, uprid)
                // show() runs onCreate on first display, so editText only exists after this call;
                // focusing it and toggling the keyboard must come afterwards.
                dialog.show()
                dialog.editText!!.requestFocus()
                AppUtils.toggleKeyboard(context!!)
                // Repeats the hint already set in onCreate from the same name.
                dialog.setMentionHint(name)
                return dialog
            }
            return null
        }
    }

    override fun show() {
        super.show()
    }
}
