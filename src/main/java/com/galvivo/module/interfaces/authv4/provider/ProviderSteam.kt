/*
 * Steam sign-in; its callback receives an id token and a Steam id.
 */
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

interface ProviderSteam {
    fun login(activity: Activity?, callback: (idToken: String?, steamId: String?) -> Unit)
}
