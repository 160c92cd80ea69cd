/*
 * Checks two Binder proxy classes against an in-process Binder that answers for each service. Each
 * proxy is built over a Service, and its results are compared with what Service writes into the
 * reply. A service error or a wrong interface descriptor must surface as an exception at the
 * caller.
 */
package co.ab180.airbridge.internal

import android.os.Binder
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import co.ab180.airbridge.internal.e0.b.b.a_2 as AdvertisingId
import co.ab180.airbridge.internal.e0.c.a.a_2 as OpenDeviceId

@RunWith(RobolectricTestRunner::class)
class WrappersBinderProxyTest {
    /** Answers transaction 1 with the id and 2 with the limit flag, as the service does; or fails with [error]. */
    private class Service(val descriptor: String, val id: String?, val limited: Boolean, val error: Exception? = null) : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // Throws SecurityException when the caller's interface token differs from descriptor;
            // the last assertion of serviceErrorReachesTheCaller relies on this.
            data.enforceInterface(descriptor)
            // With error set, the reply carries that exception ahead of the value, so reading the
            // reply rethrows it.
            if (error != null) reply!!.writeException(error) else reply!!.writeNoException()
            if (code == 1) reply.writeString(id) else reply.writeInt(if (limited) 1 else 0)
            return true
        }
    }

    private val advertising = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
    private val openDevice = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"

    @Test
    fun advertisingProxyReadsIdAndFlag() {
        val proxy = AdvertisingId(Service(advertising, "ad-1", true))
        assertEquals("ad-1", proxy.b())
        assertTrue(proxy.c())
    }

    @Test
    fun openDeviceProxyReadsIdAndFlag() {
        val proxy = OpenDeviceId(Service(openDevice, "oaid-1", false))
        assertEquals("oaid-1", proxy.b())
        assertFalse(proxy.c())
        assertEquals("", OpenDeviceId(Service(openDevice, null, false)).b())
    }

    @Test
    fun serviceErrorReachesTheCaller() {
        val proxy = AdvertisingId(Service(advertising, "ad-1", true, SecurityException("denied")))
        assertThrows(SecurityException::class.java) { proxy.c() }
        // An OpenDeviceId proxy sent to a Service built with the advertising descriptor fails in
        // enforceInterface.
        assertThrows(SecurityException::class.java) { OpenDeviceId(Service(advertising, "x", true)).b() }
    }
}
