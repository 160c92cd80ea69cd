package com.galvivo.push

import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import org.json.JSONObject

/**
 * Stored state of received pushes.
 */
object PushConfig {

    private const val PREFS = "hive_push_config"
    private const val KEY_RECEIVED_PUSH = "received_push"

    /** Keeps the extras of the last opened push as a JSON object. */
    fun saveReceivedPush(context: Context, extras: Bundle) {
        val json = JSONObject()
        for (key in extras.keySet()) json.put(key, extras.get(key)?.toString())
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_RECEIVED_PUSH, json.toString()).apply()
    }

    /** The badge counts the app's notifications, so it is cleared by removing them. */
    fun clearBadge(context: Context) {
        NotificationManagerCompat.from(context).cancelAll()
    }
}

/**
 * Messages stacked per notice id.
 */
object MsgsOfNoticeID {

    private const val PREFS = "hive_push_msgs_of_notice_id"

    fun clearAllMsgs(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
