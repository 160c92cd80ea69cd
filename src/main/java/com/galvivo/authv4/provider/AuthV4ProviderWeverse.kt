/*
 * Adapts an optionally loaded Weverse module to the AuthV4 provider interface as one shared
 * object. login checks three things in order: the module is present, it has a non-blank client id,
 * and no earlier login is still waiting. It then hands the recent activity to the module and turns
 * the callback into a stored user id, token and login flag plus a ResultAPI. logout clears that
 * same state and reports success. Friend and profile lookups always answer not supported.
 */
package com.galvivo.authv4.provider

import androidx.annotation.MainThread
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderWeverse

internal object AuthV4ProviderWeverse : AuthV4ProviderAdapter(AuthV4.ProviderType.WEVERSE) {
    /**
     * The value is computed once on first access and cached by lazy, even when it is null. The as?
     * cast turns a missing or differently typed module into null, which each method here checks.
     */
    private val weverse by lazy {
        HiveModuleManager.getHiveModule(ProviderWeverse::class.java.name) as? ProviderWeverse
    }

    // Guards against a second login request while one is still running
    private var isLoginProgress = false

    @MainThread
    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i("[AuthV4ProviderWeverse] Weverse Login")

        if (weverse == null) {
            LoggerImpl.w("[AuthV4ProviderWeverse] login - Weverse does not exist.")
            val resultAPI = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Weverse does not exist.")
            listener.onProviderLoginListener(resultAPI)
            return
        }

        // This failure goes through toMainThread instead of calling the listener directly as the
        // missing-module case above does.
        if (isProvisionalKey() == false) {
            return toMainThread(ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"), listener)
        }

        if (isLoginProgress) {
            LoggerImpl.w("[AuthV4ProviderWeverse] login in progress")
            return toMainThread(ResultAPI(-3, ResultAPI.Code.AuthV4WeverseInProgressLoginLogout, "[AuthV4ProviderWeverse] login in progress"), listener)
        }

        // The flag is set before the module call and cleared first thing in its callback, so a
        // second login arriving in between gets the -3 in-progress result.
        isLoginProgress = true
        weverse?.login(HiveActivity.getRecentActivity()) { userId, accessToken, message ->
            isLoginProgress = false
            // Both values must be non-blank to count as logged in. For example, userId "u1" with a
            // blank token takes the else branch, which wipes any earlier session and reports -6
            // with the module's message.
            if (userId.isNullOrBlank() == false && accessToken.isNullOrBlank() == false) {
                this.myProviderInfo.providerUserId = userId
                this.userToken = accessToken
                this.isLogIn = true
                toMainThread(ResultAPI(), listener)
            } else {
                this.myProviderInfo.providerUserId = ""
                this.userToken = null
                this.isLogIn = false
                toMainThread(
                    ResultAPI(-6, ResultAPI.Code.AuthV4WeverseLoginCancel, message),
                    listener
                )
            }
        } ?: run {
            // This branch is reached only when the weverse?.login expression yields null.
            listener.onProviderLoginListener(
                ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Weverse does not exist.")
            )
        }
    }

    @MainThread
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i("[AuthV4ProviderWeverse] Weverse Logout")

        // The state is cleared and success reported whether or not the module is present.
        weverse?.logout()
        this.myProviderInfo.providerUserId = ""
        this.userToken = null
        this.isLogIn = false

        toMainThread(ResultAPI(), listener)
    }

    @MainThread
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // bRemoveProviderAlso is ignored, so both overloads behave the same.
        logout(logoutListener)
    }

    override fun isProvisionalKey(): Boolean {
        // Returns true only when the module is loaded and exposes a non-blank weverseClientId.
        weverse?.let {
            if (it.weverseClientId.isNullOrBlank() == false) {
                return true
            }
        }
        return false
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4ProviderWeverse] getFriends() - not supported.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(-2, ResultAPI.Code.AuthV4WeverseNotSupported, "[AuthV4ProviderWeverse] getFriends() - not supported."), null)
        }
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w("[AuthV4ProviderWeverse] getProfile() - not supported.")
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(ResultAPI(-2, ResultAPI.Code.AuthV4WeverseNotSupported, "[AuthV4ProviderWeverse] getProfile() - not supported."))
        }
    }
}
