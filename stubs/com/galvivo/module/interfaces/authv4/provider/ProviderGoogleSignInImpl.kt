// Stand-in for the Google Sign-In module: the device's one Google account; a test may cancel the next sign-in.
package com.galvivo.module.interfaces.authv4.provider

import android.os.Build
import com.galvivo.module.GoogleSignInModule
import java.util.UUID

open class ProviderGoogleSignInImpl : ProviderGoogleSignIn {
    companion object {
        @JvmField var cancelNext = false
    }

    private val openId = UUID.nameUUIDFromBytes("google/${Build.FINGERPRINT}".toByteArray()).mostSignificantBits.toULong().toString()
    override val googleServerClientId = "stand-in-server-client"
    override val googleAppId = "stand-in-app"
    override var currentAccount: GoogleSignInModule.GoogleAccount? = null

    /** Succeeds once the user has signed in interactively on this device. */
    override fun silentSignIn(callback: (success: Boolean, reason: String?, account: GoogleSignInModule.GoogleAccount?) -> Unit) {
        if (currentAccount == null) callback(false, "sign-in required", null) else signedIn(callback)
    }

    override fun signIn(callback: (success: Boolean, reason: String?, account: GoogleSignInModule.GoogleAccount?) -> Unit) {
        if (cancelNext) callback(false, "canceled by user", null).also { cancelNext = false } else signedIn(callback)
    }

    private fun signedIn(callback: (Boolean, String?, GoogleSignInModule.GoogleAccount?) -> Unit) {
        // The account is built locally with a random id token and an example.com address, unlike
        // Google Sign-In, which returns the user's real account.
        currentAccount = GoogleSignInModule.GoogleAccount(openId, UUID.randomUUID().toString(), Build.MODEL, null, "$openId@example.com")
        callback(true, null, currentAccount)
    }

    override fun signOut(callback: (success: Boolean, reason: String?) -> Unit) {
        currentAccount = null
        callback(true, null)
    }
}
