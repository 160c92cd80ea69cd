/*
 * Handles a tap on a push notification action by dismissing the notification that sent it,
 * clearing its group summary, and, for a CURL action with a non-empty URL, queuing background
 * work. The intent extras carry noticeID, groupId, actionType and action. The URL reaches
 * PushActionWorker through WorkManager input data under the key "actionUrl". A connected-network
 * constraint makes the request wait for connectivity.
 */
package com.galvivo.push.action

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.galvivo.logger.LoggerImpl

internal class PushActionReceiver : BroadcastReceiver() {

    enum class PushActionType {
        CURL,
        CLOSE
    }

    override fun onReceive(context: Context, intent: Intent) {
        LoggerImpl.i("[PushActionReceiver] onReceive data " + intent.extras)
        // -1 stands for a missing extra, so only a notification id that is actually present gets
        // cancelled.
        val noticeId = intent.getIntExtra("noticeID", -1)
        if (noticeId != -1) {
            val manager = NotificationManagerCompat.from(context)
            manager.cancel(noticeId)
        }
        // A null groupId and an empty groupId both end up as "", which skips the group cleanup
        // below.
        val groupId = intent.extras?.getString("groupId")?.takeIf { it.isNotEmpty() } ?: ""
        LoggerImpl.i("[PushActionReceiver] groupId $groupId")
        if (groupId.isNotEmpty()) {
            // Cancel the group summary once it is the only notification of the group left.
            Handler(Looper.getMainLooper()).postDelayed({
                // The summary notification is cancelled by the hash of the group key, so it must
                // have been posted under that id. For example, with a summary and one child,
                // tapping the child leaves a count of 1 and the summary is removed.
                val nid = groupId.hashCode()
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val currentNotifications = notificationManager.activeNotifications
                var count = 0
                currentNotifications.forEach { notification ->
                    if (groupId == NotificationCompat.getGroup(notification.notification)) {
                        count++
                    }
                }
                if (count == 1) {
                    NotificationManagerCompat.from(context).cancel(nid)
                }
            }, 100L)
        }
        val actionTypeStr = intent.getStringExtra("actionType")
        // Any value other than exactly "CURL", null included, becomes CLOSE. CLOSE does nothing
        // beyond the dismissal above.
        val type = when (actionTypeStr) {
            "CURL" -> PushActionType.CURL
            else -> PushActionType.CLOSE
        }
        val actionUrl = intent.getStringExtra("action") ?: ""
        if (actionUrl.isNotEmpty() && type == PushActionType.CURL) {
            LoggerImpl.i("[PushActionReceiver] Starting with URL: $actionUrl")

            val data = workDataOf("actionUrl" to actionUrl)

            // WorkManager holds the request until a network connection exists.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val oneTimeWorkRequest = OneTimeWorkRequestBuilder<PushActionWorker>()
                .setInputData(data)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest)
        } else {
            LoggerImpl.w("[PushActionReceiver] URL is missing in the Intent")
        }
    }
}
