package com.galvivo.push

import android.app.Activity
import android.content.Context
import com.galvivo.Push
import com.galvivo.base.Property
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

    /** Stores the agreement flags that registrations send, then registers the token with them. */
    fun setRemotePush(agreement: Push.RemotePush) {
        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NOTICE, agreement.isAgreeNotice.toString())
        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NIGHT, agreement.isAgreeNight.toString())
        Property.INSTANCE.writeProperties()
        remotePush?.registerToken(agreement, "setRemotePush")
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
