// Stand-in for the vivo union SDK: once privacy is agreed, signs in this machine's one account; a payment stays unpaid unless a test sets it made.
package com.vivo.unionsdk.open

import android.app.Activity
import android.content.Context
import java.util.UUID

object VivoUnionSDK {
    private const val PAY_FAILED = -3
    private val USER = System.getProperty("user.name").orEmpty()
    private val OPEN_ID = UUID.nameUUIDFromBytes(USER.toByteArray()).toString()
    private var privacyAgreed = false
    private var accountCallback: VivoAccountCallback? = null
    private var signedIn = false

    /** The code of what the person does in the next dialog (0 goes ahead, e.g. pays or exits); set only by a test. */
    var choice: Int? = null

    private fun takeChoice() = choice.also { choice = null }

    fun onPrivacyAgreed(context: Context) {
        privacyAgreed = true
    }

    fun registerAccountCallback(activity: Activity, callback: VivoAccountCallback) {
        accountCallback = callback
    }

    /** Nothing happens before privacy is agreed; the answer goes to the registered account callback. */
    fun login(activity: Activity) {
        val callback = accountCallback?.takeIf { privacyAgreed } ?: return
        if ((takeChoice() ?: 0) != 0) return callback.onVivoAccountLoginCancel()
        signedIn = true
        callback.onVivoAccountLogin(USER, OPEN_ID, UUID.randomUUID().toString())
    }

    fun reportLoginResult(activity: Activity, code: String, message: String) {}

    fun reportRoleInfo(roleInfo: VivoRoleInfo) {}

    /** Missed orders go to a missed-order handler; none is registered here, so none is kept. */
    fun queryMissOrderResult(openId: String) {}

    fun reportOrderComplete(transNos: List<String>, isReOrder: Boolean) {}

    /** The exit dialog answers once the person chooses: 0 exits, anything else cancels. */
    fun exit(activity: Activity, callback: VivoExitCallback) {
        val code = takeChoice() ?: return
        if (code == 0) callback.onExitSuccess() else callback.onExitCancel()
    }

    /** Nobody has verified this machine's account by real name; no account is known before sign-in. */
    fun getRealNameInfo(activity: Activity, callback: VivoRealNameInfoCallback) {
        if (signedIn) callback.onGetRealNameInfoSucc(false, 0) else callback.onGetRealNameInfoFailed()
    }

    fun payV2(activity: Activity, payInfo: VivoPayInfo, callback: VivoPayCallback) {
        val code = takeChoice() ?: PAY_FAILED
        callback.onVivoPayResult(code, if (code == 0) OrderResultInfo(UUID.randomUUID().toString()) else null)
    }
}
