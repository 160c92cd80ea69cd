package com.galvivo.module

/** A Google account sign-in module; [currentAccount] is the account signed in last, if any. */
interface GoogleSignInModule {

    class GoogleAccount(
        val openId: String?,
        val openIdToken: String?,
        val displayName: String?,
        val photoUrl: String?,
        val email: String?
    )

    val googleServerClientId: String?
    val googleAppId: String?
    val currentAccount: GoogleAccount?

    fun signIn(callback: (success: Boolean, reason: String?, account: GoogleAccount?) -> Unit)

    fun silentSignIn(callback: (success: Boolean, reason: String?, account: GoogleAccount?) -> Unit)

    fun signOut(callback: (success: Boolean, reason: String?) -> Unit)
}
