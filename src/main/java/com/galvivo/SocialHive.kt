/*
 * Answers a social web page's request through SocialRequestListener with a ResultAPI and a JSON
 * object. A "facebook" service goes to the Facebook module's invitation dialog, whose answer
 * SocialRequestFacebookListener turns into the reply. Any other service is matched by name against
 * the SocialV4 provider adapters, and the type string then picks which scheme handler of that
 * adapter runs. An unknown service or type is answered at once with -2,
 * AuthV4NotSupportedProviderType and an empty JSON object.
 */
package com.galvivo

import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter
import org.json.JSONObject

/** Answers the requests of the SDK's social web pages, each with a JSON object. */
object SocialHive {

    fun interface SocialRequestListener {
        fun onComplete(result: ResultAPI, json: JSONObject)
    }

    /** E.g. service "googleplus" and type "social/request_user_token". */
    @JvmStatic
    fun request(service: String, type: String, listener: SocialRequestListener) {
        // A Facebook request opens the invitation dialog whatever its type; type is only handed to
        // the answering listener.
        if (service == "facebook") {
            val answer = SocialRequestFacebookListener(JSONObject(), type, listener)
            // The module is looked up by class name, and the safe cast treats a module of another
            // class the same as a missing one.
            val facebook = HiveModuleManager.getHiveModule(ProviderFacebook::class.java.name) as? ProviderFacebook
            // Without the Facebook module its invitation dialog cannot be shown.
            if (facebook == null) answer.onShowInvitationDialog(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Facebook does not exist."), null)
            else facebook.showInvitationDialog(HiveActivity.recentActivity, answer)
            return
        }
        // Builds the adapter of each SocialV4.ProviderType and keeps the first whose service name
        // equals service, or null when none does.
        val provider = SocialV4.ProviderType.values().map(SocialV4::providerOf).firstOrNull { it.getServiceName() == service }
        // A scheme handler's JSON is always reported with a successful ResultAPI, so this path
        // carries no failure code from the handler.
        val answer = SocialV4ProviderAdapter.SocialSchemeListener { listener.onComplete(ResultAPI(), it) }
        when {
            // The null case has to come first, since each later branch calls a method on provider.
            provider == null -> listener.onComplete(ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "$service is not supported"), JSONObject())
            type == "social/request_friends" -> provider.handleSocialRequestFriendsScheme(answer)
            type == "social/logout" -> provider.handleSocialLogoutScheme(answer)
            type == "social/request_user_profile" -> provider.handleSocialRequestUserProfileScheme(answer)
            type == "social/request_user_token" -> provider.handleSocialRequestUserTokenScheme(answer)
            type == "social/is_authorized" -> provider.handleSocialIsAuthorizedScheme(answer)
            else -> listener.onComplete(ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "$type is not supported"), JSONObject())
        }
    }
}
