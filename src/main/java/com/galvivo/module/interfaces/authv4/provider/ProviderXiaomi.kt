/*
 * Xiaomi sign-in and sign-out: both callbacks report success, a state code and a message, and
 * sign-in also the user's id, name and access token.
 */
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

interface ProviderXiaomi {
    fun login(
        activity: Activity?,
        callback: (success: Boolean, stateCode: Int, msg: String?, userId: String?, userName: String?, accessToken: String?) -> Unit
    )

    fun logout(activity: Activity?, callback: (success: Boolean, stateCode: Int, msg: String?) -> Unit)
}
