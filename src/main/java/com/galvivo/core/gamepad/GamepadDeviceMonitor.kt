/*
 * Keeps the system's input device listener registered only while at least one Listener is added:
 * the first addListener registers it and records the current state, and the last removeListener
 * unregisters it. Each device event recomputes whether any gamepad is connected and tells
 * listeners only when that answer changes, so connecting a second gamepad while one is connected
 * tells no one.
 */
package com.galvivo.core.gamepad

import android.content.Context
import android.hardware.input.InputManager
import android.os.Handler
import android.os.Looper
import android.view.InputDevice

/** Tells whether a gamepad is connected and reports connects and disconnects on the main thread. */
object GamepadDeviceMonitor {
    interface Listener {
        fun onGamepadConnectionChanged(isConnected: Boolean)
    }

    private val listeners = LinkedHashSet<Listener>()
    private var inputManager: InputManager? = null
    private var lastConnected = false

    private val deviceListener =
        object : InputManager.InputDeviceListener {
            override fun onInputDeviceAdded(deviceId: Int) = update()

            override fun onInputDeviceRemoved(deviceId: Int) = update()

            override fun onInputDeviceChanged(deviceId: Int) = update()
        }

    /**
     * Virtual devices never count; a real device counts when it reports a gamepad or joystick
     * source.
     */
    fun isGamepadDevice(device: InputDevice?): Boolean =
        device != null && !device.isVirtual &&
            (device.supportsSource(InputDevice.SOURCE_GAMEPAD) || device.supportsSource(InputDevice.SOURCE_JOYSTICK))

    fun isGamepadConnected(): Boolean = InputDevice.getDeviceIds().any { isGamepadDevice(InputDevice.getDevice(it)) }

    fun addListener(context: Context, listener: Listener) {
        if (listeners.isEmpty()) {
            inputManager = (context.applicationContext.getSystemService(Context.INPUT_SERVICE) as? InputManager)
                ?.also { it.registerInputDeviceListener(deviceListener, Handler(Looper.getMainLooper())) }
            // Without an input service no events arrive, but the state is still recorded.
            lastConnected = isGamepadConnected()
        }
        listeners += listener
    }

    fun removeListener(listener: Listener) {
        // Removing an unknown listener, or one while others remain, keeps the registration.
        if (!listeners.remove(listener) || listeners.isNotEmpty()) return
        inputManager?.unregisterInputDeviceListener(deviceListener)
        inputManager = null
    }

    private fun update() {
        val connected = isGamepadConnected()
        if (connected == lastConnected) return
        lastConnected = connected
        // A copy, since a listener may remove itself while being told.
        for (listener in listeners.toList()) listener.onGamepadConnectionChanged(connected)
    }
}
