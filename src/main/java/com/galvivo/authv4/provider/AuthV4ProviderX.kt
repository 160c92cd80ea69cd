/*
 * Bridges an optionally loaded X module to the AuthV4 provider interface as one shared object.
 * login requires the module and a non-blank xClientId, then passes the recent activity to the
 * module. When the module's callback supplies a non-blank user id and token, they are stored with
 * the user name and the provider is marked logged in. logout only clears that stored state without
 * calling the module, and getFriends always answers not supported.
 */
package com.galvivo.authv4.provider

import androidx.annotation.AnyThread
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderX

internal object AuthV4ProviderX : AuthV4ProviderAdapter(AuthV4.ProviderType.X) {

    /**
     * The value is cached by lazy after the first lookup, including a null result. as? makes an
     * absent or differently typed module null.
     */
    private val providerX by lazy { HiveModuleManager.getHiveModule(ProviderX::class.java.name) as? ProviderX }

    override fun isProvisionalKey(): Boolean {
        providerX?.let {
            if (it.xClientId.isNullOrBlank() == false) return true
        }

        return false
    }

    @AnyThread
    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4ProviderX] X Login")

        if (providerX == null) {
            LoggerImpl.w("[AuthV4ProviderX] login - X does not exist.")
            val resultAPI = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "X does not exist.")
            listener.onProviderLoginListener(resultAPI)
            return
        }

        // These early failures call the listener directly on the calling thread, while results
        // from the module callback go through toMainThread.
        if (isProvisionalKey() == false) {
            LoggerImpl.w("[AuthV4ProviderX] login - Provisional key does not exist.")
            val resultAPI = ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist")
            listener.onProviderLoginListener(resultAPI)
            return
        }

        val activity = HiveActivity.getRecentActivity()

        // A blank userId or accessToken yields -6 AuthV4ProviderLoginCancel with the module's msg
        // and leaves any earlier stored token, id and name untouched. The ?: run branch runs only
        // if this whole expression yields null.
        providerX?.login(activity) { userId, userName, accessToken, msg ->
            if (userId.isNullOrBlank() == true || accessToken.isNullOrBlank() == true) {
                LoggerImpl.d("[Provider X] Login, fail to receive accessToken.")
                val resultAPI = ResultAPI(-6, ResultAPI.Code.AuthV4ProviderLoginCancel, msg)
                toMainThread(resultAPI, listener)
                return@login
            }

            LoggerImpl.d("[AuthV4ProviderX] Login success.\n    id: $userId\n    name: $userName\n")
            this.userToken = accessToken
            this.myProviderInfo.providerUserId = userId
            this.userName = userName
            this.isLogIn = true

            val resultAPI = ResultAPI()
            toMainThread(resultAPI, listener)
        } ?: run {
            val resultAPI = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "X does not exist.")
            listener.onProviderLoginListener(resultAPI)
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider X] Logout")
        // The state is cleared synchronously here, before the result is posted, so callers
        // checking isLogIn right after this call already see false.
        this.userToken = null
        this.myProviderInfo.providerUserId = ""
        this.userName = null
        this.isLogIn = false

        // The result is first posted to mainThreadHandler and then passed through toMainThread.
        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG, "[Provider X] logout success.")
            toMainThread(ResultAPI(), listener)
        }
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // bRemoveProviderAlso is ignored.
        logout(logoutListener)
    }

    @AnyThread
    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider X] GetFriends - not supported provider.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "[Provider X] GetFriends - not supported provider."), null
            )
        }
    }
}
