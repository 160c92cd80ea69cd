/*
 * Every API goes through call, which sets the app id, the device id kept in HiveLifecycle, the
 * player id and token when a player is given, then the API's own parameters, and sends a Call
 * request. toResultAPI reduces the response to a result, and each API reads the JSON into typed
 * values for its caller. setup stores the device id the server answers, so later calls send that
 * id.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject

/**
 * The auth APIs of the platform server. Each answer carries `code` (0 on success) and `message`;
 * a player's call is authorised with the player's token.
 */
internal object AuthV4Network {

    /** One request class for every `auth/...` and `social/...` API; the answer is read by the caller. */
    class Call : Protocol.Request<Protocol.Response>("auth", { result, json -> Protocol.Response(result, json) })

    /**
     * The callback runs on failure too, with whatever JSON the response holds, so each reader
     * below falls back when a field is missing.
     */
    fun call(api: String, player: AuthV4.PlayerInfo?, params: Map<String, Any?>, callback: (ResultAPI, JSONObject) -> Unit) =
        Protocol<Call>(api).apply {
            setParam("appid", ConfigurationImpl.appId)
            setParam("did", HiveLifecycle.did)
            // With no player, as in setup and signIn, no player id and no token are sent.
            player?.let {
                setParam("player_id", it.playerId)
                setOauthToken(it.playerToken)
            }
            params.forEach { (key, value) -> setParam(key, value) }
        }.request { callback(toResultAPI(it.response), it.response.json) }

    /**
     * A transport failure keeps the result the protocol made; otherwise the server's code decides.
     * Since optInt answers 0 for a missing code, an answer without code counts as success.
     * Example: {"code":3,"message":"busy"} gives ResultAPI(-8, AuthV4ServerResponseError, "busy").
     */
    fun toResultAPI(response: Protocol.Response): ResultAPI = when {
        response.isFailure -> response.result
        response.json.optInt("code") == 0 -> ResultAPI()
        else -> ResultAPI(-8, ResultAPI.Code.AuthV4ServerResponseError, response.json.optString("message"))
    }

    /** Answers the device id, the provider types the game may sign in with and the reCAPTCHA setting. */
    fun setup(callback: (ResultAPI, String?, ArrayList<AuthV4.ProviderType>?, Boolean) -> Unit) =
        call("auth/setup", null, mapOf("device_key" to AuthV4Account.deviceKey())) { result, json ->
            json.optString("did").ifEmpty { null }?.let { HiveLifecycle.did = it }
            // A name that is no ProviderType constant makes valueOf throw and is skipped; without
            // a providers array the list passed on is null rather than empty.
            val types = json.optJSONArray("providers")?.let { names ->
                (0 until names.length()).mapNotNullTo(ArrayList()) { runCatching { AuthV4.ProviderType.valueOf(names.getString(it)) }.getOrNull() }
            }
            // The device id passed on is the stored one: the server's when it sent a non-empty
            // did, else the one kept before.
            callback(result, HiveLifecycle.did, types, json.optBoolean("recaptcha"))
        }

    /** The player of a guest (this device) or of a provider's account; created at the first sign-in. */
    fun signIn(
        type: AuthV4.ProviderType, providerInfo: AuthV4.ProviderInfo?, providerToken: String?, recaptchaToken: String?,
        callback: (ResultAPI, AuthV4.PlayerInfo?) -> Unit
    ) = call(
        "auth/signin", null, mapOf(
            "provider_type" to type.name, "provider_user_id" to providerInfo?.providerUserId,
            "provider_token" to providerToken, "recaptcha_token" to recaptchaToken
        )
    ) { result, json -> callback(result, json.optJSONObject("player")?.takeIf { result.isSuccess }?.let(AuthV4Account::playerFromJson)) }

    /** Whether the player's session is still valid on this device. */
    fun checkDevice(player: AuthV4.PlayerInfo, callback: (ResultAPI) -> Unit) =
        call("auth/checkdevice", player, emptyMap()) { result, _ -> callback(result) }

    /** Links the provider's account to [player]; an account linked to another player answers that player. */
    fun connect(player: AuthV4.PlayerInfo, providerInfo: AuthV4.ProviderInfo, providerToken: String?, callback: (ResultAPI, AuthV4.PlayerInfo?) -> Unit) =
        call(
            "auth/connect", player, mapOf(
                "provider_type" to providerInfo.providerType.name, "provider_user_id" to providerInfo.providerUserId,
                "provider_token" to providerToken
            )
        ) { result, json ->
            val conflict = json.optJSONObject("conflict_player")?.let(AuthV4Account::playerFromJson)
            // Any conflict_player in the answer replaces the result with -11 AuthV4ConflictPlayer,
            // even when the code was 0; the conflicting player is passed along, null when there is
            // none.
            callback(conflict?.let { ResultAPI(-11, ResultAPI.Code.AuthV4ConflictPlayer, json.optString("message")) } ?: result, conflict)
        }

    /** The players of each provider user id, e.g. {"1234": 100001L}. */
    fun getIdpUid(
        playerInfo: AuthV4.PlayerInfo, providerType: AuthV4.ProviderType, providerUserId: String,
        callback: (ResultAPI, JSONObject, Map<String, Long>) -> Unit
    ) = call("auth/idpuid", playerInfo, mapOf("provider_type" to providerType.name, "provider_user_id" to providerUserId)) { result, json ->
        val uids = json.optJSONObject("uids")
        // A missing uids object gives an empty map; each key keeps its value read as a long.
        callback(result, json, uids?.keys()?.asSequence()?.associateWith { uids.getLong(it) } ?: emptyMap())
    }

    /** Exchanges a provider's auth code for the user id and token of the account. */
    fun getAuthIdpToken(idpType: AuthV4.ProviderType, authCode: String, redirectUri: String, callback: (ResultAPI, String, String) -> Unit) =
        call("auth/idptoken", null, mapOf("provider_type" to idpType.name, "auth_code" to authCode, "redirect_uri" to redirectUri)) { result, json ->
            callback(result, json.optString("user_id"), json.optString("token"))
        }

    /**
     * The list is never null: a missing maintenance array gives an empty one.
     */
    fun maintenance(player: AuthV4.PlayerInfo?, blacklist: Boolean, callback: (ResultAPI, ArrayList<AuthV4.AuthV4MaintenanceInfo>) -> Unit) =
        call("auth/maintenance", player, mapOf("blacklist" to blacklist)) { result, json ->
            val notices = json.optJSONArray("maintenance") ?: JSONArray()
            callback(result, (0 until notices.length()).mapTo(ArrayList()) { maintenanceInfo(notices.getJSONObject(it)) })
        }

    private fun action(value: Int) = MaintenanceDialog.MaintenanceActionType.findValue(value)

    private fun maintenanceInfo(json: JSONObject) = with(json) {
        // When findValue gives null for the notice's action, the notice falls back to EXIT; a
        // missing ex_buttons array leaves the button list null.
        AuthV4.AuthV4MaintenanceInfo(
            optString("title"), optString("message"), optString("button"),
            action(optInt("action", -1)) ?: MaintenanceDialog.MaintenanceActionType.EXIT, optString("url"),
            optInt("remaining_time"), optString("start_date"), optString("end_date"), optString("customer_button"),
            optString("customer_link"), optJSONArray("ex_buttons")?.let { buttons ->
                (0 until buttons.length()).map {
                    // Unlike the notice's own action, a button's action stays null when findValue
                    // cannot map it.
                    buttons.getJSONObject(it).run { MaintenanceDialog.MaintenanceExtraButton(action(optInt("action", -1)), optString("url"), optString("button")) }
                }
            }
        )
    }

    /**
     * Builds a link and sends no request: the profile of playerId as seen by the signed-in player,
     * e.g. "?player_id=100001&viewer=42" after the auth/profile URL. Both ids are numbers, so the
     * query needs no escaping.
     */
    fun profileUrl(player: AuthV4.PlayerInfo, playerId: Long) = UrlManager.urlOf("auth/profile") + "?player_id=$playerId&viewer=${player.playerId}"

    object ProfileApi {
        fun get(player: AuthV4.PlayerInfo?, playerIdList: List<Long>, callback: (ResultAPI, ArrayList<AuthV4.ProfileInfo>?) -> Unit) =
            call("auth/getprofile", player, mapOf("player_ids" to JSONArray(playerIdList))) { result, json ->
                callback(result, json.optJSONArray("profiles")?.let { profiles ->
                    (0 until profiles.length()).mapTo(ArrayList()) {
                        profiles.getJSONObject(it).run {
                            // player_id must be present, since getLong throws without it, while an
                            // empty or missing name or image becomes null.
                            AuthV4.ProfileInfo(getLong("player_id"), optString("player_name").ifEmpty { null }, optString("player_image_url").ifEmpty { null })
                        }
                    }
                })
            }

        /**
         * The caller's callback goes straight to call, so it gets the reduced result and raw JSON;
         * provider_type is sent as the given number, not as a type name as elsewhere.
         */
        fun upload(player: AuthV4.PlayerInfo, providerType: Int, profileImageUrl: String, profileName: String, callback: (ResultAPI, JSONObject) -> Unit) =
            call(
                "auth/uploadprofile", player,
                mapOf("provider_type" to providerType, "profile_image_url" to profileImageUrl, "profile_name" to profileName), callback
            )
    }
}
