package com.galvivo.core.gamepad

/** Receives the keys of the gamepad numeric keypad. */
interface GamepadNumericInputListener {
    fun onDigit(digit: Int)

    fun onNext()

    fun onDone()

    fun onBackspace()

    /** The keypad was hidden while it was showing. */
    fun onClosed()
}
