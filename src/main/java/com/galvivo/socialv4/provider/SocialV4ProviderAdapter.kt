/*
 * Base class of social providers: four abstract members each subclass must supply, plus open
 * defaults. Request defaults pass a -2 AuthV4NotSupportedProviderType result to the listener and
 * return -2; scheme defaults pass a JSON error built from the service name and the scheme type. In
 * these defaults the listener is called before the method returns.
 */
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import org.json.JSONObject

/**
 * A social provider. The scheme handlers answer the requests of the SDK's social web pages with
 * JSON; a provider overrides what it supports, and the rest answers that it is not supported.
 */
abstract class SocialV4ProviderAdapter(val providerType: SocialV4.ProviderType) {

    fun interface SocialV4RequestListener {
        fun onComplete(result: ResultAPI, response: String)
    }

    fun interface SocialSchemeListener {
        fun onResult(json: JSONObject)
    }

    fun interface SocialV4GoogleProfileListener {
        fun onProfile(result: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>)
    }

    /** Answers an invitation dialog: the ids of the invited users on success. */
    fun interface ShowInvitationDialogListener {
        fun onShowInvitationDialog(result: ResultAPI, invitedUserList: MutableList<String>?)
    }

    /**
     * Fields start empty, never null, so an unfilled field reads as an empty string.
     */
    class SocialV4GoogleProfile {
        var userId = ""
        var userToken = ""
        var email = ""
        var displayName = ""
        var profileImageUrl = ""
    }

    abstract fun getServiceName(): String

    abstract fun isConnected(): Boolean

    abstract fun disconnect()

    abstract fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener)

    /**
     * The message is prefixed with the service name: a name "X" gives "[X] connect - not
     * supported". getServiceName is abstract, so this runs the subclass's code.
     */
    protected fun notSupported(what: String) = ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "[${getServiceName()}] $what - not supported")

    /**
     * Each put returns the same JSONObject, so the chain builds one object with service, type,
     * error_code -2 and error_msg.
     */
    private fun notSupportedJson(type: String) =
        JSONObject().put("service", getServiceName()).put("type", type).put("error_code", -2).put("error_msg", "not supported")

    open fun isGamesV2() = false

    /**
     * Unlike the other request defaults, this one returns nothing and only calls the listener.
     */
    open fun requestPlayerId(listener: SocialV4RequestListener) = listener.onComplete(notSupported("requestPlayerId"), "")

    /**
     * -2.also runs the listener first and then returns -2 itself, the same code as in the result.
     */
    open fun requestSocialConnect(listener: SocialV4RequestListener): Int = -2.also { listener.onComplete(notSupported("connect"), "") }

    open fun isAuthorized(listener: SocialV4RequestListener): Int = -2.also { listener.onComplete(notSupported("isAuthorized"), "") }

    open fun getMyGoogleProfile(listener: SocialV4GoogleProfileListener): Int = -2.also { listener.onProfile(notSupported("profile"), arrayListOf()) }

    open fun getGoogleFriends(listener: SocialV4GoogleProfileListener): Int = -2.also { listener.onProfile(notSupported("friends"), arrayListOf()) }

    open fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) = listener.onResult(notSupportedJson("social/request_friends"))

    open fun handleSocialLogoutScheme(listener: SocialSchemeListener) = listener.onResult(notSupportedJson("social/logout"))

    open fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) = listener.onResult(notSupportedJson("social/request_user_profile"))

    open fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) = listener.onResult(notSupportedJson("social/is_authorized"))
}
