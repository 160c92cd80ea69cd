package com.galvivo.authv4.agegate

import com.galvivo.core.gamepad.GamepadNumericInputListener
import java.util.Calendar
import java.util.Locale

/**
 * Edits the birth date with the gamepad keypad: digits go to the active field, "next" keeps them
 * and moves on in [order], "done" keeps them and closes the keypad. After each kept field [Ui]
 * hears the date as "yyyy-MM-dd" when the three fields make a real day from 1900-01-01 to today,
 * else null.
 */
class AgeGateGamepadInput(private val order: List<BirthField>, private val ui: Ui) : GamepadNumericInputListener {

    interface Ui {
        fun setActiveField(field: BirthField?)
        fun updatePending(field: BirthField, digits: String)
        fun updateField(field: BirthField, value: Int?)
        fun onDateChanged(dateYmd: String?)
        fun closeKeyboard()
    }

    private val values = HashMap<BirthField, Int>()
    private var active: BirthField? = null
    private var pending = ""

    /** Starts from a date kept before, e.g. "1990-03-15". */
    fun seed(dateYmd: String?) {
        val parts = dateYmd?.split('-')?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 3 } ?: return
        values[BirthField.YEAR] = parts[0]
        values[BirthField.MONTH] = parts[1]
        values[BirthField.DAY] = parts[2]
    }

    fun startEdit(field: BirthField) {
        commit()
        active = field
        ui.setActiveField(field)
    }

    override fun onDigit(digit: Int) {
        val field = active ?: return
        if (pending.length < if (field == BirthField.YEAR) 4 else 2) {
            pending += digit
            ui.updatePending(field, pending)
        }
    }

    override fun onBackspace() {
        val field = active ?: return
        pending = pending.dropLast(1)
        ui.updatePending(field, pending)
    }

    override fun onNext() {
        val field = active ?: return
        startEdit(order[(order.indexOf(field) + 1) % order.size])
    }

    override fun onDone() {
        commit()
        ui.closeKeyboard()
    }

    override fun onClosed() {
        commit()
        active = null
        ui.setActiveField(null)
    }

    private fun commit() {
        val field = active ?: return
        if (pending.isNotEmpty()) values[field] = pending.toInt()
        pending = ""
        ui.updateField(field, values[field])
        ui.onDateChanged(date())
    }

    private fun date(): String? {
        val year = values[BirthField.YEAR] ?: return null
        val month = values[BirthField.MONTH] ?: return null
        val day = values[BirthField.DAY] ?: return null
        val calendar = Calendar.getInstance().apply {
            isLenient = false
            clear()
            set(year, month - 1, day)
        }
        val time = runCatching { calendar.timeInMillis }.getOrNull() ?: return null
        if (year < 1900 || time > System.currentTimeMillis()) return null
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day)
    }
}
