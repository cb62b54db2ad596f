/*
 * Screen for changing the user's avatar. pickImage asks for storage write permission if needed,
 * then opens the Matisse gallery with request code 1. The picked file is prepared and cropped
 * square on a background thread. The Crop result goes to uploadFace, which keeps the Uri in
 * pendingUri and sends its path. On a "2200" reply, update clears Glide caches, publishes
 * pendingUri as the app's avatar and shows it. On creation, the current avatar is loaded by
 * session uid.
 */
package com.quatafen.tt.act

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.UploadResult
import com.soundcloud.android.crop.Crop
import app.fans.MineFragment
import app.observe.BaseObserver
import com.zhihu.matisse.Matisse
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.CacheUtils
import app.util.GlideUtils
import app.util.PhotoPicker
import app.util.SessionManager
import app.util.Toasts
import java.io.File
import java.util.Date
import java.util.HashMap
import java.util.Observable

class FaceAct : BaseActivity() {
    /**
     * Set to null in onDestroy, so getActivity and the permission callback receive null after the
     * screen is destroyed.
     */
    private var activity: Activity? = this
    /**
     * Only one prepare-and-crop thread is tracked; a new gallery pick interrupts the previous one
     * if it is still alive.
     */
    private var cropThread: Thread? = null
    /**
     * Written by uploadFace and read by update when the upload reply arrives.
     */
    private var pendingUri: Uri? = null
    private var viewCache: HashMap<Int, View>? = null

    fun pickImage(activity: Activity?, requestCode: Int) {
        if (activity == null) {
            return
        }

        // When permission is missing, the gallery is not opened here. The grant callback for
        // permission request 1 opens it with request code 1, whatever requestCode was passed.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
        } else {
            PhotoPicker.openMatisse(activity, requestCode)
        }
    }

    fun getActivity(): Activity? {
        return activity
    }

    override fun loadData() {
    }

    override fun initView() {
    }

    // crop
    fun cropImage(source: Uri?) {
        // mkdir creates only the last directory level of this path.
        val outputPath: String = AppUtils.imageDir
        try {
            val folder = File(outputPath)
            if (!folder.exists()) {
                folder.mkdir()
            }
            // The file name is the current time in milliseconds followed by "cropped.jpg", so 1234
            // gives "1234cropped.jpg"; each crop writes a new file.
            val destination =
                Uri.fromFile(File(outputPath, Date().time.toString() + "cropped.jpg"))

            val crop = Crop.of(source, destination)
                .asSquare()
            // Both sides are capped at cropMaxSize truncated to Int; the crop result comes back in
            // onActivityResult under Crop.REQUEST_CROP.
            crop.withMaxSize(AppUtils.cropMaxSize.toInt(), AppUtils.cropMaxSize.toInt())
                .start(this)
        } catch (e: Exception) {
            // Any exception while building or starting the crop is only printed, and the user sees
            // no message.
            e.printStackTrace()
        }
    }

    fun uploadFace(uri: Uri?) {
        pendingUri = uri
        LoadingUtils.showLoading(this, 0, false)
        // Sends the Uri's file path; a null uri passes null.
        MyApp.getInstance().api.changeAvatar(uri?.path, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is checked first. For other requests, result code 96 is checked before
        // request code 1, so a gallery result carrying 96 is only logged.
        if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                val output: Uri? = Crop.getOutput(data)
                if (output != null) {
                    try {
                        uploadFace(output)
                    } catch (e: NullPointerException) {
                        return
                    }
                }
                if (null != output) {
                    val zoomIV: PhotoView? = getCachedView(R.id.img) as PhotoView?
                }
            } else if (resultCode == Crop.RESULT_ERROR) {
                // On Crop.RESULT_ERROR, the crop error's message is shown in a toast.
                Toast.makeText(this, Crop.getError(data).message, Toast.LENGTH_SHORT).show()
            }
        } else if (resultCode == 96) {
            Log.e("---cropERR---", data.toString())
        } else if (requestCode == 1) {
            if (data != null) {
                val mSelected : List<String>? = Matisse.obtainPathResult(data)
                // Only the first selected path is used; an empty first path shows a retry toast.
                if (!(mSelected.isNullOrEmpty()) && mSelected.size > 0) {
                    if (!TextUtils.isEmpty(mSelected[0])) {
                        if (cropThread != null) {
                            if (cropThread!!.isAlive) {
                                cropThread!!.interrupt()
                            }
                        }
                        cropThread = Thread(object : Runnable {
                            override fun run() {
                                try {
                                    // Runs off the main thread. An OutOfMemoryError while
                                    // preparing or cropping is only printed, and no crop starts.
                                    AppUtils.prepareImage(mSelected[0])
                                    cropImage(Uri.fromFile(File(mSelected[0])))
                                } catch (e: OutOfMemoryError) {
                                    e.printStackTrace()
                                }
                            }
                        })
                        (cropThread as Thread).start()
                    } else {
                        Toasts.showShortRes(activity, R.string.pic_empty_retry)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_face)
        (findViewById<View>(R.id.textViewTitle) as TextView).setText(R.string.face_title)
        (getCachedView(R.id.imageViewMore) as ImageView).setOnClickListener { pickImage(getActivity(), 1) }
        // The memory cache is cleared before loading, so an earlier in-memory avatar bitmap is not
        // reused for this view.
        Glide.get(this).clearMemory()
        GlideUtils.loadAvatar(
            this,
            MineFragment.imageOptions,
            SessionManager.getInstance().getUid(),
            getCachedView(R.id.img) as PhotoView
        )
    }

    override fun onDestroy() {
        activity = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoPicker.openMatisse(activity, 1)
                } else {
                    // On denial, a toast and the permission dialog are shown instead of the
                    // gallery.
                    Toast.makeText(activity, R.string.write_permission_disable, Toast.LENGTH_SHORT)
                        .show()
                    MainActivity.showPermissionDialog(activity)
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun update(observable: Observable?, data: Any?) {
        LoadingUtils.hideLoading()
        var success = true
        if (observable != null) {
            observable as BaseObserver<*>
            // State 4 returns with the loading dialog already hidden and no toast.
            if (observable.getState() == 4) return

            if (observable.getState() == 1) {
                if (observable.result != null) {
                    if (observable.result is UploadResult) {
                        val color = observable.result as UploadResult
                        val status: String? = color.status
                        if ("2200" == status) {
                            Toasts.showShortRes(this, R.string.change_ok)
                            // Glide requires clearDiskCache to run off the main thread, so it gets
                            // its own thread here. clearMemory, which must run on the main thread,
                            // is called right after.
                            val purgeGlide = Thread(object : Runnable {
                                override fun run() {
                                    Glide.get(this@FaceAct).clearDiskCache()
                                    CacheUtils.clearCache(this@FaceAct)
                                }
                            })
                            purgeGlide.start()
                            Glide.get(this).clearMemory()
                            // The new avatar Uri is published app-wide, and the view is cleared
                            // and reloaded from that local cropped file.
                            MyApp.getInstance().avatarUri = pendingUri
                            Glide.with(this).clear(getCachedView(R.id.img) as PhotoView)
                            Glide.with(this).load(pendingUri)
                                .into(getCachedView(R.id.img) as PhotoView)
                        } else {
                            success = false
                        }
                    } else {
                        success = false
                    }
                } else {
                    success = false
                }
            } else {
                success = false
            }
        } else {
            success = false
        }


        // The change-failed toast covers any other status, another result class, a null result, a
        // state other than 1 or 4, and a null observable.
        if (!success) {
            Toasts.showShortRes(this, R.string.change_fail)
        }
    }

    fun getCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    companion object {
        /**
         * A null context is ignored; unlike CreateBBSAct.start, no login check is made before
         * launching.
         */
        fun start(context: Context?) {
            if (null == context) {
                return
            }
            context.startActivity(Intent(context, FaceAct::class.java))
        }
    }
}
