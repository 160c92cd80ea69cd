package com.galvivo.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.json.JSONObject

/** Puts [value] under [key], leaving [json] as it was when the value cannot be stored. */
fun put(json: JSONObject, key: String, value: Any?) {
    try {
        json.put(key, value)
    } catch (e: Exception) {
        Logger.w("put($key) failed: $e")
    }
}

/** Starts [intent]; a failure to start (no such activity, not allowed) goes to [fail], not up. */
fun Context.startActivityCatching(intent: Intent, fail: ((Exception) -> Unit)? = null) {
    try {
        startActivity(intent)
    } catch (e: Exception) {
        Logger.w("startActivity failed: $e")
        fail?.invoke(e)
    }
}

/** Like [startActivityCatching], for a result delivered to this activity under [requestCode]. */
fun Activity.startActivityForResultCatching(intent: Intent, requestCode: Int) {
    try {
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode)
    } catch (e: Exception) {
        Logger.w("startActivityForResult failed: $e")
    }
}
