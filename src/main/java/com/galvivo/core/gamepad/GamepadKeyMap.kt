package com.galvivo.core.gamepad

import android.view.InputDevice
import android.view.KeyEvent

/**
 * Button to action map. Android names the buttons by position: A is the bottom face button and B
 * the right one. Pads whose confirm button sits on the right (Nintendo layout) get the two
 * swapped, and the system's own A-confirms fallback is then the wrong way round for them.
 */
object GamepadKeyMap {
    private const val VENDOR_NINTENDO = 0x057E

    private fun confirmOnRight(device: InputDevice?) = device?.vendorId == VENDOR_NINTENDO

    fun actionOf(device: InputDevice?, keyCode: Int): GamepadAction? {
        val swapped = confirmOnRight(device)
        return when (keyCode) {
            KeyEvent.KEYCODE_BUTTON_A -> if (swapped) GamepadAction.BACK else GamepadAction.CLICK
            KeyEvent.KEYCODE_BUTTON_B -> if (swapped) GamepadAction.CLICK else GamepadAction.BACK
            else -> null
        }
    }

    fun needsSystemUiRemap(device: InputDevice?): Boolean = confirmOnRight(device)
}
