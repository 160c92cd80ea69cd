/*
 * Exercises the Xiaomi login, logout and store wrappers, with MiCommplatform.choice setting how
 * the SDK answers the next call. Each callback is expected to have run before its call returns.
 * The store counts as connected only between a successful login and a logout that ends in code
 * 10001. Its uid follows the same span and is emptied on exit.
 */
package com.example.thirdpartysdkwrapper

import android.app.Activity
import com.example.thirdpartysdkwrapper.iapv4.IAPv4ProviderXiaomi
import com.xiaomi.gamecenter.sdk.MiCommplatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WrappersXiaomiTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val store = IAPv4ProviderXiaomi

    private fun connected(): Boolean? {
        var ok: Boolean? = null
        store.marketConnect { status, _ -> ok = status }
        return ok
    }

    @Test
    fun signInConnectsStoreAndOnlyExitSignsOut() {
        assertEquals(false, connected())
        var got: List<Any?>? = null
        AuthManager.xiaomi.login(activity) { code, status, uid, nickname, session -> got = listOf(code, status, uid, nickname, session) }
        // With no choice set, login succeeds and passes uid, nickname and session, all non-empty.
        assertEquals(listOf(0, "success"), got!!.take(2))
        assertTrue(got!!.drop(2).all { !(it as String?).isNullOrEmpty() })
        assertEquals(got!![2], store.getUid())
        assertEquals(true, connected())

        val exits = mutableListOf<Pair<Int, String?>>()
        // Neither the default answer nor 10002 reaches the callback or disconnects the store; only
        // 10001 does.
        AuthManager.xiaomi.logout(activity) { code, status -> exits += code to status }
        MiCommplatform.choice = 10002
        AuthManager.xiaomi.logout(activity) { code, status -> exits += code to status }
        assertEquals(true, connected())
        MiCommplatform.choice = 10001
        AuthManager.xiaomi.logout(activity) { code, status -> exits += code to status }
        assertEquals(listOf(10001 to "exit"), exits)
        assertEquals(false, connected())
        assertEquals("", store.getUid())
    }

    @Test
    fun failedSignInPassesCodeWithStatusAndNoAccount() {
        // Each failing code maps to its status text. -18004 and -12 both read cancel, and a code
        // outside the others, here 7, gives other_error.
        val statuses = mapOf(-102 to "login_fail or pay_fail", -18006 to "login - ing", -18004 to "cancel",
            -12 to "cancel", -18008 to "network_error", 7 to "other_error")
        for ((code, status) in statuses) {
            // choice is set again on each pass because it covers only one call.
            MiCommplatform.choice = code
            var got: List<Any?>? = null
            AuthManager.xiaomi.login(activity) { c, s, uid, _, _ -> got = listOf(c, s, uid) }
            assertEquals(listOf(code, status, null), got)
        }
        assertEquals("", store.getUid())
    }

    @Test
    fun paymentsStayUnpaidUntilTheTestPays() {
        val results = mutableListOf<Triple<Boolean, String, String>>()
        store.purchase(activity, "o1", "gem", 1) { ok, message, id -> results += Triple(ok, message, id) }
        MiCommplatform.choice = 0
        store.purchase(activity, "o2", "gem", 1) { ok, message, id -> results += Triple(ok, message, id) }
        MiCommplatform.choice = -18004
        store.purchase(activity, "o3", "gem", 1) { ok, message, id -> results += Triple(ok, message, id) }
        // o4 runs after o3 has used the -18004, so it falls back to the default failure.
        store.purchaseByAmount(activity, "o4", "user", 600) { ok, message, id -> results += Triple(ok, message, id) }
        MiCommplatform.choice = 0
        store.purchaseByAmount(activity, "o5", "user", 600) { ok, message, id -> results += Triple(ok, message, id) }
        assertEquals(listOf(Triple(false, "failure", "o1"), Triple(true, "success", "o2"), Triple(false, "cancel", "o3"),
            Triple(false, "failure", "o4"), Triple(true, "success", "o5")), results)

        var restored: Pair<Boolean, List<String>?>? = null
        // restore is expected to report failure with no list.
        store.restore { ok, list -> restored = ok to list }
        assertEquals(false, restored!!.first)
        assertNull(restored!!.second)
    }
}
