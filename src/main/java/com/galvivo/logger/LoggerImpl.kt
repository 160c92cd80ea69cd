package com.galvivo.logger

import android.util.Log

/**
 * The SDK's log. Debug lines are written only while [logEnable] is on; info and warnings always.
 * The L and R forms mark the local and the remote (server) side of an exchange; both go to logcat.
 */
object LoggerImpl {

    private const val TAG = "Hive"

    var logEnable = false

    fun v(tag: String, msg: String) { if (logEnable) Log.v(tag, msg) }
    fun d(tag: String, msg: String) { if (logEnable) Log.d(tag, msg) }
    fun i(tag: String, msg: String) { Log.i(tag, msg) }
    fun w(tag: String, msg: String) { Log.w(tag, msg) }

    fun d(msg: String) = d(TAG, msg)
    fun i(msg: String) = i(TAG, msg)
    fun w(msg: String) = w(TAG, msg)

    fun dL(tag: String, msg: String) = d(tag, "[L] $msg")
    fun dR(tag: String, msg: String) = d(tag, "[R] $msg")
    fun iL(tag: String, msg: String) = i(tag, "[L] $msg")
    fun iR(tag: String, msg: String) = i(tag, "[R] $msg")
    fun wL(tag: String, msg: String) = w(tag, "[L] $msg")
    fun wR(tag: String, msg: String) = w(tag, "[R] $msg")
    fun dL(msg: String) = dL(TAG, msg)
    fun dR(msg: String) = dR(TAG, msg)
    fun wL(msg: String) = wL(TAG, msg)
    fun wR(msg: String) = wR(TAG, msg)

    fun apiCalledLog(tag: String, msg: String) = i(tag, "[API called] $msg")
    fun apiReturnLog(tag: String, msg: String) = i(tag, "[API return] $msg")
    fun apiCallbackLog(tag: String, apiName: String, msg: String) = i(tag, "[API callback] $apiName: $msg")

    /** "Class.method" of the frame [depth] calls above the caller of this (1 = the caller itself). */
    fun getCallMethodName(depth: Int): String {
        val frames = Thread.currentThread().stackTrace
        // frames[0] is getStackTrace, frames[1] this method.
        val frame = frames.getOrNull(1 + depth) ?: return ""
        return "${frame.className.substringAfterLast('.')}.${frame.methodName}"
    }
}
