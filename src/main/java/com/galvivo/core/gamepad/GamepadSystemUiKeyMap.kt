/*
 * Turns gamepad key presses in system dialogs into click and cancel actions. handleKeyEvent takes
 * the event only when the global switch is on, the device is a gamepad needing system UI
 * remapping, and the key maps to an action. It then consumes both the down and up events but acts
 * only on the up. apply installs this on a dialog: a click becomes a synthetic DPAD_CENTER press
 * sent through the window, and a cancel calls dialog.cancel().
 */
package com.galvivo.core.gamepad

import android.app.Dialog
import android.view.KeyEvent
import com.galvivo.core.Logger

object GamepadSystemUiKeyMap {
    private const val TAG = "HiveGamepad"

    fun handleKeyEvent(
        event: KeyEvent,
        onClick: () -> Unit,
        onCancel: () -> Unit,
    ): Boolean {
        if (!HiveGamepad.enableGameController) return false
        if (!GamepadDeviceMonitor.isGamepadDevice(event.device)) return false
        if (!GamepadKeyMap.needsSystemUiRemap(event.device)) return false
        val action = GamepadKeyMap.actionOf(event.device, event.keyCode) ?: return false
        // Returning true for the down event too keeps it from reaching the dialog, so one press
        // fires exactly one action.
        if (event.action == KeyEvent.ACTION_UP) {
            Logger.d(
                TAG,
                "[GamepadSystemUiKeyMap] remapped ${KeyEvent.keyCodeToString(event.keyCode)} -> $action",
            )
            when (action) {
                GamepadAction.CLICK -> onClick()
                GamepadAction.BACK -> onCancel()
            }
        }
        return true
    }

    fun apply(dialog: Dialog) {
        dialog.setOnKeyListener { _, _, event ->
            handleKeyEvent(
                event = event,
                onClick = {
                    dialog.window?.let { win ->
                        dispatchKeyPair(KeyEvent.KEYCODE_DPAD_CENTER) { win.superDispatchKeyEvent(it) }
                    }
                },
                onCancel = { dialog.cancel() },
            )
        }
    }

    // Sends a synthetic down/up pair for the given key code.
    private fun dispatchKeyPair(keyCode: Int, dispatch: (KeyEvent) -> Unit) {
        // Both events share one timestamp, so the pair reads as an instant press with no repeat.
        val now = android.os.SystemClock.uptimeMillis()
        dispatch(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))
        dispatch(KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0))
    }
}
