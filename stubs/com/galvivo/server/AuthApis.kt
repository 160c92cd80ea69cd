// Platform-server stand-in: answers of the auth APIs, computed from each request.
package com.galvivo.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Players live in memory: a guest player per device id, a player per provider account, and the
 * device and token of each player's last sign-in, which authorise the player's calls (`Bearer <token>`).
 */
object AuthApis {

    private class Player(val id: Long, var did: String) {
        var token = ""
        var name: String? = null
        var image: String? = null
        val providers = LinkedHashMap<String, String>()
    }

    private val players = HashMap<Long, Player>()
    private val guests = HashMap<String, Long>()
    private val accounts = HashMap<String, Long>()
    private var nextId = 10_000_001L

    /** Set by a test: guest sign-in then needs a reCAPTCHA token. */
    @JvmField var recaptchaEnabled = false
    /** Set by a test: the maintenance notice every device gets. */
    @JvmField var maintenance: JSONObject? = null
    /** Set by a test: the devices that are blacklisted. */
    @JvmField val blacklistedDids = HashSet<String>()

    /** Forgets every player and notice. */
    @Synchronized
    fun reset() {
        players.clear(); guests.clear(); accounts.clear()
        recaptchaEnabled = false; maintenance = null; blacklistedDids.clear()
    }

    /** A string field; a JSON null counts as absent. */
    private fun JSONObject.str(key: String) = if (isNull(key)) "" else optString(key)

    private fun ok() = JSONObject().put("code", 0)
    private fun error(message: String) = JSONObject().put("code", 1).put("message", message)

    private fun newPlayer(did: String) = Player(nextId++, did).also { players[it.id] = it }

    private fun accountPlayer(type: String, userId: String, did: String) =
        players.getValue(accounts.getOrPut("$type:$userId") { newPlayer(did).also { it.providers[type] = userId }.id })

    private fun json(player: Player, withToken: Boolean = true) = JSONObject()
        .put("player_id", player.id).put("player_token", if (withToken) player.token else "").put("did", player.did)
        .put("player_name", player.name).put("player_image_url", player.image)
        .put("providers", JSONArray(player.providers.map { (type, id) -> JSONObject().put("provider_type", type).put("provider_user_id", id) }))

    /** The player whose last sign-in token came with [request], if any. */
    private fun caller(request: JSONObject): Player? {
        val authorization = PlatformServer.received.lastOrNull { it.body === request }?.authorization
        return players[request.optLong("player_id")]?.takeIf { "Bearer ${it.token}" == authorization }
    }

    @Synchronized
    fun answer(api: String, request: JSONObject): JSONObject? {
        if (!api.startsWith("auth/")) return null
        val did = request.str("did")
        val type = request.str("provider_type")
        val userId = request.str("provider_user_id")
        return when (api) {
            "auth/setup" -> ok().put("did", UUID.nameUUIDFromBytes(request.str("device_key").toByteArray()).toString())
                .put("recaptcha", recaptchaEnabled)
                .put("providers", JSONArray(listOf("GUEST", "HIVE", "GOOGLE", "GOOGLE_PLAY_GAMES", "SIGNIN_APPLE", "STEAM", "TELEGRAM", "VK", "WEVERSE", "X", "XIAOMI")))
            "auth/signin" -> when {
                did.isEmpty() -> error("no device id: setup first")
                type == "GUEST" && recaptchaEnabled && request.str("recaptcha_token").isEmpty() -> error("reCAPTCHA token missing")
                type == "GUEST" -> players.getValue(guests.getOrPut(did) { newPlayer(did).id })
                userId.isEmpty() || request.str("provider_token").isEmpty() -> error("provider account missing")
                else -> accountPlayer(type, userId, did)
            }.let { if (it is Player) ok().put("player", json(it.apply { token = UUID.randomUUID().toString(); this.did = did })) else it as JSONObject }
            "auth/idptoken" -> request.str("auth_code").substringBefore(':', "").takeIf { it.isNotEmpty() }
                ?.let { ok().put("user_id", it).put("token", UUID.randomUUID().toString()) } ?: error("invalid auth code")
            "auth/getprofile" -> ok().put("profiles", JSONArray().apply {
                val ids = request.optJSONArray("player_ids") ?: JSONArray()
                for (i in 0 until ids.length()) players[ids.optLong(i)]?.let {
                    put(JSONObject().put("player_id", it.id).put("player_name", it.name).put("player_image_url", it.image))
                }
            })
            "auth/maintenance" -> ok().put("maintenance", JSONArray().apply {
                if (request.optBoolean("blacklist") && did in blacklistedDids) put(
                    JSONObject().put("title", "Blocked").put("message", "This device is <b>blocked</b>.").put("button", "Exit").put("action", 2)
                ) else if (!request.optBoolean("blacklist")) maintenance?.let { put(it) }
            })
            "auth/idpuid" -> ok().put("uids", JSONObject().apply { accounts["$type:$userId"]?.let { put(userId, it) } })
            else -> {
                val player = caller(request) ?: return error("invalid player session")
                when (api) {
                    "auth/checkdevice" -> if (player.did == did) ok() else error("signed in on another device")
                    "auth/connect" -> {
                        val owner = accounts["$type:$userId"]?.let { players[it] }
                        if (owner != null && owner != player) ok().put("conflict_player", json(owner, withToken = false)).put("message", "$type account belongs to player ${owner.id}")
                        else ok().put("player", json(player.apply { providers[type] = userId; accounts["$type:$userId"] = id }))
                    }
                    "auth/uploadprofile" -> ok().also {
                        player.name = request.str("profile_name").ifEmpty { player.name }
                        player.image = request.str("profile_image_url").ifEmpty { player.image }
                    }
                    "auth/membership/session" -> ok().put("hive_session", UUID.randomUUID().toString()).put("member_session", UUID.randomUUID().toString())
                    else -> null
                }
            }
        }
    }
}
