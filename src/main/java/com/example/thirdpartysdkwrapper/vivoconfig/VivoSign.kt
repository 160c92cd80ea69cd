package com.example.thirdpartysdkwrapper.vivoconfig

import com.example.thirdpartysdkwrapper.vivoconfig.bean.OrderBean
import com.vivo.unionsdk.open.VivoPayInfo
import java.security.MessageDigest

object VivoSign {
    // The game's app id and key at the store: placeholders the integrator replaces, like the order's notify URL.
    private const val APP_ID = "your_app_id"
    private const val APP_KEY = "your_app_key"

    /**
     * Builds the store's pay info for [uid]'s order. Its fields, sorted by name as "name=value" joined by "&",
     * followed by "&" and the app key, are hashed (SHA-256, hex) into the signature.
     */
    fun createPayInfo(uid: String?, bean: OrderBean): VivoPayInfo {
        val role = bean.roleInfo
        val params = sortedMapOf(
            "appId" to APP_ID, "openId" to uid.orEmpty(), "cpOrderNumber" to bean.cpOrderNumber,
            "cpPrivateInfo" to bean.cpPrivateInfo, "notifyUrl" to bean.notifyUrl, "orderAmount" to bean.orderAmount,
            "orderDesc" to bean.orderDesc, "orderTitle" to bean.orderTitle, "roleAmount" to role.roleAmount,
            "roleBalance" to role.roleBalance, "roleVip" to role.roleVip, "roleLevel" to role.roleLevel,
            "roleId" to role.roleId, "roleName" to role.roleName, "serverName" to role.serverName
        )
        val text = params.entries.joinToString("&") { "${it.key}=${it.value}" } + "&" + APP_KEY
        val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
        return VivoPayInfo(params, digest.joinToString("") { "%02x".format(it) })
    }
}
