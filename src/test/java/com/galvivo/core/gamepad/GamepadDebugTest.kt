package com.galvivo.core.gamepad

import android.app.Activity
import android.content.Context
import android.hardware.input.InputManager
import android.view.InputDevice
import android.view.KeyEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GamepadDebugTest {
    @Test
    fun dbg() {
        val device = InputDevice.Builder().setId(7).setName("pad").setVendorId(0x45e)
            .setSources(InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_JOYSTICK).build()
        val a = Robolectric.setupActivity(Activity::class.java)
        val im = a.getSystemService(Context.INPUT_SERVICE) as InputManager
        shadowOf(im).addInputDevice(device)
        val ev = KeyEvent(0, 0, 0, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD)
        println("DBG ids=" + InputDevice.getDeviceIds().toList() + " evdev=" + ev.device?.id + " id=" + ev.deviceId + " sources=" + device.sources + " isGp=" + GamepadDeviceMonitor.isGamepadDevice(ev.device))
    }
}
