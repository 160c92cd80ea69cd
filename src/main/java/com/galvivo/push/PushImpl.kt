package com.galvivo.push

import android.app.Activity
import android.content.Context
import com.galvivo.push.google.fcm.Fcm
import com.galvivo.standalone.HiveLifecycle

/**
 * Owns the device's push client and hands it the SDK's lifecycle and sign-in events.
 */
object PushImpl {

    enum class RemotePushType { FCM, ADM, FA2U }

    private var remotePush: BaseRemotePush? = null

    /** Creates the FCM client once, then fetches its token and registers it. */
    fun initialize(context: Context, cachedAccount: HiveLifecycle.HiveAccount? = null) {
        val push = remotePush ?: Fcm(context.applicationContext, RemotePushType.FCM).also { remotePush = it }
        push.initialize(cachedAccount)
        push.isInitializedPush = true
    }

    fun onStart(activity: Activity) {
        remotePush?.onStart(activity)
    }

    fun onLogin() {
        remotePush?.onLogin()
    }

    fun onLogout() {
        remotePush?.onLogout()
    }
}
