/*
 * Weverse sign-in for a client id, giving user id, access token and a message, plus logout.
 */
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

interface ProviderWeverse {
    val weverseClientId: String?

    fun login(activity: Activity?, callback: (userId: String?, accessToken: String?, message: String?) -> Unit)

    fun logout()
}
