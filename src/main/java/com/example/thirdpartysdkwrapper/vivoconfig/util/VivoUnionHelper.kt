/*
 * Forwards each call, with its arguments unchanged, to the VivoUnionSDK static of the same name
 * and returns that call's result.
 */
package com.example.thirdpartysdkwrapper.vivoconfig.util

import android.app.Activity
import com.vivo.unionsdk.open.VivoPayCallback
import com.vivo.unionsdk.open.VivoPayInfo
import com.vivo.unionsdk.open.VivoRoleInfo
import com.vivo.unionsdk.open.VivoUnionSDK

/** The game's calls into the vivo union SDK. */
object VivoUnionHelper {
    fun login(activity: Activity) = VivoUnionSDK.login(activity)

    fun reportRoleInfo(roleInfo: VivoRoleInfo) = VivoUnionSDK.reportRoleInfo(roleInfo)

    fun queryMissOrderResult(openId: String) = VivoUnionSDK.queryMissOrderResult(openId)

    /**
     * VivoSign.createPayInfo builds this kind of VivoPayInfo, signature included.
     */
    fun payV2(activity: Activity, payInfo: VivoPayInfo, callback: VivoPayCallback) =
        VivoUnionSDK.payV2(activity, payInfo, callback)

    fun reportOrderComplete(transNos: List<String>, isReOrder: Boolean) =
        VivoUnionSDK.reportOrderComplete(transNos, isReOrder)
}
