// Stand-in for the Sign in with Apple module: the device's one Apple account, a fresh auth code per sign-in; a test may cancel the next sign-in.
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.os.Build
import java.util.UUID

class ProviderAppleSignInImpl : ProviderAppleSignIn {
    companion object {
        @JvmField var cancelNext = false
    }

    private val userId = UUID.nameUUIDFromBytes("apple/${Build.FINGERPRINT}".toByteArray()).toString()
    override val appleSignInServiceId = "stand-in.service"
    override val appleSignInUrlDefinedRedirectUri = "http://localhost/apple"

    override fun login(activity: Activity?, callback: (code: String?, reason: String?) -> Unit) {
        if (cancelNext) callback(null, "canceled by user").also { cancelNext = false } else callback("$userId:${UUID.randomUUID()}", null)
    }
}
