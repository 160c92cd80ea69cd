/*
 * Walks AuthManager.vivo and IAPv4ProviderVivo through privacy consent, sign-in, the real-name
 * check, payment and exit. Each callback is expected to run before its call returns.
 * VivoUnionSDK.choice sets the SDK's answer for the next call only. With no choice set, sign-in
 * succeeds and payment fails with -3.
 */
package com.example.thirdpartysdkwrapper

import android.app.Activity
import android.content.Context
import com.example.thirdpartysdkwrapper.iapv4.IAPv4ProviderVivo
import com.vivo.unionsdk.open.VivoUnionSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WrappersVivoTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val auth = AuthManager.vivo
    private var got: List<Any?>? = null

    private fun signIn(): List<Any?>? {
        // Reset first, so a call whose callback never runs returns null instead of the previous
        // result.
        got = null
        auth.vivoLogin(activity) { code, msg, token, uid, name -> got = listOf(code, msg, token, uid, name) }
        return got
    }

    private fun connected(): Boolean? {
        var ok: Boolean? = null
        IAPv4ProviderVivo.isConnectVivo { status, _ -> ok = status }
        return ok
    }

    private fun pay(): List<Any?> {
        IAPv4ProviderVivo.vivoPay(activity, "6") { code, message, bean -> got = listOf(code, message, bean?.orderAmount) }
        return got!!
    }

    private fun realName(): List<Any?> {
        auth.getVivoVerifiedInfo(activity) { code, msg, verified, age -> got = listOf(code, msg, verified, age) }
        return got!!
    }

    @Test
    fun signInAfterPrivacyConsentThenPay() {
        // Before onPrivacyAgreed, payment, connect and the real-name check each fail, and sign-in
        // does not call back at all.
        assertEquals(listOf(-1, "请先登录", null), pay())
        assertEquals(false, connected())
        assertEquals(listOf(-1, "failed", null, null), realName())
        assertNull(signIn())

        auth.onPrivacyAgreed(activity)
        VivoUnionSDK.choice = -1
        assertEquals(listOf(-1, "cancel", null, null, null), signIn())
        val (code, msg, token, uid, name) = signIn()!!
        assertEquals(listOf(0, "success"), listOf(code, msg))
        assertEquals(listOf(true, true, true), listOf(token, uid, name).map { !(it as String?).isNullOrEmpty() })
        // The uid from sign-in must match both AuthManager.getVivoUid and the copy kept in the
        // vivo_user preferences.
        assertEquals(uid, AuthManager.getVivoUid())
        assertEquals(uid, activity.getSharedPreferences("vivo_user", Context.MODE_PRIVATE).getString("uid", null))
        // A second sign-in while already signed in reports already_login and passes only the uid.
        assertEquals(listOf(0, "already_login", null, uid, null), signIn())
        assertEquals(true, connected())
        assertEquals(listOf(0, "success", false, 0), realName())

        assertEquals(listOf(-3, "支付失败 code=-3", null), pay())
        VivoUnionSDK.choice = -1
        assertEquals(listOf(-1, "取消支付", null), pay())
        VivoUnionSDK.choice = 0
        assertEquals(listOf(0, "支付成功", "6"), pay())
    }

    @Test
    fun exitAnswersOnlyThePersonsChoice() {
        val answers = mutableListOf<Boolean>()
        // With no choice set, exit gives no answer, so only the calls with 0 and 1 add to answers.
        auth.vivoExitGame(activity) { answers += it }
        VivoUnionSDK.choice = 0
        auth.vivoExitGame(activity) { answers += it }
        VivoUnionSDK.choice = 1
        auth.vivoExitGame(activity) { answers += it }
        assertEquals(listOf(true, false), answers)
    }
}
