package com.galvivo.base

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.galvivo.HiveActivity
import com.galvivo.core.HiveCoreInitializer
import java.util.Locale

/** Facts about the device and the app, and the app-wide actions the SDK takes. */
object Android {

    /** The game's version name, or null before the SDK has its context. */
    val appVersion: String?
        get() = if (!HiveCoreInitializer.isInitContextInitialized()) null else HiveCoreInitializer.initContext.let {
            try {
                it.packageManager.getPackageInfo(it.packageName, 0).versionName
            } catch (e: Exception) {
                null
            }
        }
    val country: String? get() = Locale.getDefault().country
    val language: String? get() = Locale.getDefault().language
    val deviceModel: String? get() = Build.MODEL

    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    /** Exits the game: closes every activity of its task. */
    fun finish() {
        runOnMainThread { HiveActivity.recentActivity?.finishAffinity() }
    }
}
