// Stand-in for the Steam module: the device's one Steam account, a fresh token per sign-in; a test may cancel the next sign-in.
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.os.Build
import java.util.UUID

class ProviderSteamImpl : ProviderSteam {
    companion object {
        @JvmField var cancelNext = false
    }

    private val steamId = UUID.nameUUIDFromBytes("steam/${Build.FINGERPRINT}".toByteArray()).mostSignificantBits.toULong().toString()

    override fun login(activity: Activity?, callback: (idToken: String?, steamId: String?) -> Unit) {
        if (cancelNext) callback(null, null).also { cancelNext = false } else callback(UUID.randomUUID().toString(), steamId)
    }
}
