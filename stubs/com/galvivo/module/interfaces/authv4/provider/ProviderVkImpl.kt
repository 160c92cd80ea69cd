// Stand-in for the VK module: the device's one VK account, a fresh token per sign-in; a test may cancel the next sign-in.
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.os.Build
import java.util.UUID

class ProviderVkImpl : ProviderVk {
    companion object {
        @JvmField var cancelNext = false
    }

    private val id = (UUID.nameUUIDFromBytes("vk/${Build.FINGERPRINT}".toByteArray()).mostSignificantBits ushr 33).toString()
    override val vkClientId = "stand-in-client"

    override fun login(activity: Activity?, callback: (user: ProviderVk.VkUser?, message: String?) -> Unit) {
        if (cancelNext) callback(null, "canceled by user").also { cancelNext = false }
        else callback(ProviderVk.VkUser(id, UUID.randomUUID().toString(), Build.MODEL, null), null)
    }
}
