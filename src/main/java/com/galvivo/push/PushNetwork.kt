/*
 * Builds and sends push-server requests: each function creates a typed Protocol, fills its
 * parameters inside apply, then calls request and hands the response to the caller's callback. The
 * tokens and agreementInfo functions build the same identifier and app JSON objects from the
 * account, ConfigurationImpl and Android values. tokens also adds device, agreement, timezone and
 * log data, plus the registration id of the chosen push service. Most building steps catch and log
 * their own exceptions, so a failed step leaves that part empty instead of stopping the request.
 * The OAuth token always comes from HiveLifecycle.account, and filling identifiers can write a
 * fallback device id back into the account.
 */
package com.galvivo.push

import android.os.Bundle

import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.Push.RemotePush
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.pushv4.AgreementInfo
import com.galvivo.protocol.pushv4.FcmInfo
import com.galvivo.protocol.pushv4.Opens
import com.galvivo.protocol.pushv4.SenderId
import com.galvivo.protocol.pushv4.Tokens
import com.galvivo.push.PushImpl.RemotePushType
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standalone.HiveLifecycle.HiveAccount

import org.json.JSONObject

internal object PushNetwork {

    /**
     * Log prefix placed in brackets ahead of each warning from this object, for example
     * "[PushNetwork] opens Exception: ...".
     */
    private const val NET = "PushNetwork"
    /**
     * vidType values are compared case-sensitively: "v1" sends the vid as KEY_vid, "v4" sends it
     * as KEY_playerId, and any other type sends no vid at all.
     */
    private const val VID_1 = "v1"
    private const val VID_4 = "v4"
    /**
     * Market names sent as KEY_market; tokens picks one per RemotePushType, in the order FCM, ADM,
     * FA2U.
     */
    private const val MARKET_GOOGLE = "google"
    private const val MARKET_AMAZON = "amazon"
    private const val MARKET_FACEBOOK = "facebook"
    private const val PLATFORM = "android"

    @Deprecated("4.14.0")
    fun agreementInfo(
        hiveAccount: HiveAccount?,
        callback: (AgreementInfo) -> Unit
    ) {
        Protocol<AgreementInfo>().apply {
            val identifier = JSONObject()
            try {
                // A null hiveAccount falls back to the current lifecycle account, and that is the
                // object the did fallback below mutates.
                val hive = hiveAccount ?: HiveLifecycle.account

                if (hive.vidType.equals(VID_1, false)) {
                    identifier.put(KEY_vid, hive.vid)
                } else if (hive.vidType.equals(VID_4, false)) {
                    identifier.put(KEY_playerId, hive.vid)
                }

                // A blank uid is skipped; the value sent is hive.uid itself, the same string the
                // lambda receives.
                hive.uid?.takeIf { it.isNotBlank() }?.let { uid ->
                    identifier.put(KEY_uid, hive.uid)
                }

                // When the account has no did, the lifecycle's did is sent and also stored into
                // the account, so later calls with the same account find it directly.
                if (!hive.did.isNullOrBlank()) {
                    identifier.put(KEY_did, hive.did)
                } else {
                    HiveLifecycle.did?.takeIf { it.isNotBlank() }?.let { did ->
                        identifier.put(KEY_did, did)

                        hive.did = did
                    }
                }

            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[$NET] tokens (identifier) Exception: $e")
            }

            val app = JSONObject()
            try {
                app.put(KEY_appid, ConfigurationImpl.appId)
                app.put(KEY_app_version_display, Android.appVersion)
                app.put(KEY_version, Android.appVersion)
                app.put(KEY_sdk_version, Configuration.hiveSDKVersion)
                app.put(KEY_game_language, ConfigurationImpl.hiveLanguage)
                app.put(KEY_server_id, ConfigurationImpl.serverId)

            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[$NET] tokens (app) Exception: $e")
            }

            // Parameters are set after both objects are built, so if building threw partway,
            // whatever was put before the failure is still sent.
            try {
                setParam(KEY_identifier, identifier)
                setParam(KEY_app, app)

                // The token comes from HiveLifecycle.account even when a different hiveAccount was
                // passed in.
                HiveLifecycle.account.oauthToken?.let { token ->
                    setOauthToken(token)
                }

            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[$NET] agreementInfo Exception: $e")
            }

        }.request {
            callback(it)
        }
    }

    fun fcmInfo(
        callback: (FcmInfo) -> Unit
    ) {
        // Sends nothing besides the OAuth token, which is attached only if the lifecycle account
        // has one.
        Protocol<FcmInfo>().apply {
            HiveLifecycle.account.oauthToken?.let { token ->
                setOauthToken(token)
            }

        }.request {
            callback(it)
        }
    }

    fun opens(
        data: Bundle,
        callback: (Opens) -> Unit
    ) {
        Protocol<Opens>().apply {
            try {
                // Each top-level key of the opens JSON becomes its own request parameter, and
                // nested values are passed as they are. If the opens extra is missing or the JSON is
                // malformed, no parameters are set and the request is still sent.
                data.getString(strings.PushExtraKeys.opensKey())?.let { openData ->
                    JSONObject(openData).let { json ->
                        for (key in json.keys()) {
                            setParam(key, json[key])
                        }
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[$NET] opens Exception: $e")
            }
        }.request {
            callback(it)
        }
    }

    fun senderId(
        callback: (SenderId, ArrayList<String>) -> Unit
    ) {
        Protocol<SenderId>().apply {
            try {
                setParam(KEY_appid, ConfigurationImpl.appId)

            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[$NET] sender Exception: $e")
            }
        }.request {
            // Passes both the whole response and its senderIds list, so callers can use the ids
            // without reaching into the response.
            callback(it, it.response.senderIds)
        }
    }

    /**
     * Push server
     *
     * @param hiveAccount    로그인 데이터
     * @param remotePush     [동의여부]
     * @return false if the regId or the identifier is empty
     */
    fun tokens(
        hiveAccount: HiveAccount?,
        remotePush: RemotePush?,
        remotePushType: RemotePushType,
        logMessage: String,
        callback: (Tokens) -> Unit
    ): Boolean {
        // The return false statements below leave tokens from inside the inline apply block, so
        // request is never called and the callback never fires. Every other path, including a
        // caught exception, reaches request and returns true.
        Protocol<Tokens>().apply {
            try {
                val hive = hiveAccount ?: HiveLifecycle.account

                // Without an explicit RemotePush the stored agreement flags are read with a
                // default of "false". toBoolean yields true only for "true" ignoring case, so a
                // missing or unexpected value means not agreed.
                val push = remotePush ?: RemotePush(
                    Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, "false")
                        .toBoolean(),

                    Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT, "false")
                        .toBoolean()
                )

                val market: String
                val regId: String?
                val senderId: String?

                when (remotePushType) {
                    RemotePushType.FCM -> {
                        market = MARKET_GOOGLE
                        regId = Property.INSTANCE.getValue(PushKeys.REGID_FCM)
                        senderId = Property.INSTANCE.getValue(PushKeys.FCM_SENDER_ID)
                    }
                    RemotePushType.ADM -> {
                        market = MARKET_AMAZON
                        regId = Property.INSTANCE.getValue(PushKeys.REGID_AMAZON)
                        senderId = null
                    }
                    RemotePushType.FA2U -> {
                        market = MARKET_FACEBOOK
                        regId = Property.INSTANCE.getValue(PushKeys.REGID_FACEBOOK)
                        senderId = null
                    }
                }

                // A missing or blank registration id for the chosen service stops here, for
                // example when ADM is selected but REGID_AMAZON was never stored.
                if (regId.isNullOrBlank()) {
                    LoggerImpl.w(Push.TAG, "[$NET.tokens] Push ($remotePushType) regId is empty.")
                    return false
                }

                val device = JSONObject()
                try {
                    device.put(KEY_country, Android.country)
                    device.put(KEY_language, Android.language)
                    device.put(KEY_model, Android.deviceModel)

                } catch (e: Exception) {
                    LoggerImpl.w(Push.TAG, "[$NET] tokens (device) Exception: $e")
                }

                val identifier = JSONObject()
                try {
                    if (hive.vidType.equals(VID_1, false)) {
                        identifier.put(KEY_vid, hive.vid)
                    } else if (hive.vidType.equals(VID_4, false)) {
                        identifier.put(KEY_playerId, hive.vid)
                    }

                    hive.uid?.takeIf { it.isNotBlank() }?.let { uid ->
                        identifier.put(KEY_uid, hive.uid)
                    }

                    // This did fallback runs before the empty check below, so a lifecycle did
                    // alone is enough to pass that check.
                    if (!hive.did.isNullOrBlank()) {
                        identifier.put(KEY_did, hive.did)
                    } else {
                        HiveLifecycle.did?.takeIf { it.isNotBlank() }?.let { did ->
                            identifier.put(KEY_did, did)

                            hive.did = did
                        }
                    }


                } catch (e: Exception) {
                    LoggerImpl.w(Push.TAG, "[$NET] tokens (identifier) Exception: $e")
                }

                // Checks the account fields rather than the JSON, and only for null: an account
                // with a blank vid and no uid or did still passes.
                if (hive.vid == null && hive.uid == null && hive.did == null) {
                    LoggerImpl.w(Push.TAG, "[$NET.tokens] Push ($remotePushType) identifier is empty.")
                    return false
                }

                val agreement = JSONObject()
                try {
                    // Agreement flags are sent as integers, 1 for agreed and 0 otherwise.
                    agreement.put(KEY_notice, if (push.isAgreeNotice) 1 else 0)
                    agreement.put(KEY_night, if (push.isAgreeNight) 1 else 0)

                } catch (e: Exception) {
                    LoggerImpl.w(Push.TAG, "[$NET] tokens (agreement) Exception: $e")
                }

                val app = JSONObject()
                try {
                    app.put(KEY_appid, ConfigurationImpl.appId)
                    app.put(KEY_app_version_display, Android.appVersion)
                    app.put(KEY_version, Android.appVersion)
                    app.put(KEY_sdk_version, Configuration.hiveSDKVersion)
                    app.put(KEY_game_language, ConfigurationImpl.hiveLanguage)
                    app.put(KEY_server_id, ConfigurationImpl.serverId)

                } catch (e: Exception) {
                    LoggerImpl.w(Push.TAG, "[$NET] tokens (app) Exception: $e")
                }

                // Timezone goes out as its own top-level parameter rather than inside one of the
                // JSON groups.
                val timezone = ConfigurationImpl.hiveTimeZone

                val log = JSONObject()
                try {
                    // Whole seconds since the epoch, truncated by integer division: 1700000000999
                    // ms becomes 1700000000.
                    val timestamp = System.currentTimeMillis() / 1000
                    log.put(KEY_msg, logMessage)
                    log.put(KEY_timestamp, timestamp)

                } catch (e: Exception) {
                    LoggerImpl.w(Push.TAG, "[$NET] tokens (log) Exception: $e")
                }

                setParam(KEY_os, PLATFORM)
                setParam(KEY_market, market)
                setParam(KEY_token, regId)

                // The safe call makes a null senderId compare as false, so both null and blank
                // skip the parameter.
                if (senderId?.isNotBlank() == true) {
                    setParam(KEY_senderId, senderId)
                }

                setParam(KEY_device, device)
                setParam(KEY_identifier, identifier)
                setParam(KEY_agreement, agreement)
                setParam(KEY_app, app)
                setParam(KEY_timezone, timezone)
                setParam(KEY_log, log)

                // As in agreementInfo, the token is taken from the lifecycle account, not from the
                // hiveAccount argument.
                HiveLifecycle.account.oauthToken?.let { token ->
                    setOauthToken(token)
                }

            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[$NET] tokens Exception: $e")
            }

        }.request {
            callback(it)
        }

        // True only means the request was issued, not that the server accepted the token.
        return true
    }

}
