// Stand-in for the X module: the device's one X account, a fresh token per sign-in; a test may cancel the next sign-in.
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.os.Build
import java.util.UUID

class ProviderXImpl : ProviderX {
    companion object {
        @JvmField var cancelNext = false
    }

    private val userId = UUID.nameUUIDFromBytes("x/${Build.FINGERPRINT}".toByteArray()).mostSignificantBits.toULong().toString()
    override val xClientId = "stand-in-client"

    override fun login(activity: Activity?, callback: (userId: String?, userName: String?, accessToken: String?, msg: String?) -> Unit) {
        if (cancelNext) callback(null, null, null, "canceled by user").also { cancelNext = false }
        else callback(userId, Build.MODEL, UUID.randomUUID().toString(), null)
    }
}
