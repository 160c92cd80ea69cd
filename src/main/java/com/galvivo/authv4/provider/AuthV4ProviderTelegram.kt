/*
 * Signs the player in through a Telegram module loaded by HiveModuleManager, as long as that
 * module reports a non-blank bot id. login checks the module and the bot id, then passes the most
 * recent activity to the module. From the module's callback it stores id, name and token on this
 * adapter and sets isLogIn. logout clears those fields, and friends requests are answered as not
 * supported. Setup errors reach the listener directly on the caller's thread; the other results go
 * through the main thread.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderTelegram

internal object AuthV4ProviderTelegram : AuthV4ProviderAdapter(AuthV4.ProviderType.TELEGRAM) {
    /**
     * Reads the bot id from the lazily loaded module, so a missing module also counts as having no
     * key.
     */
    override fun isProvisionalKey(): Boolean {
        val botId = providerTelegram?.telegramBotId
        return botId.isNullOrBlank().not()
    }

    private val providerTelegram: ProviderTelegram? by lazy {
        HiveModuleManager.getHiveModule(ProviderTelegram::class.java.name) as? ProviderTelegram
    }
    /**
     * There is no in-progress flag here, so overlapping calls each start a module login.
     */
    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4Telegram] Telegram Login")
        if (providerTelegram == null) {
            LoggerImpl.w("[AuthV4Telegram] login - Telegram does not exist.")
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Telegram does not exist."))
            return
        }
        if (!isProvisionalKey()) {
            LoggerImpl.w("[AuthV4Telegram] login - Provisional key does not exist.")
            listener.onProviderLoginListener(ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"))
            return
        }
        providerTelegram?.login(
            HiveActivity.recentActivity
        ) { id: String?, name: String?, token: String?, message: String? ->
            if (id.isNullOrBlank().not() && token.isNullOrBlank().not()) {
                // Success needs a non-blank id and token; name may be null and is stored as it is.
                LoggerImpl.d("[AuthV4Telegram] Login success.\n    id: $id\n    name: $name\n")
                myProviderInfo.providerUserId = id
                userName = name
                userToken = token
                isLogIn = true
                toMainThread(ResultAPI(), listener)
            } else {
                LoggerImpl.d("[AuthV4Telegram] Login, fail to receive data.")
                // The module's message, which may be null, becomes the error text, and fields from
                // any earlier login are left unchanged.
                toMainThread(
                    ResultAPI(
                        -6,
                        ResultAPI.Code.AuthV4ProviderLoginCancel,
                        message
                    ), listener
                )
            }
        } ?: run {
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Telegram does not exist."))
        }
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[AuthV4Telegram] Logout")
        userToken = null
        myProviderInfo.providerUserId = ""
        userName = null
        isLogIn = false
        // The result is posted to mainThreadHandler and then passed through toMainThread, so it is
        // delivered after the fields above have already been cleared.
        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG, "[AuthV4Telegram] logout success.")
            toMainThread(ResultAPI(), listener)
        }
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[AuthV4Telegram] GetFriends - not supported provider.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(-2,ResultAPI.Code.AuthV4NotSupportedProviderType,"[AuthV4Telegram] GetFriends - not supported provider."), null)
        }
    }
}
