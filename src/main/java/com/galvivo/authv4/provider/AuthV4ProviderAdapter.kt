package com.galvivo.authv4.provider

import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

/**
 * A sign-in provider: its module signs the user in to the provider's service, and the adapter keeps
 * the account (user id, token, name, image) while it is logged in.
 */
abstract class AuthV4ProviderAdapter(val idpType: AuthV4.ProviderType) {

    fun interface ProviderLoginListener {
        fun onProviderLoginListener(result: ResultAPI)
    }

    fun interface ProviderLogoutListener {
        fun onProviderLogoutListener(result: ResultAPI)
    }

    fun interface ProviderGetProfileListener {
        fun onProviderGetProfileListener(result: ResultAPI)
    }

    fun interface ProviderFriendsListener {
        fun onProviderFriendsListener(result: ResultAPI, friends: List<AuthV4.ProfileInfo>?)
    }

    val myProviderInfo = AuthV4.ProviderInfo(idpType, "", null)
    open var userToken: String? = null
    var userName: String? = null
    var userProfileImage: String? = null
    var userCode: String? = null
    var isLogIn = false
    val userId: String get() = myProviderInfo.providerUserId

    val mainThreadHandler = Handler(Looper.getMainLooper())

    fun toMainThread(result: ResultAPI, listener: ProviderLoginListener) {
        mainThreadHandler.post { listener.onProviderLoginListener(result) }
    }

    fun toMainThread(result: ResultAPI, listener: ProviderLogoutListener) {
        mainThreadHandler.post { listener.onProviderLogoutListener(result) }
    }

    /** The game has the client key this provider needs (or the provider needs none). */
    abstract fun isProvisionalKey(): Boolean

    abstract fun login(listener: ProviderLoginListener)

    abstract fun logout(listener: ProviderLogoutListener)

    abstract fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean)

    abstract fun getFriends(listener: ProviderFriendsListener)

    open fun getProfile() = getProfile(null)

    /** The name and image kept from the login are the profile: nothing more is fetched. */
    open fun getProfile(listener: ProviderGetProfileListener?) {
        mainThreadHandler.post { listener?.onProviderGetProfileListener(ResultAPI()) }
    }
}
