// Stand-in for the Weverse module: the device's one Weverse account, a fresh token per sign-in; a test may cancel the next sign-in.
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.os.Build
import java.util.UUID

class ProviderWeverseImpl : ProviderWeverse {
    companion object {
        @JvmField var cancelNext = false
    }

    private val userId = UUID.nameUUIDFromBytes("weverse/${Build.FINGERPRINT}".toByteArray()).toString()
    override val weverseClientId = "stand-in-client"

    override fun login(activity: Activity?, callback: (userId: String?, accessToken: String?, message: String?) -> Unit) {
        if (cancelNext) callback(null, null, "canceled by user").also { cancelNext = false } else callback(userId, UUID.randomUUID().toString(), null)
    }

    override fun logout() {}
}
