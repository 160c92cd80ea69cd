/*
 * Connects an optionally loaded Xiaomi module to the AuthV4 provider interface as one shared
 * object. No client id is required, so login fails early only when the module is missing. The
 * module's login callback reports a success flag, a state code and a message along with user data.
 * Only a successful call with a non-blank id and token is stored as a session. logout asks the
 * module to sign out and clears the stored session inside that module callback.
 */
package com.galvivo.authv4.provider

import androidx.annotation.AnyThread
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderXiaomi

internal object AuthV4ProviderXiaomi : AuthV4ProviderAdapter(AuthV4.ProviderType.XIAOMI) {

    /**
     * The value is computed once and cached by lazy, including a null result. as? turns an absent
     * module into null.
     */
    private val providerXiaomi by lazy { HiveModuleManager.getHiveModule(ProviderXiaomi::class.java.name) as? ProviderXiaomi }

    /**
     * Returns true unconditionally, so the key check in login never fails.
     */
    override fun isProvisionalKey(): Boolean {
        return true
    }

    @AnyThread
    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4ProviderXiaomi] Xiaomi Login")

        if (providerXiaomi == null) {
            LoggerImpl.w("[AuthV4ProviderXiaomi] login - Xiaomi does not exist.")
            val resultAPI = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Xiaomi does not exist.")
            listener.onProviderLoginListener(resultAPI)
            return
        }

        if (isProvisionalKey() == false) {
            LoggerImpl.w("[AuthV4ProviderXiaomi] login - Provisional key does not exist.")
            val resultAPI = ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist")
            listener.onProviderLoginListener(resultAPI)
            return
        }

        // The most recent activity is passed to the module as the context for its login flow.
        val activity = HiveActivity.getRecentActivity()

        // A session needs success plus a non-blank userId and accessToken. On failure the message
        // combines msg and stateCode, so msg "cancelled" with stateCode 2 becomes "cancelled(2)".
        providerXiaomi?.login(activity) { success, stateCode, msg, userId, userName, accessToken ->
            if (success == false || userId.isNullOrBlank() == true || accessToken.isNullOrBlank() == true) {
                LoggerImpl.d("[AuthV4ProviderXiaomi] Login failed to receive accessToken.($msg[$stateCode])")
                val resultAPI = ResultAPI(-6, ResultAPI.Code.AuthV4ProviderLoginCancel, "$msg($stateCode)")
                toMainThread(resultAPI, listener)
                return@login
            }

            LoggerImpl.d("[AuthV4ProviderXiaomi] Login success.\n    userId: $userId\n    nickname: $userName\n")
            this.userToken = accessToken
            this.myProviderInfo.providerUserId = userId
            this.userName = userName
            this.isLogIn = true

            val resultAPI = ResultAPI()
            toMainThread(resultAPI, listener)
        } ?: run {
            val resultAPI = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "ProviderXiaomi does not exist.")
            listener.onProviderLoginListener(resultAPI)
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4ProviderXiaomi] Logout")

        // The stored token, ids and login flag change only inside this callback, so isLogIn stays
        // true until the module answers. The elvis branch, taken when this expression yields null,
        // reports success without clearing them.
        providerXiaomi?.logout(HiveActivity.getRecentActivity()) { success, stateCode, msg ->
            this.userToken = null
            this.myProviderInfo.providerUserId = ""
            this.userName = null
            this.isLogIn = false

            mainThreadHandler.post {
                LoggerImpl.d(AuthV4.TAG, "[AuthV4ProviderXiaomi] logout $success. $msg($stateCode)")
                // A success result is reported whatever success is; success, msg and stateCode are only logged.
                toMainThread(ResultAPI(), listener)
            }
        } ?: toMainThread(ResultAPI(), listener)
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // bRemoveProviderAlso is ignored.
        logout(logoutListener)
    }

    @AnyThread
    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[AuthV4ProviderXiaomi] GetFriends - not supported provider.")
        // The reply carries a null friends list and -2 AuthV4NotSupportedProviderType, delivered
        // through mainThreadHandler.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "[AuthV4ProviderXiaomi] GetFriends - not supported provider."), null
            )
        }
    }
}
