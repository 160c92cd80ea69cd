/*
 * Sign-in with X for a client id; its callback gets user id, name, access token and a message.
 */
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

interface ProviderX {
    val xClientId: String?

    fun login(activity: Activity?, callback: (userId: String?, userName: String?, accessToken: String?, msg: String?) -> Unit)
}
