/*
 * Queues, compresses, uploads and submits posts and replies, then acts on the server's answer.
 * createSendPost stores a SendPost in the app-wide sendPostMap and broadcasts its id, and the
 * receiver registered at construction answers the send-post action by calling sendPost for that
 * id. Each image is compressed on its own thread and handed to the handler, which starts the
 * upload. Each successful upload appends a URL to pic, lowers imgCount and calls sendPost again,
 * until the count reaches zero and the text is submitted. postObserver turns status codes into
 * toasts, broadcasts, navigation and draft clearing, and release undoes the receiver registration.
 */
package com.quatafen.tt.utils

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.observe.BaseObserver
import util.ActivityUtils
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.BitmapCache
import app.util.PhotoPicker
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.act.ChannelAct
import com.quatafen.tt.act.MainActivity
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.act.PostAct
import com.quatafen.tt.act.PostFailAct
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.fragment.MainTabLayout
import com.quatafen.tt.modules.PostReplySendResult
import com.quatafen.tt.modules.SendPost
import com.quatafen.tt.modules.UploadResult
import com.quatafen.tt.service.MService
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable
import java.util.Observer

/**
 * Each instance overwrites the shared appContext, creates its Handler on the constructing thread's
 * Looper and registers a receiver, so it must be built on a thread that has a Looper.
 */
class PostSendUtils(context: Context?) {

	/**
	 * Holds the last send dialog shown by notifySendOutcome; a msgDismiss message closes it five
	 * seconds later.
	 */
	private var progressDialog: Dialog? = null

	/**
	 * Message codes read by the handler: msgSend (1) starts an upload and msgDismiss (5) closes
	 * the dialog.
	 */
	private val msgSend: Int
	private val msgFailed: Int
	private val msgDismiss: Int

	/**
	 * Quality passed to BitmapCache.compressAndCache, set to 70 in init.
	 */
	private val imageQuality: Int

	/**
	 * Size limit passed to compressAndCache; 512000 bytes is 500 x 1024.
	 */
	private var imageSize: Int  //500kb

	private var handler: Handler? = null

	private var receiver: BroadcastReceiver? = null

	/**
	 * Receives the results of the createThread, postBbs and postReply calls made by sendPost.
	 */
	private val postObserver: Observer

	/**
	 * Receives uploadImage results; their cache name carries the sendId as a decimal string.
	 */
	private val uploadObserver: Observer

	/**
	 * Handles getUserHome results, fetched when the update-user-home broadcast arrives.
	 */
	private val userHomeObserver: Observer

	/**
	 * Runs on a background thread: stores the shrunk path in mImgListMap under the original path,
	 * marks the upload as under way, posts msgSend to the handler and marks compression done last.
	 */
	inner class ImageCompressTask
		(private val sendId: Long, private val imagePath: String?, private val post: SendPost?) : Runnable {

		override fun run() {
			if (imagePath != null) {
				val shrinkImgPath = BitmapCache.compressAndCache(imagePath, AppUtils.maxImageWidth,
						AppUtils.maxImageHeight,
						getImageQuality(), getImageSize())

				post!!.mImgListMap.put(imagePath!!, shrinkImgPath)

				// Set before the message is posted, so isImageUploaded sees the upload as under
				// way and does not start another compression.
				post!!.mImgSendMap[imagePath!!] = SendPost.IMG_WORKING
				sendImageMessage(sendId, imagePath, shrinkImgPath)
			} else {
				post!!.mImgListMap.put(imagePath!!, "")
				sendImageMessage(sendId, imagePath, "")
			}
			// Set last, so isImageCompressed reports true only once the shrunk path and upload
			// status are in place.
			post!!.mImgCompressMap.put(imagePath!!, SendPost.IMG_WORKOK)
		}
	}

	/**
	 * appContext must be set before registerReceiver, which needs it to register, and the handler
	 * must exist before any compress task posts to it.
	 */
	init {
		appContext = context
		initHandler()
		registerReceiver()
		msgSend = 1
		msgFailed = 2
		msgDismiss = 5
		imageQuality = 70
		imageSize = 512000
		// In state 1 with a result, the server has answered: a non-empty bbsid param marks a board
		// post, an empty one a reply. State 4 is ignored, and any other state counts as a failed
		// send.
		postObserver = object : Observer {

			override fun update(observable: Observable?, data: Any?) {
				if (observable != null) {
					var observer: BaseObserver<*>? = null
					observer = observable as BaseObserver<*>?
					val cacheName = observer!!.cacheName
					val params = observer!!.params
					val state = observer!!.state
					if (state == 1) {
						val result = observer!!.result
						if (result != null) {
							val sendResult = result as PostReplySendResult?
							var isThread: String? = ""
							if (params != null) {
								isThread = params["bbsid"]
							}
							// Runs for every answer, whatever its status, so a new auth code or a
							// changed uid is picked up even when the send fails.
							handleSendResult(appContext, sendResult!!.news_tmp_name, sendResult!!.ParkUidNum)
							if (!TextUtils.isEmpty(isThread)) {
								val status = sendResult!!.status
								// 2700 is the success code on the board-post path.
								if (status == "2700") {
									Toasts.showShortRes(appContext, R.string.create_post_ok)
									// The cache name is sent as the refresh title.
									sendRefreshBroadcast(appContext, cacheName, isThread)
									var title: String? = ""
									val extras = observer!!.extras
									if (extras != null) {
										title = extras["title"]
									}
									routeAfterSend(appContext, title, isThread)

									// An empty subject param clears the plain post draft;
									// otherwise the high post draft is cleared.
									if (TextUtils.isEmpty(params!!["subject"])) {
										SessionManager.getInstance().clearLastPostSendData()
									} else {
										SessionManager.getInstance().clearLastPostHighSendData()
									}
									return
								} else if (status == "4701") {
									Toasts.showShortRes(appContext, R.string.content_short)
									notifySendOutcome(appContext, params)
									return
								} else if (status == "4300") {
									Toasts.showShortRes(appContext, R.string.user_not_login)
									notifySendOutcome(appContext, params)
									SessionManager.getInstance().clearGlobalSetting()
									return
								} else {
									var title: String? = ""
									val extras = observer!!.extras
									if (extras != null) {
										title = extras["title"]
									}

									// Any other status opens PostFailAct with the bbsid param, the
									// title extra and recd_bbs from the result.
									PostFailAct.start(appContext, params!!["bbsid"], title, sendResult.recd_bbs)
								}
							} else {
								// On the reply path the send dialog is closed before the status is
								// checked.
								LoadingUtils.dismissSendDialog()
								val status = sendResult!!.status
								// 2301 is the success code for replies; unlike board posts, no
								// navigation follows.
								if (status == "2301") {
									Toasts.showShortRes(appContext, R.string.create_post_ok)
									sendRefreshBroadcast(appContext, cacheName, isThread)
									SessionManager.getInstance().clearLastPostSendReplyData()
									return
								} else if (status == "4701") {
									Toasts.showShortRes(appContext, R.string.content_short)
									notifySendOutcome(appContext, params)
									return
								} else if (status == "4300") {
									Toasts.showShortRes(appContext, R.string.user_not_login)
									notifySendOutcome(appContext, params)
									SessionManager.getInstance().clearGlobalSetting()
									return
								} else {

									PostFailAct.start(appContext, sendResult.bbsid, sendResult.sitename, sendResult.recd_bbs)
								}
							}

						}
					} else if (state != 4) {
						// Failure is reported with the original params, so the compose dialog can
						// be shown again.
						notifySendOutcome(appContext, params)
					}
				}
			}
		}
		// Maps the uploaded file back to its source image by comparing files["imagefile"] with the
		// shrunk paths stored in mImgListMap.
		uploadObserver = object : Observer {

			override fun update(observable: Observable?, data: Any?) {
				if (observable != null) {
					val observer = observable as BaseObserver<*>
					val state = observer.state
					if (state == 1) {
						val imgPath = observer.files["imagefile"] as String?
						val resbbsid = observer.cacheName
						// The cache name is the sendId that the handler passed as a string to
						// uploadImage.
						val sendId = AppUtils.parseLongOrZero(resbbsid)
						val sendPost = findSendPost(sendId)
						val uploadResult = observer.result as UploadResult?
						if (uploadResult != null && uploadResult.url != null && "" != uploadResult.url) {
							if (imgPath != null && imgPath.length > 0) {
								if (sendPost != null) {
									for (uri in sendPost.mImgListMap.keys) {
										val str = sendPost.mImgListMap[uri]
										if (imgPath == str) {
											sendPost.mImgSendMap[uri] = SendPost.IMG_WORKOK

											val uploadResult1 = observer.result as UploadResult?
											if (uploadResult1 != null) {
												if (uploadResult1.url != null && "" != uploadResult1.url) {
													// URLs are joined with a bar: pic "a" plus url "b"
													// gives "a|b", while a null or empty pic takes the
													// URL alone.
													if (sendPost.pic != null) {
														if (sendPost.pic.length != 0) {
															sendPost.pic = sendPost.pic + "|" + uploadResult1.url;
														} else {
															sendPost.pic = uploadResult1.url;
														}
													} else {
														sendPost.pic = uploadResult1.url;
													}

													// Each upload lowers imgCount, clamped at 0. With
													// two images the count goes 2, 1, 0, and the
													// sendPost call at 0 submits the text with pic.
													sendPost.imgCount--
													if (sendPost.imgCount < 0)
														sendPost.imgCount = 0
													this@PostSendUtils.sendPost(sendPost)
													return //掉出循环
												} else {
													Toasts.showShortRes(appContext, R.string.upload_pic_fail)
													notifySendOutcome(appContext, null)
													return //掉出循环
												}
											}

										}
									}
								}
							} else {
								Toasts.showShortRes(appContext, R.string.upload_pic_fail)
							}
						} else {
							Toasts.showShortRes(appContext, R.string.upload_pic_fail)
						}
					} else if (state != 4) {
						Toasts.showShortRes(appContext, R.string.network_fail_normal)
					} else {
						return
					}
					// Reached after every failure toast, and with no toast when the post is gone
					// or no stored shrunk path matches. With null params only the fail broadcast
					// goes out.
					notifySendOutcome(appContext, null)
				}
			}
		}
		userHomeObserver = UserHomeObserver(context)
	}

	/**
	 * Always broadcasts postDoneAction. When params carry a bbsid, it also shows the send dialog
	 * unless the matching compose screen is on top, and schedules msgDismiss to close it after
	 * 5000 ms.
	 */
	private fun notifySendOutcome(context: Context?, out_params: HashMap<String, String>?) {
		if (context == null) {
			return
		}
		context.sendBroadcast(Intent(postDoneAction))
		if (out_params != null && !TextUtils.isEmpty(out_params["bbsid"])) {
			// A non-empty isorig marks a high post, checked against PostHighAct; otherwise PostAct
			// is checked.
			if (!TextUtils.isEmpty(out_params["isorig"])) {
				if (!ActivityUtils.isTopActivity(context, context.packageName, "com.quatafen.tt.act.PostHighAct")) {
					progressDialog = LoadingUtils.showSendDialog(true)
					if (handler != null) {
						handler!!.sendEmptyMessageDelayed(msgDismiss, 5000)
					}
				}
			} else if (!ActivityUtils.isTopActivity(context, context.packageName, "com.quatafen.tt.act.PostAct")) {
				progressDialog = LoadingUtils.showSendDialog(false)
				if (handler != null) {
					handler!!.sendEmptyMessageDelayed(msgDismiss, 5000)
				}
			}
		}
	}

	/**
	 * The image is marked as compressing before the thread starts, so repeated sendPost calls do
	 * not launch a second task for it.
	 */
	fun compressImage(mUri: String?, sendPost: SendPost?) {
		if (mUri != null && sendPost != null) {
			sendPost.mImgCompressMap.put(mUri, SendPost.IMG_WORKING)
			val ict = ImageCompressTask(sendPost.sendId, mUri, sendPost)
			Thread(ict).start()
		}
	}

	/**
	 * Pairs with the registration made in init.
	 */
	fun release() {
		unregisterReceiver()
	}

	fun getMsgSend(): Int {
		return msgSend
	}

	fun getMsgFailed(): Int {
		return msgFailed
	}

	fun getMsgDismiss(): Int {
		return msgDismiss
	}

	fun getDialog(): Dialog? {
		return progressDialog
	}

	fun getImageSize(): Int {
		return imageSize
	}

	fun getImageQuality(): Int {
		return imageQuality
	}

	fun getUploadObserver(): Observer? {
		return uploadObserver
	}

	/**
	 * Reads the app-wide map also written by putSendPost and queueSendPost.
	 */
	fun findSendPost(id: Long): SendPost? {
		return MyApp.getInstance().sendPostMap[id]
	}

	fun getUserHomeObserver(): Observer? {
		return userHomeObserver
	}

	/**
	 * Handler() binds to the Looper of the thread running the constructor, so uploads requested by
	 * compress threads start on that thread.
	 */
	fun initHandler() {
		handler = object : Handler() {

			override fun handleMessage(msg: Message) {
				if (msg.what == msgSend) {
					val data = msg.data
					if (data != null) {
						val mUri = data.getString(AppUtils.intentObjKey)
						val mImgPath = data.getString(AppUtils.intentStringKey)
						val id = data.getLong(AppUtils.intentIdKey)
						val sendPost = findSendPost(id)
						if (sendPost != null && mUri != null) {
							sendPost.mImgSendMap[mUri] = SendPost.IMG_WORKING
						}
						// The id string becomes the cache name that uploadObserver parses back,
						// and mImgPath is the shrunk file.
						MyApp.getInstance().api.uploadImage("" + id, mImgPath, uploadObserver)
					}
				} else if (msg.what == msgFailed) {
				} else if (msg.what == msgDismiss) {
					// Only the dialog currently held in progressDialog is closed.
					if (getDialog() != null && getDialog()!!.isShowing) {
						getDialog()!!.dismiss()
					}
				}
			}
		}
	}

	/**
	 * Returns true only when compression has finished, and false while it runs; with no status
	 * yet, it starts compression and returns false.
	 */
	fun isImageCompressed(mUri: String?, sendPost: SendPost?): Boolean {
		if (mUri != null && sendPost != null) {
			val workStatus = sendPost.mImgCompressMap[mUri]
			val imgOkStatus = SendPost.IMG_WORKOK
			if (workStatus != null && workStatus == imgOkStatus) {
				return true
			} else {
				val imgWorking = SendPost.IMG_WORKING
				if (workStatus != null && workStatus == imgWorking) {
					return false
				} else {
					compressImage(mUri, sendPost)
					return false
				}
			}
		}
		return false
	}

	/**
	 * Uses the same three-way check on mImgSendMap; an image with no upload status goes back
	 * through compressImage, which compresses and uploads it again.
	 */
	fun isImageUploaded(mUri: String?, sendPost: SendPost?): Boolean {
		if (mUri != null && sendPost != null) {
			val workStatus = sendPost.mImgSendMap[mUri]
			val imgOkStatus = SendPost.IMG_WORKOK
			if (workStatus != null && workStatus == imgOkStatus) {
				return true
			} else {
				val imgWorking = SendPost.IMG_WORKING
				if (workStatus != null && workStatus == imgWorking) {
					return false
				} else {
					compressImage(mUri, sendPost)
					return false
				}
			}
		}
		return false
	}

	fun putSendPost(id: Long, sendPost: SendPost) {
		MyApp.getInstance().sendPostMap[id] = sendPost
	}

	fun sendImageMessage(id: Long, mUri: String?, mImgPath: String?) {
		val msg = Message()
		msg.what = msgSend
		val data = Bundle()
		data.putLong(AppUtils.intentIdKey, id)
		data.putString(AppUtils.intentObjKey, mUri)
		data.putString(AppUtils.intentStringKey, mImgPath)
		msg.data = data
		handler!!.sendMessage(msg)
	}

	/**
	 * From TIRAMISU onward, RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions
	 * to the receiver.
	 */
	fun registerReceiver() {
		receiver = object : BroadcastReceiver() {

			override fun onReceive(context: Context, intent: Intent?) {
				if (intent != null && intent.getAction() != null) {
					if (intent.getAction() == MService.getSendPostAction()) {
						val sendId = intent.getLongExtra(AppUtils.intentIdKey, 0)
						// getLongExtra defaults to 0 here, so 0 means no id was sent.
						if (sendId != 0L) {
							sendPost(findSendPost(sendId))
						}
					} else if (intent.getAction() == MService.getUpdateUserHomeAction()) {
						MyApp.getInstance().api.getUserHome(userHomeObserver)
					}
				}
			}
		}
		val filter = IntentFilter()
		filter.addAction(MService.getSendPostAction())
		filter.addAction(MService.getUpdateUserHomeAction())
		if (appContext != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				appContext!!.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
			} else {
				appContext!!.registerReceiver(receiver, filter)
			}
		}
	}

	fun unregisterReceiver() {
		if (receiver != null && appContext != null) {
			appContext!!.unregisterReceiver(receiver)
		}
	}

	/**
	 * Re-entered after every image upload, so each call re-checks all images. Text is submitted
	 * only once imgCount is 0, and high posts go out at once without the image steps.
	 */
	fun sendPost(sendPost: SendPost?) {
		if (sendPost == null) {
			return
		}
		if (sendPost.sendId == 0L) {
			// A post without an id gets the current time in milliseconds.
			sendPost.sendId = System.currentTimeMillis()
		}
		putSendPost(sendPost.sendId, sendPost)
		if (sendPost.isPostHigh) {
			MyApp.getInstance().api.createThread("" + sendPost.sendId, sendPost.bbsid, sendPost.subject, sendPost.content, sendPost.isorig, sendPost.bbstitle, postObserver)

		} else {
			if (sendPost.imgCount == 0) {
				if (sendPost.isReply) {
					MyApp.getInstance().api.postReply("" + sendPost.sendId, sendPost.cid, sendPost.uprid, sendPost.content, sendPost.pic, postObserver)
				} else {
					MyApp.getInstance().api.postBbs("" + sendPost.sendId, sendPost.bbsid, sendPost.content, sendPost.pic, sendPost.bbstitle, postObserver)

				}
			} else {
				val mUris = sendPost.mUriList
				if (mUris != null && mUris.size > 0) {
					// An image is checked for upload only after its compression has finished; the
					// others start or keep compressing.
					for (mUri in mUris) {
						val ret = isImageCompressed(mUri, sendPost)
						if (ret) {
							isImageUploaded(mUri, sendPost)
						}
					}
				}
			}
		}
	}

	/**
	 * appContext is shared by all instances, and each new PostSendUtils replaces it.
	 */
	companion object {

		private val sendAction: String
		private val newsAction: String
		private val postDoneAction: String
		private val postFinishAction: String
		private var appContext: Context? = null

		init {
			val actions = MService.ActionNames
			newsAction = actions.getSendPostAction()
			sendAction = actions.getPostOkAction()
			// notifySendOutcome sends the failure report under this action name.
			postDoneAction = actions.getPostFailAction()
			postFinishAction = "BROAD_POST_FINISH"
			// the reply actions are read but not kept
			actions.getSendReplyAction()
			actions.getReplyOkAction()
			actions.getReplyFailAction()
		}

		/**
		 * Returns the new sendId, or 0 when context or cid is null. Each Uri becomes a file path
		 * through PhotoPicker before the post is queued.
		 */
		fun createSendPost(context: Context?, cid: String?, uprid: String?, content: String?, uris: ArrayList<Uri>?): Long {
			if (context != null && cid != null) {
				val sendPost = SendPost()
				sendPost.sendId = System.currentTimeMillis()
				sendPost.cid = cid
				sendPost.uprid = uprid
				val mUris = ArrayList<String>()

				if (uris != null) {
					val SIZE = uris.size
					for (i in 0 until SIZE) {
						val uri = uris!![i]
						val mImgPath = PhotoPicker.getPathFromUri(context, uri)
						mUris.add(mImgPath)
					}
				}

				queueSendPost(context, sendPost, content, mUris)

				return sendPost.sendId
			}
			return 0
		}

		fun getPostFinishAction(): String {
			return postFinishAction
		}

		fun getSendAction(): String {
			return sendAction
		}

		fun getNewsAction(): String {
			return newsAction
		}

		fun getAppContext(): Context? {
			return appContext
		}

		/**
		 * The title parameter receives postObserver's cacheName, and receivers of sendAction read
		 * it under intentStringKey.
		 */
		private fun sendRefreshBroadcast(context: Context?, title: String?, bbsid: String?) {
			if (context != null) {
				val intent = Intent(getSendAction())
				intent.putExtra(AppUtils.intentStringKey, title)
				intent.putExtra(AppUtils.intentBbsidKey, bbsid)
				context.sendBroadcast(intent)
			}
		}

		/**
		 * isTypeFortyNine boards open ChannelAct for the current uid, but only when logged in.
		 * Other boards signal open activities to exit, start MainActivity and send a local refresh
		 * broadcast with the bbsid and title.
		 */
		private fun routeAfterSend(context: Context?, title: String?, bbsid: String?) {
			if (context == null) {
				return
			}
			if (AppUtils.isTypeFortyNine(bbsid)) {
				if (AppUtils.isLoggedInOrRedirect()) {
					ChannelAct.launch(SessionManager.getInstance().uid, context)

				}
			} else {
				BaseActivity.postExitSignal()
				MainActivity.start(getAppContext())
				val intent2 = Intent(MainTabLayout.ACTION_REFRESH_BY_POST)
				intent2.putExtra(AppUtils.intentBbsidKey, bbsid)
				intent2.putExtra(AppUtils.intentStringKey, title)
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent2)

			}
		}

		/**
		 * Copies the paths so the caller's list stays untouched, stores the post, then broadcasts
		 * its id under intentIdKey on the news action.
		 */
		private fun queueSendPost(context: Context?, sendPost: SendPost?, content: String?, mUris: ArrayList<String>?) {
			if (context != null && sendPost != null) {
				sendPost.content = content
				val mPicUris = ArrayList<String>()

				if (mUris != null) {
					mPicUris.addAll(mUris)
				}
				if (mPicUris.size > 0) {
					var uri = mPicUris.get(mPicUris.size - 1)
					// drop the trailing "add picture" entry
					if (uri != null && PostAct.addTag.equals(uri)) {
						mPicUris.remove(uri)
					}
				}

				sendPost.setUriList(mPicUris)

				MyApp.getInstance().sendPostMap.put(sendPost.sendId, sendPost)

				val intent = Intent(getNewsAction())
				intent.putExtra(AppUtils.intentIdKey, sendPost.sendId)
				context.sendBroadcast(intent)
			}
		}

		/**
		 * A changed uid sends the update-user-home broadcast, which registerReceiver answers by
		 * fetching the user home into userHomeObserver.
		 */
		fun handleSendResult(context: Context?, authcode: String?, uid: String?) {
			if (!TextUtils.isEmpty(authcode)) {
				SessionManager.getInstance().putAuthCode(authcode)
			}
			if (context != null && SessionManager.getInstance().isUidValid && SessionManager.getInstance().isUidChanged(uid)) {
				context.sendBroadcast(Intent(MService.getUpdateUserHomeAction()))
			}
		}
	}
}
