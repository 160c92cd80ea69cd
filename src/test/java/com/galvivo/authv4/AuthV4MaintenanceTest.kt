/*
 * Drives the maintenance and blacklist notices. AuthApis.maintenance and blacklistedDids set what
 * the server returns, popup asks the SDK to check and show, then waits for the new dialog, and
 * answered waits for the listener's result. Each test starts with a guest signed in.
 * exitEventEnabled is restored afterwards because one test turns it off.
 */
package com.galvivo.authv4

import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.server.AuthApis
import com.galvivo.server.PlatformServer
import com.galvivo.service.R
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AuthV4MaintenanceTest {

    private lateinit var game: AppCompatActivity

    @Before
    fun start() {
        game = startGame()
        signIn(AuthV4.ProviderType.GUEST)
    }

    @After
    fun stop() {
        ConfigurationImpl.exitEventEnabled = true
        PlatformServer.stop()
    }

    /**
     * Builds the server's notice JSON for an action; the extra pairs are put last, so they add
     * fields or overwrite the defaults.
     */
    private fun notice(action: Int, vararg extra: Pair<String, Any>) = JSONObject()
        .put("title", "Maintenance").put("message", "Back soon").put("button", "OK").put("action", action)
        .put("start_date", "09:00").put("end_date", "11:00").apply { extra.forEach { put(it.first, it.second) } }

    private var answer: Pair<ResultAPI, ArrayList<AuthV4.AuthV4MaintenanceInfo>?>? = null

    /** Asks for the notice and gives the popup the SDK shows. */
    private fun popup(blacklist: Boolean = false): Dialog {
        answer = null
        // The previous dialog is remembered so the wait ends only on a new dialog that is showing,
        // not one left from an earlier popup.
        val before = ShadowDialog.getLatestDialog()
        val listener = AuthV4.AuthV4MaintenanceListener { r, l -> answer = r to l }
        // true asks the SDK to show the popup; checkMaintenance(false) later returns the notices
        // without one.
        if (blacklist) AuthV4.checkBlacklist(true, listener) else AuthV4.checkMaintenance(true, listener)
        awaitUntil { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id)

    private fun answered(): Pair<ResultAPI, ArrayList<AuthV4.AuthV4MaintenanceInfo>?> {
        awaitUntil { answer != null }
        return answer!!
    }

    @Test
    fun noticeIsShownAndItsButtonExitsTheGame() {
        AuthApis.maintenance = notice(2)
        val dialog = popup()
        assertEquals("Maintenance", dialog.text(R.id.hive_maintenance_popup_title).text.toString())
        // The span from start_date to end_date is put before the message, separated by a blank
        // line.
        assertEquals("09:00 - 11:00\n\nBack soon", dialog.text(R.id.hive_maintenance_popup_message).text.toString())
        dialog.text(R.id.hive_maintenance_popup_main_button).performClick()
        val (result, infos) = answered()
        assertEquals(-17, result.errorCode)
        assertEquals(Code.AuthV4MaintenanceActionExit_DoExit, result.code)
        assertEquals("Maintenance", infos!!.single().title)
        assertNull("memory reset for the exit", AuthV4Impl.currentPlayer)

        // With exitEventEnabled off, pressing the exit button finishes the game's activity.
        ConfigurationImpl.exitEventEnabled = false
        popup().text(R.id.hive_maintenance_popup_main_button).performClick()
        idle()
        assertTrue(game.isFinishing)
    }

    @Test
    fun doneClosesTheNoticeAndPassesTheCheckResult() {
        AuthApis.maintenance = notice(3)
        popup().text(R.id.hive_maintenance_popup_close_button).performClick()
        assertEquals(Code.Success, answered().first.code)
        // Closing a notice with action 3 keeps the signed-in player, unlike the exit action.
        assertNotNull(AuthV4Impl.currentPlayer)

        // Without showing, the notices come back as they are.
        answer = null
        AuthV4.checkMaintenance(false) { r, l -> answer = r to l }
        assertEquals(3, answered().second!!.single().action.value)
    }

    @Test
    fun countdownEndsInTimeover() {
        AuthApis.maintenance = notice(3, "remaining_time" to 3)
        val dialog = popup()
        // remaining_time is in seconds and shown as hours, minutes and seconds; idleFor advances
        // the main looper's clock so the timer ticks without real waiting.
        assertEquals("00:00:03", dialog.text(R.id.hive_maintenance_popup_timer).text.toString())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("00:00:01", dialog.text(R.id.hive_maintenance_popup_timer).text.toString())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // When the three seconds run out, the SDK answers by itself with
        // AuthV4MaintenanceTimeover_DoExit.
        assertEquals(Code.AuthV4MaintenanceTimeover_DoExit, answered().first.code)
    }

    @Test
    fun cancelTakesTheHighestActionAndTheCustomerButtonOpensItsLink() {
        val buttons = JSONArray().put(JSONObject().put("action", 2).put("button", "Exit")).put(JSONObject().put("action", 3).put("button", "Later"))
        AuthApis.maintenance = notice(2, "ex_buttons" to buttons)
        val dialog = popup()
        // With ex_buttons, action 2 is placed on the sub button and action 3 on the main button.
        assertEquals("Exit", dialog.text(R.id.hive_maintenance_popup_sub_button).text.toString())
        assertEquals("Later", dialog.text(R.id.hive_maintenance_popup_main_button).text.toString())
        // Cancelling takes the highest action among the buttons, 3, which answers Success like the
        // close button.
        dialog.cancel()
        assertEquals(Code.Success, answered().first.code)

        // The customer button appears on the sub button; pressing it answers
        // AuthV4MaintenanceActionOpenURL_DoExit and has the game's activity start a view intent
        // for customer_link.
        AuthApis.maintenance = notice(2, "customer_button" to "Help", "customer_link" to "https://example.com/help")
        popup().text(R.id.hive_maintenance_popup_sub_button).performClick()
        assertEquals(Code.AuthV4MaintenanceActionOpenURL_DoExit, answered().first.code)
        val opened = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/help", opened.dataString)
    }

    @Test
    fun blacklistedDeviceGetsTheHtmlNoticeOnlyOnItsCheck() {
        // Blocking the device id that HiveLifecycle reports makes the blacklist check return a
        // single notice.
        AuthApis.blacklistedDids += HiveLifecycle.did!!
        val dialog = popup(blacklist = true)
        assertEquals("This device is blocked.", dialog.text(R.id.hive_maintenance_popup_message).text.toString())
        dialog.text(R.id.hive_maintenance_popup_main_button).performClick()
        val (result, infos) = answered()
        assertEquals(Code.AuthV4MaintenanceActionExit_DoExit, result.code)
        assertEquals(1, infos!!.size)

        // checkMaintenance does not see the block and gives an empty list.
        answer = null
        AuthV4.checkMaintenance(true) { r, l -> answer = r to l }
        assertTrue(answered().second!!.isEmpty())
    }
}
