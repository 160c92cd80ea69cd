package com.example.thirdpartysdkwrapper

import com.example.thirdpartysdkwrapper.auth.AuthProviderOppo
import com.example.thirdpartysdkwrapper.auth.AuthProviderVivo
import com.example.thirdpartysdkwrapper.auth.AuthProviderXiaomi

/**
 * Holds the one sign-in provider of each store, so that the payment providers ask the provider that signed in.
 */
object AuthManager {
    val xiaomi = AuthProviderXiaomi()
    val oppo = AuthProviderOppo()
    val vivo = AuthProviderVivo()

    fun isLogin(): Boolean = xiaomi.isLogin()

    /** The Xiaomi uid, or "" while signed out. */
    fun getUID(): String = xiaomi.getUid().orEmpty()

    fun isLoginOppo(): Boolean = oppo.isLoginOppo()

    fun isLoginVivo(): Boolean = vivo.isLoginVivo()

    fun getVivoUid(): String? = vivo.getVivoUid()
}
