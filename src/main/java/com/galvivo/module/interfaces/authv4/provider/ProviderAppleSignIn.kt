package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

/** Sign in with Apple: the sign-in gives an auth code, or null with the reason. */
interface ProviderAppleSignIn {
    val appleSignInServiceId: String?
    val appleSignInUrlDefinedRedirectUri: String

    fun login(activity: Activity?, callback: (code: String?, reason: String?) -> Unit)
}
