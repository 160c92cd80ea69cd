/*
 * Signs the player in through a Steam module found at runtime in HiveModuleManager, and keeps the
 * resulting Steam id and token on this singleton adapter. login checks that the module exists and
 * that no other login is running. It then hands the module the most recent activity and waits for
 * the callback to fill or clear providerUserId, userToken and isLogIn. logout clears the same
 * fields, and friends and profile requests are answered as not supported. A missing module is
 * reported to the listener at once on the caller's thread; the other results go through the main
 * thread.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderSteam

internal object AuthV4ProviderSteam : AuthV4ProviderAdapter(AuthV4.ProviderType.STEAM) {
    /**
     * Set before the module call and cleared at the start of its callback, so a second login in
     * between gets -3 AuthV4InProgress instead of starting another one.
     */
    private var isLoginProgress: Boolean = false
    override fun isProvisionalKey(): Boolean { return true }    // no need key

    /**
     * Looked up once on first use; if the cast yields null the module is absent, and the cached
     * null is kept for the life of the object.
     */
    private val steam: ProviderSteam? by lazy {
        HiveModuleManager.getHiveModule(ProviderSteam::class.java.name) as? ProviderSteam
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i("[AuthV4ProviderSteam] Steam Login")
        if (steam == null) {
            LoggerImpl.w("[AuthV4ProviderSteam] login - Steam does not exist.")
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing,"Steam does not exist."))
            return
        }
        if (!isProvisionalKey()) {
            toMainThread(ResultAPI(-1,ResultAPI.Code.AuthV4ProviderMissingKey,"Provisional key does not exist"), listener)
            return
        }
        if(isLoginProgress) {
            LoggerImpl.w("[AuthV4ProviderSteam] login in progress")
            toMainThread(ResultAPI(-3, ResultAPI.Code.AuthV4InProgress,"[AuthV4ProviderSteam] login in progress"), listener)
            return
        }
        isLoginProgress = true
        steam?.login(HiveActivity.recentActivity) { idToken: String?, steamId: String? ->
            isLoginProgress = false
            // Both values must be non-blank; for example, a token with a null steamId falls to the
            // else branch and is reported as -6 cancel.
            if(idToken.isNullOrBlank().not() && steamId.isNullOrBlank().not()) {
                this.myProviderInfo.providerUserId = steamId
                this.userToken = idToken
                this.isLogIn = true
                toMainThread(ResultAPI(), listener)
            }else {
                // Failure also wipes any earlier login, so a failed attempt leaves no earlier
                // Steam id or token behind.
                myProviderInfo.providerUserId = ""
                userToken = null
                isLogIn = false
                toMainThread(ResultAPI(-6, ResultAPI.Code.AuthV4ProviderLoginCancel), listener)
            }
        } ?: run {
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing,"Steam does not exist."))
        }
    }

    /**
     * bRemoveProviderAlso is not used, so both overloads clear the same state.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso:Boolean) {
        logout(logoutListener)
    }
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i("[AuthV4ProviderSteam] Steam Logout")
        myProviderInfo.providerUserId = ""
        userToken = null
        isLogIn = false
        toMainThread(ResultAPI(), listener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4ProviderSteam] getFriends() - not supported.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(-2,ResultAPI.Code.AuthV4NotSupportedProviderType,"[AuthV4ProviderSteam] getFriends() - not supported."), null)
        }
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w("[AuthV4ProviderSteam] getProfile() - not supported.")
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(ResultAPI(-2,ResultAPI.Code.AuthV4NotSupportedProviderType,"[AuthV4ProviderSteam] getProfile() - not supported."))
        }
    }
}
