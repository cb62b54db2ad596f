/*
 * A started, unbound Android service that listens for send-post broadcasts and looks up the queued
 * post by id in the app's shared sendPostMap. onCreate registers the receiver and onDestroy
 * unregisters it, so the receiver lives as long as the service instance. Each onStartCommand, on
 * Android O and later, creates a notification channel and moves the service to the foreground. The
 * companion object exposes the broadcast action strings through getters, so other screens can
 * build intents that match.
 */
package com.quatafen.tt.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.IBinder
import com.quatafen.tt.R
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.modules.SendPost
import app.util.AppUtils

class MService : Service() {
    /**
     * The action strings are private, so other code reaches them only through these getters. Only
     * sendPostAction is added to this service's own intent filter.
     */
    companion object ActionNames {
        private val sendPostAction = "BROAD_SEND_POST"
        private val postOkAction = "BROAD_POST_OK"
        private val postFailAction = "BROAD_POST_FAIL"
        private val sendReplyAction = "BROAD_SEND_REPLY"
        private val replyOkAction = "BROAD_REPLY_OK"
        private val replyFailAction = "BROAD_REPLY_FAIL"
        private val updateUserHomeAction = "BROAD_UPDATE_USERHOME"

        fun getPostFailAction(): String = postFailAction

        fun getPostOkAction(): String = postOkAction

        fun getReplyFailAction(): String = replyFailAction

        fun getReplyOkAction(): String = replyOkAction

        fun getSendPostAction(): String = sendPostAction

        fun getSendReplyAction(): String = sendReplyAction

        fun getUpdateUserHomeAction(): String = updateUserHomeAction

        /**
         * Called by the screens that send, before they send: makes sure the app's post sender,
         * whose receiver sends queued posts, is running.
         */
        fun startService(context: Context) {
            MyApp.getInstance().postSender
        }
    }

    /**
     * Alias for this, used as the Context when building the channel and notification.
     */
    private val service: MService = this
    private var handler: Handler? = null
    private var receiver: BroadcastReceiver? = null
    private val messageWhat: Int = 3
    private val maxBufferSize: Int = 512000

    fun startAsForeground() {
        // Notification channels and the channel-id builder exist only from API 26, so on older
        // versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Reusing the same channel id on every start does not create a second channel.
            nm.createNotificationChannel(
                NotificationChannel(
                    "CHANNEL_ID_SERVICE",
                    service.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )

            val notification: Notification =
                Notification.Builder(service, "CHANNEL_ID_SERVICE")
                    .build()

            // The fixed id 1 means repeated start commands replace one notification.
            startForeground(1, notification)

            handler?.sendEmptyMessageDelayed(messageWhat, 1000)
        }
    }

    fun initHandler() {}

    fun handlePost(send: SendPost?) {}

    fun findPost(id: Long): SendPost? {
        // Returns null when the map has no entry for the id.
        return MyApp.getInstance().sendPostMap[id]
    }

    fun registerSendReceiver() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.action != null) {
                    if (intent.action!! == sendPostAction) {
                        // Zero is the default for a missing extra, so an id of 0 is treated as
                        // absent and the broadcast is ignored.
                        val id = intent.getLongExtra(AppUtils.intentIdKey, 0)
                        if (id != 0L) handlePost(findPost(id))
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(sendPostAction)
        registerReceiver(receiver, intentFilter)
    }

    fun unregisterSendReceiver() {
        // Copied into a local so the nullable property smart-casts to non-null.
        val receiver = this.receiver
        if (receiver != null)
            unregisterReceiver(receiver)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Returning null means clients cannot bind; the service is only started.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        initHandler()
        // onCreate runs once per instance, before the first onStartCommand, so the receiver is in
        // place before the service goes foreground.
        registerSendReceiver()
    }

    override fun onDestroy() {
        unregisterSendReceiver()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startAsForeground()
        return super.onStartCommand(intent, flags, startId)
    }
}
