package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity

interface ProviderVk {
    val vkClientId: String?

    /** [callback] gets the user, or null with the reason. */
    fun login(activity: Activity?, callback: (user: VkUser?, message: String?) -> Unit)

    data class VkUser(val id: String, val idToken: String?, val name: String?, val avatar: String?)
}
