// Stand-in for the Telegram module: the device's one Telegram account, a fresh token per sign-in; a test may cancel the next sign-in.
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.os.Build
import java.util.UUID

class ProviderTelegramImpl : ProviderTelegram {
    companion object {
        @JvmField var cancelNext = false
    }

    private val id = (UUID.nameUUIDFromBytes("telegram/${Build.FINGERPRINT}".toByteArray()).mostSignificantBits ushr 32).toString()
    override val telegramBotId = "stand-in-bot"

    override fun login(activity: Activity?, callback: (id: String?, name: String?, token: String?, message: String?) -> Unit) {
        if (cancelNext) callback(null, null, null, "canceled by user").also { cancelNext = false }
        else callback(id, Build.MODEL, UUID.randomUUID().toString(), null)
    }
}
