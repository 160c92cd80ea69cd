/*
 * Adapts an optional Apple sign-in module to the provider interface. Login gets an auth code from
 * the module, trades it through AuthV4Network.getAuthIdpToken for a user id and token, and keeps
 * them in the inherited provider fields (providerUserId, userToken, userCode, isLogIn). Login is
 * refused when the module is absent or has no service id. Logout only clears the stored fields on
 * this side, and friends and profile requests get a not-supported result posted to
 * mainThreadHandler.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn

object AuthV4ProviderAppleSignIn: AuthV4ProviderAdapter(AuthV4.ProviderType.SIGNIN_APPLE) {

    /**
     * Passes a null listener, so the posted not-supported result reaches no one.
     */
    override fun getProfile() {
        getProfile(null)
    }

    /**
     * Always fails with -2 and a null friend list, posted to the main thread handler.
     */
    override fun getFriends(listener: ProviderFriendsListener)  {
        LoggerImpl.w(AuthV4.TAG,  "[Provider SignInApple] GetFriends - not supported provider.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[Provider SignInApple] GetFriends - not supported provider."
                ), null
            )
        }
    }

    /**
     * Resolved once on first access and cached by lazy. A missing module or one of another type
     * gives null for the life of this object.
     */
    private val signInApple: ProviderAppleSignIn? by lazy {
         HiveModuleManager.getHiveModule(ProviderAppleSignIn::class.java.name) as? ProviderAppleSignIn
    }

    /**
     * False both when the module is missing (the safe call yields null) and when its service id is
     * null or blank.
     */
    override fun isProvisionalKey(): Boolean =
        !signInApple?.appleSignInServiceId.isNullOrBlank()

    /**
     * Stores the returned user id and token only when the exchange succeeds and both are
     * non-blank. Every other outcome leaves the stored state as it was and reports -8
     * AuthV4InvalidResponseData, and the two failure cases differ only in the message.
     */
    private fun getTokenWithAuthCode(
        idpType: AuthV4.ProviderType,
        authCode: String,
        redirectUri: String,
        callback: ((ResultAPI) -> Unit)
    ) {
        LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode")
        AuthV4Network.getAuthIdpToken(idpType, authCode, redirectUri) { result, userId, token ->
            var returnResult: ResultAPI
            if (result.isSuccess) {
                // A successful call that returns a blank user id or token is still treated as
                // invalid data.
                if (userId.isNotBlank() && token.isNotBlank()) {
                    LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode, get userId and token")
                    myProviderInfo.providerUserId = userId
                    userToken = token
                    userCode = authCode
                    isLogIn = true
                    returnResult = ResultAPI(0, ResultAPI.Code.Success, "")
                } else {
                    LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode, fail to get userId and token")
                    returnResult = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "getAuthIdpToken invalid response data(empty - token, userId")
                }
            } else {
                LoggerImpl.d("[AuthV4ProviderSignInApple] getTokenWithAuthCode, fail to do getAuthIdpToken")
                returnResult = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "getAuthIdpToken invalid response data")
            }
            callback(returnResult)
        }
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4ProviderSignInApple] SignInApple Login")

        // Checked before isProvisionalKey, which also returns false for a missing module, so a
        // missing library reports -13 and not -1. These early failures call the listener directly,
        // not through toMainThread.
        if (signInApple == null) {
            LoggerImpl.w("[AuthV4ProviderSignInApple] login - SignInApple does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "SignInApple does not exist."
                )
            )
            return
        }

        if (!isProvisionalKey()) {
            LoggerImpl.w("[AuthV4ProviderSignInApple] login - Provisional key does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist"
                )
            )
            return
        }

        // An interactive Apple login runs only when there is no token or the provider is not
        // marked as logged in. Otherwise the stored session is reused and a default ResultAPI() is
        // sent back.
        if (userToken.isNullOrBlank() || isLogIn == false) {
            // The local copy gives the closure below a non-null reference to the module.
            val signInApple = signInApple
            if (signInApple == null) {
                listener.onProviderLoginListener(
                    ResultAPI(
                        -13,
                        ResultAPI.Code.CommonLibraryMissing,
                        "SignInApple does not exist."
                    )
                )
                return
            }
            // The module callback supplies either an auth code or a reason. A null or blank code
            // is reported as -6 AuthV4AppleCancel, with the module's reason as the message.
            signInApple.login(HiveActivity.recentActivity) { code: String?, reason: String? ->

                if (code.isNullOrBlank()) {
                    LoggerImpl.d("[Provider SignInApple] Login, fail to receive auth code")
                    toMainThread(
                        ResultAPI(
                            -6,
                            ResultAPI.Code.AuthV4AppleCancel,
                            reason
                        ), listener
                    )
                    return@login
                }

                // The module's configured redirect URI is sent with the code to the token
                // exchange.
                getTokenWithAuthCode(
                    idpType,
                    code,
                    signInApple.appleSignInUrlDefinedRedirectUri,
                    callback = { resultApi ->
                        LoggerImpl.d("[Provider SignInApple] Login, receive auth code")
                        toMainThread(resultApi, listener)
                    })
            }
        } else {
            LoggerImpl.d("[AuthV4ProviderSignInApple] login userToken exist.")
            toMainThread(ResultAPI(), listener)
        }
    }

    override fun logout(listener: ProviderLogoutListener) {

        LoggerImpl.w(AuthV4.TAG,  "[Provider SignInApple] Logout")

        // The fields are cleared at once, before the posted callback runs, so isLogIn reads false
        // even before the listener hears back.
        userToken = null
        myProviderInfo.providerUserId = ""
        isLogIn = false

        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG,  "[Provider SignInApple] logout success.")
            toMainThread(ResultAPI(), listener)
        }

    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w(AuthV4.TAG,  "[Provider SignInApple] GetProfile - not supported provider.")

        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(
                ResultAPI(
                -2,
                ResultAPI.Code.AuthV4NotSupportedProviderType,
                "[Provider SignInApple] GetProfile - not supported provider."
            )
            )
        }
    }

    /**
     * bRemoveProviderAlso is ignored, and this behaves like the single-argument logout.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
}
