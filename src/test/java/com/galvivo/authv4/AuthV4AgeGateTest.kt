/*
 * Exercises the age gate from the game's side. AuthV4.showAgeGate starts a HiveUiActivity whose
 * three birth fields are read, clicked and answered through the listener that gate stores in
 * answer. AgeGateGamepadInput is driven separately with a recording Ui. Because gate changes the
 * game language and one test changes the default Locale, stop restores both before stopping
 * PlatformServer.
 */
package com.galvivo.authv4

import android.app.DatePickerDialog
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.agegate.AgeGateGamepadInput
import com.galvivo.authv4.agegate.BirthField
import com.galvivo.server.PlatformServer
import com.galvivo.service.R
import com.galvivo.ui.HiveUiActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AuthV4AgeGateTest {

    private lateinit var game: AppCompatActivity
    private var answer: Pair<ResultAPI, String?>? = null
    /**
     * Captured when the test instance is built, before any test body changes the default Locale,
     * so stop can put it back.
     */
    private val deviceLocale = Locale.getDefault()

    @Before
    fun start() {
        game = startGame()
    }

    @After
    fun stop() {
        com.galvivo.core.Configuration.gameLanguage = "en"
        Locale.setDefault(deviceLocale)
        PlatformServer.stop()
    }

    private fun gate(language: String, useCloseButton: Boolean = true): ActivityController<HiveUiActivity> {
        com.galvivo.core.Configuration.gameLanguage = language
        // Cleared first so an answer left by an earlier gate cannot pass for this one.
        answer = null
        AuthV4.showAgeGate(useCloseButton) { r, date -> answer = r to date }
        return game.startedScreenController()
    }

    private fun HiveUiActivity.fields() = listOf(R.id.hive_agegate_birth_date_first, R.id.hive_agegate_birth_date_second, R.id.hive_agegate_birth_date_third)
        .map { findViewById<TextView>(it).text.toString() }

    private fun HiveUiActivity.click(id: Int) = findViewById<TextView>(id).performClick()

    @Test
    fun fieldsFollowTheGameLanguageAndCancelAnswersWithoutADate() {
        // Each pair is a game language and the placeholders expected in the first, second and
        // third field. ko and zh-tw put the year first, en the month, and en-gb and de the day.
        listOf("ko" to "YYYY MM DD", "zh-tw" to "YYYY MM DD", "en" to "MM DD YYYY", "en-gb" to "DD MM YYYY", "de" to "DD MM YYYY").forEach { (language, order) ->
            val screen = gate(language)
            assertEquals(language, order, screen.get().fields().joinToString(" "))
            screen.get().click(R.id.hive_agegate_v2_cancel_button)
            idle()
            assertEquals(ResultAPI.Code.AuthUserCanceled, answer!!.first.code)
            assertNull(answer!!.second)
            assertTrue(screen.get().isFinishing)
            screen.pause().stop().destroy()
        }
    }

    @Test
    fun aPickedDateIsShownAndOkAnswersIt() {
        // A device whose own digits are not ASCII still gets the date in ASCII digits.
        Locale.setDefault(Locale("fa"))
        val screen = gate("en")
        // This is hive_agegate_active_button, not the v2 button used later; pressed with empty
        // fields, the listener must stay silent.
        screen.get().click(R.id.hive_agegate_active_button)
        idle()
        assertNull("OK waits for a date", answer)
        screen.get().click(R.id.hive_agegate_birth_date_second)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so month 2 is March: the fields show MAR 15 1990
        // and the answer later reads 1990-03-15.
        shadowOf(picker).onDateSetListenerCallback.onDateSet(picker.datePicker, 1990, 2, 15)
        idle()
        assertEquals(listOf("MAR", "15", "1990"), screen.get().fields())

        // Destroyed by the system, the popup comes back with the date kept.
        screen.pause().stop().destroy()
        // The destroyed screen itself starts its replacement, so that screen's next started intent
        // is taken rather than the game's.
        val again = screen.get().startedScreenController()
        assertEquals(listOf("MAR", "15", "1990"), again.get().fields())
        again.get().click(R.id.hive_agegate_v2_active_button)
        idle()
        assertEquals(ResultAPI.Code.Success, answer!!.first.code)
        assertEquals("1990-03-15", answer!!.second)
        again.pause().stop().destroy()

        // A gate the game shows anew starts empty.
        val fresh = gate("en")
        // A new showAgeGate call shows the placeholders again, even though the previous gate kept
        // its date across the destroy.
        assertEquals(listOf("MM", "DD", "YYYY"), fresh.get().fields())
        fresh.get().click(R.id.hive_agegate_v2_cancel_button)
        idle()
        fresh.pause().stop().destroy()
    }

    @Test
    fun gamepadDigitsMakeADateOnlyWhenItIsARealPastDay() {
        val events = mutableListOf<String>()
        val dates = mutableListOf<String?>()
        // The recording Ui turns each callback into a string in events, except onDateChanged,
        // which goes to dates so the last computed date can be checked on its own.
        val pad = AgeGateGamepadInput(listOf(BirthField.MONTH, BirthField.DAY, BirthField.YEAR), object : AgeGateGamepadInput.Ui {
            override fun setActiveField(field: BirthField?) { events += "active $field" }
            override fun updatePending(field: BirthField, digits: String) { events += "$field $digits" }
            override fun updateField(field: BirthField, value: Int?) { events += "$field=$value" }
            override fun onDateChanged(dateYmd: String?) { dates += dateYmd }
            override fun closeKeyboard() { events += "close" }
        })
        fun type(vararg digits: Int) = digits.forEach { pad.onDigit(it) }

        pad.startEdit(BirthField.MONTH)
        type(0, 2, 9) // a month has two digits
        pad.onNext()
        type(3, 1)
        pad.onBackspace()
        type(0)
        pad.onNext()
        type(1, 9, 9, 0)
        pad.onDone()
        // The third month digit leaves no event, and the month is committed as 2 before DAY
        // becomes active; in the day, backspace drops the 1 of 31 and the 0 then makes 30.
        assertEquals(listOf("active MONTH", "MONTH 0", "MONTH 02", "MONTH=2", "active DAY", "DAY 3", "DAY 31", "DAY 3", "DAY 30"), events.take(9))
        // 1990-02-30 is rejected against the calendar, so a null date is reported and onDone still
        // closes the keyboard.
        assertEquals("Feb 30 is no day", null, dates.last())
        assertEquals("close", events.last())

        pad.startEdit(BirthField.DAY)
        type(2, 8)
        // Closing the pad commits the pending 28, which gives a valid date, and clears the active
        // field.
        pad.onClosed()
        assertEquals("1990-02-28", dates.last())
        assertEquals("active null", events.last())

        // seed loads a full date so that only the year is retyped; 2999-02-28 lies in the future
        // and is rejected like an impossible day.
        pad.seed("1990-02-28")
        pad.startEdit(BirthField.YEAR)
        type(2, 9, 9, 9)
        pad.onDone()
        assertNull("a future day", dates.last())
    }
}
