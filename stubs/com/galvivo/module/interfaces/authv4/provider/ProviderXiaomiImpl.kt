// Stand-in for the Xiaomi module: the device's one Xiaomi account, a fresh session per sign-in; a test may cancel the next sign-in.
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.os.Build
import java.util.UUID

class ProviderXiaomiImpl : ProviderXiaomi {
    companion object {
        @JvmField var cancelNext = false
    }

    private val userId = (UUID.nameUUIDFromBytes("xiaomi/${Build.FINGERPRINT}".toByteArray()).mostSignificantBits ushr 24).toString()

    override fun login(
        activity: Activity?,
        callback: (success: Boolean, stateCode: Int, msg: String?, userId: String?, userName: String?, accessToken: String?) -> Unit
    ) {
        if (cancelNext) callback(false, -12, "cancel", null, null, null).also { cancelNext = false }
        else callback(true, 0, "success", userId, Build.MODEL, UUID.randomUUID().toString())
    }

    override fun logout(activity: Activity?, callback: (success: Boolean, stateCode: Int, msg: String?) -> Unit) = callback(true, 10001, "exit")
}
