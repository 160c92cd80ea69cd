/*
 * Wraps whichever Google sign-in module is installed as the GOOGLE provider, trying the
 * credential-based one first. Login checks that the module exists and has a server client id. It
 * then signs in, using a silent attempt that falls back to an interactive one on the first run and
 * only the interactive path after that. A returned account is copied into the inherited provider
 * fields, and logout clears those fields only if the module's sign-out succeeds. Login and logout
 * results go to the listener from inside the module callbacks, while getFriends posts its
 * not-supported result to mainThreadHandler.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.GoogleSignInModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn

object AuthV4ProviderGoogle: AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE) {

    /**
     * Never reset in this object, so at most one silent sign-in is tried per object lifetime,
     * whether or not it succeeds.
     */
    private var hasSilentSignInRun = false

    override fun getFriends(listener: ProviderFriendsListener) {

        LoggerImpl.w("[AuthV4GoogleSignIn] getFriends() - Google is not supported provider.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                    "[AuthV4GoogleSignIn] getFriends() - Google is not supported provider."
                ), null
            )
        }
    }

    /**
     * Returns the resolved sign-in module, which may be null, and not an account.
     */
    fun getLoginSuccessObject(): GoogleSignInModule? {
        return googleSignIn
    }

    // Prefers the credential-based sign-in module, falls back to the classic Google sign-in module.
    private val googleSignIn: GoogleSignInModule? by lazy {
        var module: GoogleSignInModule? = HiveModuleManager.getHiveModule(ProviderGoogleCredentialSignIn::class.java.name) as? ProviderGoogleCredentialSignIn
        module = module ?: HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn
        module
    }

    override fun isProvisionalKey(): Boolean =
        !googleSignIn?.googleServerClientId.isNullOrBlank()

    /**
     * A null openId is stored as an empty string. The token, name and photo are copied as given,
     * and providerAppId comes from the module, not the account.
     */
    private fun signInSuccessful(account: GoogleSignInModule.GoogleAccount, listener: ProviderLoginListener) {
        myProviderInfo.providerUserId = account.openId ?: ""
        userToken = account.openIdToken
        userName = account.displayName
        userProfileImage = account.photoUrl
        myProviderInfo.providerAppId = googleSignIn?.googleAppId
        isLogIn = true

        listener.onProviderLoginListener(ResultAPI(0, ResultAPI.Code.Success))
        LoggerImpl.d("[AuthV4GoogleSignIn] signInSuccessful: $myProviderInfo")
    }
    /**
     * Failure text builds up across attempts. For example, a silent failure "x" followed by an
     * interactive failure "y" gives "-processSilentSignIn failed : x\n-processSignIn failed : y",
     * with trim removing the trailing newline. If the module is null, the safe call does nothing
     * and the listener is never called.
     */
    private fun processSignIn(beforeFailReason: StringBuilder, listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] processSignIn")
        googleSignIn?.signIn{ success, reason, account ->
            if (success == false || account == null) {
                LoggerImpl.w("[AuthV4GoogleSignIn] processSignIn failed. : $reason")

                val res = beforeFailReason.append("-processSignIn failed : $reason").appendLine().toString().trim()

                listener.onProviderLoginListener(ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4GoogleResponseFailLogin,
                    res))
            } else {
                LoggerImpl.d("[AuthV4GoogleSignIn] processSignIn Success.")
                signInSuccessful(account, listener)
            }
        }
    }

    private fun processSilentSignIn(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] processSilentSignIn")
        // A failed silent attempt does not end the login. It passes its message on and moves to
        // the interactive sign-in.
        googleSignIn?.silentSignIn{success, reason, account ->
            if (success == false || account == null) {
                LoggerImpl.w("[AuthV4GoogleSignIn] processSilentSignIn failed. : $reason")

                val res = StringBuilder().append("-processSilentSignIn failed : $reason").appendLine()

                processSignIn(res, listener)
            } else {
                LoggerImpl.d("[AuthV4GoogleSignIn] processSilentSignIn Success.")
                signInSuccessful(account, listener)
            }
        }
    }

    /**
     * The flag is set before the silent attempt starts, so a second login made while the first is
     * still running goes straight to the interactive path.
     */
    private fun signIn(listener: ProviderLoginListener) {
        if (!hasSilentSignInRun) { // runs processSilentSignIn()
            hasSilentSignInRun = true // hasSilentSignInRun == true
            processSilentSignIn(listener)
        } else { // runs processSignIn()
            processSignIn(StringBuilder(), listener)
        }
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] login()")

        // A missing module is checked before the client id, so it reports -13 and not -1, since
        // isProvisionalKey is also false without a module.
        if(googleSignIn == null) {
            LoggerImpl.w("[AuthV4GoogleSignIn] login - Neither ProviderGoogleSignIn nor ProviderGoogleCredentialSignIn is available.")
            listener.onProviderLoginListener(ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "GoogleSignIn does not exist."))
            return
        }

        if (!isProvisionalKey()) {
            listener.onProviderLoginListener(ResultAPI(
                -1,
                ResultAPI.Code.AuthV4ProviderMissingKey,
                "Provisional key does not exist"))
            return
        }

        signIn(listener)
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] logout()")
        // Sign-out runs only when a module exists. On failure the stored account fields stay in
        // place and -8 is returned with the module's reason.
        if (googleSignIn != null) {
            googleSignIn?.signOut { success, reason ->
                if (success) { // SUCCESS
                    LoggerImpl.d("[AuthV4GoogleSignIn] signOut Success.")
                    myProviderInfo.providerUserId = ""
                    userToken = null
                    userName = null
                    userProfileImage = null
                    myProviderInfo.providerAppId = null
                    isLogIn = false
                    listener.onProviderLogoutListener(ResultAPI(0, ResultAPI.Code.Success))
                } else { // FAILED
                    LoggerImpl.d("[AuthV4GoogleSignIn] signOut failed.")
                    listener.onProviderLogoutListener(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailLogout, reason))
                }
            }
            return
        }

        // Reached only when no sign-in module was resolved.
        val resultApi = ResultAPI(-1, ResultAPI.Code.AuthV4GoogleNotSupported, "Create the Google Api Client failed.")
        listener.onProviderLogoutListener(resultApi)
    }

    /**
     * bRemoveProviderAlso is ignored.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
}
