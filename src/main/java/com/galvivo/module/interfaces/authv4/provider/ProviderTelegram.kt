/*
 * Telegram sign-in for a bot id; its callback gets id, name, token and a message.
 */
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

interface ProviderTelegram {
    val telegramBotId: String?

    fun login(activity: Activity?, callback: (id: String?, name: String?, token: String?, message: String?) -> Unit)
}
