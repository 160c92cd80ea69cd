/*
 * Signs a user in through a Google Play Games module that is looked up at runtime, then turns its
 * server auth code into a user ID and token. login first asks the module whether the player is
 * already authenticated and falls back to an interactive sign-in. Either path ends in
 * signInSuccessful, which sends the code and the module's redirect URI to
 * AuthV4Network.getAuthIdpToken. On a usable reply it stores the ID and token and sets isLogIn.
 * getPlayerId reuses that exchange without the interactive fallback, logout only clears the stored
 * state, and friend lists are not offered.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames

object AuthV4ProviderGooglePlayGames : AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE_PLAY_GAMES) {

    override fun getFriends(listener: AuthV4ProviderAdapter.ProviderFriendsListener) {
        val message = "[AuthV4GooglePlayGames] getFriends() - Google is not supported provider."
        LoggerImpl.w(message)
        // The failure is posted rather than passed at once, so the listener does not run inside
        // this call.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(-2, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, message), null)
        }
    }

    override fun isProvisionalKey() : Boolean {
        // True only when the module was found and its server client ID holds a non-whitespace
        // character; a missing module gives false.
        return googlePlayGames?.playGamesServerClientId?.isNotBlank() ?: false
    }

    override fun login(listener: AuthV4ProviderAdapter.ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GooglePlayGames] login()")

        // The module check comes before the key check because isProvisionalKey would also be false
        // for a missing module and would report the less precise missing-key error.
        if (googlePlayGames == null) {
            LoggerImpl.w("[AuthV4GooglePlayGames] login - GooglePlayGames does not exist.")

            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "GooglePlayGames does not exist."))
            return
        }

        if (!isProvisionalKey()) {
            LoggerImpl.w("[AuthV4GooglePlayGames] login - Provisional key does not exist.")

            listener.onProviderLoginListener(ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"))
            return
        }

        googlePlayGames?.apply {
            // A code from the silent check skips the sign-in UI; only a null code leads to signIn,
            // and failReason from this first check is dropped.
            isAuthenticated { authCode: String?, failReason: String? ->
                if (authCode != null) {
                    LoggerImpl.d("[AuthV4GooglePlayGames] login - Authenticated")

                    signInSuccessful(authCode) { result, _, _ ->
                        listener.onProviderLoginListener(result)
                    }

                } else {
                    googlePlayGames?.apply {
                        signIn { signInAuthCode: String?, signInFailReason: String? ->
                            if (signInAuthCode != null) {
                                LoggerImpl.d("[AuthV4GooglePlayGames] login - Sign-In successful.")
                                signInSuccessful(signInAuthCode) { result, _, _ ->
                                    listener.onProviderLoginListener(result)
                                }

                            } else {
                                LoggerImpl.w("[AuthV4GooglePlayGames] login - Sign-In failed : $signInFailReason")
                                // signInFailReason may be null, giving a result with no message.
                                listener.onProviderLoginListener(ResultAPI(-8, ResultAPI.Code.AuthV4ProviderLoginError, signInFailReason))
                            }
                        }
                    }
                }
            }
            return
        }

        LoggerImpl.w("[AuthV4GooglePlayGames] login - Create the Google Api Client failed.")

        listener.onProviderLoginListener(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidProviderType, "Create the Google Api Client failed."))
    }

    override fun logout(logoutListener: AuthV4ProviderAdapter.ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    override fun logout(listener: AuthV4ProviderAdapter.ProviderLogoutListener) {
        LoggerImpl.d("[AuthV4GooglePlayGames] logout()")

        // Fields are cleared only when logged in, but the listener always gets ResultAPI(), so a
        // second logout also reports success.
        if (isLogIn) {
            // Set properties.
            myProviderInfo.providerUserId = ""
            myProviderInfo.providerAppId = null
            userName = null
            userProfileImage = null
            userToken = null

            // Set status.
            isLogIn = false
        }

        listener.onProviderLogoutListener(ResultAPI())
    }

    /**
     * Reports the result, player ID and token through callback. Unlike login, it never starts an
     * interactive sign-in, so an unauthenticated player yields -8 with the module's failReason.
     */
    fun getPlayerId(callback: (ResultAPI, String?, String?) -> Unit) {
        googlePlayGames?.isAuthenticated { authCode: String?, failReason: String? ->
            if (authCode != null) {
                LoggerImpl.d("[AuthV4GooglePlayGames] getPlayerId - Authenticated")

                signInSuccessful(authCode, callback)

            } else {
                LoggerImpl.w("[AuthV4GooglePlayGames] getPlayerId - Authenticated failed.\nfailReason = $failReason")

                callback.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailPGSGetPlayerId, failReason), null, null)
            }
        }
        ?: run {
            // Reached when the safe call chain yields null, which includes a missing module.
            LoggerImpl.w("[AuthV4GooglePlayGames] getPlayerId - Create the Google Api Client failed.")

            callback.invoke(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "GooglePlayGames does not exist."), null, null)
        }
    }

    /**
     * Shared by login and getPlayerId; each path below ends in one callback call with (result,
     * userId, token).
     */
    private fun signInSuccessful(authCode: String, callback: (ResultAPI, String?, String?) -> Unit) {
        LoggerImpl.dL("[AuthV4ProviderGooglePlayGames] signInSuccessful()")
        LoggerImpl.dR("[AuthV4ProviderGooglePlayGames] signInSuccessful()")

        val playGamesRedirectUri = googlePlayGames?.playGamesRedirectUri

        // Both the code and the redirect URI must be non-blank; a valid code with a null redirect
        // URI still fails with -8.
        if (authCode.isNotBlank() && !playGamesRedirectUri.isNullOrBlank()) {
            AuthV4Network.getAuthIdpToken(idpType, authCode, playGamesRedirectUri) { result, userId, token ->

                var returnResult = result

                // Whatever the outcome, the callback gets providerUserId and userToken as stored
                // after this block, so a failed exchange passes along values from any earlier
                // login rather than null.
                if (returnResult.isSuccess) {
                    // A success status alone is not accepted: a blank userId or token turns it
                    // into AuthV4InvalidResponseData and leaves the stored login state untouched.
                    if (userId.isBlank() || token.isBlank()) {
                        LoggerImpl.w("[AuthV4ProviderGooglePlayGames] getTokenWithAuthCode, fail to get userId and token")
                        returnResult = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "getAuthIdpToken invalid response data(empty - token, userId")

                    } else {
                        LoggerImpl.d("[AuthV4ProviderGooglePlayGames] getTokenWithAuthCode, get userId and token")
                        myProviderInfo.providerUserId = userId
                        userToken = token

                        isLogIn = true
                    }

                } else {
                    LoggerImpl.w("[AuthV4ProviderGooglePlayGames] getTokenWithAuthCode, fail to do getAuthIdpToken")
                    // Any network failure is replaced by the same -8 invalid-response result, so
                    // the original error code does not reach the caller.
                    returnResult = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "getAuthIdpToken invalid response data")
                }



                // Result.
                callback.invoke(returnResult, myProviderInfo.providerUserId, userToken)
            }

        } else {
            // Fail. No auth code or no redirect URI.
            callback.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4ProviderLoginError, "Auth Code is empty."), null, null)
        }
    }

    /**
     * lazy resolves the module once and keeps the result, so a module missing on first access
     * stays null for the life of this object.
     */
    private val googlePlayGames: ProviderGooglePlayGames? by lazy {
        HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames
    }
}
