/*
 * Drives the AuthManager.oppo sign-in and account calls and the IAPv4ProviderOppo payment calls
 * under Robolectric. Every callback is expected to fire before its call returns, so each result is
 * read straight after. GameCenterSDK.choice picks how the SDK answers, and the expected lists show
 * it covers the next call only. After that call the default answer returns: sign-in succeeds,
 * while exit and payment do not. Within a test, each step builds on the sign-in state left by the
 * steps before it.
 */
package com.example.thirdpartysdkwrapper

import android.app.Activity
import android.os.Process
import com.example.thirdpartysdkwrapper.iapv4.IAPv4ProviderOppo
import com.nearme.game.sdk.GameCenterSDK
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WrappersOppoTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val auth = AuthManager.oppo
    private var got: List<Any?>? = null

    private fun signIn(): List<Any?> {
        // got is read right after the call, so it is set only if the callback ran synchronously;
        // otherwise got!! throws.
        auth.oppoLogin(activity) { code, msg, token, ssoid -> got = listOf(code, msg, token, ssoid) }
        return got!!
    }

    private fun connected(): Boolean? {
        var ok: Boolean? = null
        // ok stays null if the callback has not run by the time the call returns.
        IAPv4ProviderOppo.isConnectOppo { status, _ -> ok = status }
        return ok
    }

    @Test
    fun signInGivesTokenAndTheAccountAnswers() {
        val (code, msg, token, ssoid) = signIn()
        assertEquals(listOf(0, "success"), listOf(code, msg))
        token as String; ssoid as String
        assertTrue(token.isNotEmpty() && ssoid.isNotEmpty())
        assertTrue(AuthManager.isLoginOppo())
        assertEquals(true, connected())

        auth.getVerifiedInfo(activity) { c, m, verified -> got = listOf(c, m, verified) }
        assertEquals(listOf(0, "success", 0), got)
        auth.getOppoUserInfo(activity, token, ssoid) { c, _, user -> got = listOf(c, JSONObject(user!!).getString("ssoid")) }
        assertEquals(listOf(0, ssoid), got)
        auth.getOppoUid(activity, token, ssoid) { c, m, uid -> got = listOf(c, m, uid) }
        assertEquals(listOf(0, "success", ssoid), got)
        // A token that does not match the signed-in one is expected to give code 1012 and no uid.
        auth.getOppoUid(activity, "stale", ssoid) { c, _, uid -> got = listOf(c, uid) }
        assertEquals(listOf(1012, null), got)
        auth.getVIPGrade(activity) { c, m, grade -> got = listOf(c, m, grade) }
        assertEquals(listOf(0, "success", "0"), got)
        auth.sendRoleInfo(activity, "r1", "hero")
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cancelledSignInPassesItsCode() {
        GameCenterSDK.choice = 1004
        assertEquals(listOf(1004, "login cancelled", null, null), signIn())
    }

    @Test
    fun exitSignsOutFinishesAndKillsTheProcess() {
        signIn()
        auth.exitGame(activity)
        // With no choice set, exitGame leaves the account signed in. Only choice 0 signs out,
        // finishes the activity and kills the process.
        assertTrue(auth.isLoginOppo())
        GameCenterSDK.choice = 0
        auth.exitGame(activity)
        assertFalse(auth.isLoginOppo())
        assertEquals(false, connected())
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        // After exit, the same 1012 with no token comes back, as with the stale token above.
        auth.getTokenAndSsoid(activity) { c, _, token, _ -> got = listOf(c, token) }
        assertEquals(listOf(1012, null), got)
        auth.sendRoleInfo(activity, "r1", "hero")
        assertEquals("上报失败: not signed in", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paymentsStayUnpaidUntilTheTestPays() {
        val orders = mutableListOf<Pair<Boolean?, String?>>()
        // o1 runs with no choice and reports false; o2 runs with choice 0 and reports true.
        IAPv4ProviderOppo.purchase_oppo(activity, "o1", "gem", 1, "Gem", "Gems", "url") { ok, _, id -> orders += ok to id }
        GameCenterSDK.choice = 0
        IAPv4ProviderOppo.purchase_oppo(activity, "o2", "gem", 1, "Gem", "Gems", "url") { ok, _, id -> orders += ok to id }
        assertEquals(listOf(false to "o1", true to "o2"), orders)

        val pays = mutableListOf<Pair<Int?, String?>>()
        // This first pay call has no choice left, because o2 used the 0, so it fails with 1010.
        IAPv4ProviderOppo.oppoDoPay(activity, 600, "Gem", "Gems") { c, m -> pays += c to m }
        GameCenterSDK.choice = 1004
        IAPv4ProviderOppo.oppoDoPay(activity, 600, "Gem", "Gems") { c, m -> pays += c to m }
        GameCenterSDK.choice = 0
        IAPv4ProviderOppo.oppoDoPay(activity, 600, "Gem", "Gems") { c, m -> pays += c to m }
        assertEquals(listOf(1010 to "failed", 1004 to "cancel", 0 to "success"), pays)
    }
}
