/*
 * Signs the player in through a VK module loaded by HiveModuleManager, as long as that module
 * reports a non-blank client id. login checks the module and the client id and passes the most
 * recent activity to the module. It then copies the returned user's token, id, name and avatar,
 * plus the client id, onto this adapter. logout clears the token, user id and name and sets
 * isLogIn to false; friends requests are answered as not supported. Setup errors reach the
 * listener directly on the caller's thread; the other results go through the main thread.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderVk

internal object AuthV4ProviderVk : AuthV4ProviderAdapter(AuthV4.ProviderType.VK) {
    /**
     * A missing module gives a null client id, which counts as having no key.
     */
    override fun isProvisionalKey(): Boolean {
        val vkClientId = providerVk?.vkClientId
        return !(vkClientId.isNullOrBlank())
    }

    private val providerVk: ProviderVk? by lazy {
        HiveModuleManager.getHiveModule(ProviderVk::class.java.name) as? ProviderVk
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4ProviderVk] VK Login")
        if (providerVk == null) {
            LoggerImpl.w("[AuthV4ProviderVk] login - VK does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "VK does not exist."
                )
            )
            return
        }
        if (!isProvisionalKey()) {
            LoggerImpl.w("[AuthV4ProviderVk] login - Provisional key does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist"
                )
            )
            return
        }
        providerVk?.login(HiveActivity.recentActivity) { user: ProviderVk.VkUser?, message: String? ->
            if (user != null) {
                LoggerImpl.d("[AuthV4ProviderVk] Login success.\n    $user\n")

                userToken = user.idToken
                // providerAppId is set only here, from the module's client id.
                myProviderInfo.providerAppId = providerVk?.vkClientId
                myProviderInfo.providerUserId = user.id
                userName = user.name
                userProfileImage = user.avatar
                isLogIn = true
                toMainThread(ResultAPI(), listener)
            } else {
                // Only a null user fails; the module's message is passed on as the error text, and
                // earlier login fields stay as they were.
                LoggerImpl.d("[Provider VK] Login, fail to receive accessToken.")
                toMainThread(
                    ResultAPI(
                        -6,
                        ResultAPI.Code.AuthV4ProviderLoginCancel,
                        message
                    ), listener
                )
            }
        } ?: run {
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "VK does not exist."
                )
            )
        }
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
    /**
     * providerAppId and userProfileImage are not reset here, so they keep the values from the last
     * successful login.
     */
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider VK] Logout")
        userToken = null
        myProviderInfo.providerUserId = ""
        userName = null
        isLogIn = false
        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG, "[Provider VK] logout success.")
            toMainThread(ResultAPI(), listener)
        }
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider VK] GetFriends - not supported provider.")
        // The fixed answer is still posted, so the listener is called from the main thread rather
        // than inside getFriends.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[Provider VK] GetFriends - not supported provider."
                ), null
            )
        }
    }
}
