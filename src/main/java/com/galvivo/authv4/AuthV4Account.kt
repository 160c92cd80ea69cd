/*
 * Saves the signed-in player to the SDK's Property store as one JSON string, along with a key for
 * this install. writePlayerInfo and readPlayerInfo go through playerToJson and playerFromJson, so
 * the fields written and the fields read have to stay matched. A saved player of null is stored as
 * an empty string, which reads back as no player.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.base.Property
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/** The signed-in player, kept in the SDK's settings so the next start can sign in again. */
internal object AuthV4Account {

    private const val KEY_PLAYER = "authv4_player_info"
    private const val KEY_DEVICE = "authv4_device_key"

    val playerInfo: AuthV4.PlayerInfo? get() = AuthV4Impl.currentPlayer

    /** A player is saved: [AuthV4.ProviderType.AUTO] can sign in again. */
    fun savedAutoLoginEnabled() = readPlayerInfo() != null

    /**
     * A value that is missing, empty or unreadable, for example one with no player_id or an
     * unknown provider_type, yields null, because runCatching catches the parse error.
     */
    fun readPlayerInfo(): AuthV4.PlayerInfo? = Property.INSTANCE.getValue(KEY_PLAYER)?.takeIf { it.isNotEmpty() }
        ?.let { runCatching { playerFromJson(JSONObject(it)) }.getOrNull() }

    fun writePlayerInfo(player: AuthV4.PlayerInfo?) {
        // Each write goes straight to storage, so a saved player of null makes
        // savedAutoLoginEnabled false from then on.
        Property.INSTANCE.setValue(KEY_PLAYER, player?.let { playerToJson(it).toString() } ?: "")
        Property.INSTANCE.writeProperties()
    }

    /** This install's key, from which the platform server derives the device id. */
    fun deviceKey(): String = Property.INSTANCE.getValue(KEY_DEVICE) ?: UUID.randomUUID().toString().also {
        // A new key is saved and written at once, so every later call returns the same key.
        Property.INSTANCE.setValue(KEY_DEVICE, it)
        Property.INSTANCE.writeProperties()
    }

    fun playerToJson(player: AuthV4.PlayerInfo): JSONObject = JSONObject()
        .put("player_id", player.playerId)
        .put("player_token", player.playerToken)
        .put("did", player.did)
        .put("player_name", player.playerName)
        .put("player_image_url", player.playerImageUrl)
        .put("providers", JSONArray(player.providerInfoData.values.map {
            // Only the map's values are written; on reading, the map key is rebuilt from each
            // entry's provider_type.
            JSONObject().put("provider_type", it.providerType.name).put("provider_user_id", it.providerUserId)
                .put("provider_app_id", it.providerAppId)
        }))

    fun playerFromJson(json: JSONObject) = AuthV4.PlayerInfo(
        json.getLong("player_id"), json.optString("player_token"), json.optString("did"),
        json.optString("player_name").ifEmpty { null }, json.optString("player_image_url").ifEmpty { null }
    ).apply {
        val providers = json.optJSONArray("providers") ?: JSONArray()
        for (i in 0 until providers.length()) providers.getJSONObject(i).let {
            val type = AuthV4.ProviderType.valueOf(it.getString("provider_type"))
            // When two entries share a provider_type, the later one replaces the earlier, and an
            // empty app id is read back as null.
            providerInfoData[type] = AuthV4.ProviderInfo(type, it.optString("provider_user_id"), it.optString("provider_app_id").ifEmpty { null })
        }
    }
}
