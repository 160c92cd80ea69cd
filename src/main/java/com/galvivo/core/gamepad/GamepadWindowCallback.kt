package com.galvivo.core.gamepad

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Window

/**
 * Window callback that gives the gamepad controller the first look at key, joystick and touch
 * events; whatever it does not consume goes on to the wrapped callback.
 */
class GamepadWindowCallback(
    val wrapped: Window.Callback,
    val controller: GamepadCursorController,
) : Window.Callback by wrapped {
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        controller.handleKeyEvent(event) || wrapped.dispatchKeyEvent(event)

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean =
        controller.handleGenericMotionEvent(event) || wrapped.dispatchGenericMotionEvent(event)

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        controller.onRealTouchEvent(event)
        return wrapped.dispatchTouchEvent(event)
    }
}
