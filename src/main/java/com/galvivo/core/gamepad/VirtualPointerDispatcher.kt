package com.galvivo.core.gamepad

import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.Window

/**
 * Sends a one-finger touch gesture and mouse-wheel scrolls to a window's views. Events go through
 * the window's superDispatch methods, below the window callback, so they are not taken for real
 * touches. Coordinates are window coordinates.
 */
class VirtualPointerDispatcher(private val window: Window) {
    var isPointerDown = false
        private set
    private var downTime = 0L

    fun touchDown(x: Float, y: Float) {
        if (isPointerDown) return
        isPointerDown = true
        downTime = SystemClock.uptimeMillis()
        sendTouch(MotionEvent.ACTION_DOWN, x, y)
    }

    fun touchMove(x: Float, y: Float) {
        if (isPointerDown) sendTouch(MotionEvent.ACTION_MOVE, x, y)
    }

    fun touchUp(x: Float, y: Float) = finish(MotionEvent.ACTION_UP, x, y)

    fun touchCancel(x: Float, y: Float) = finish(MotionEvent.ACTION_CANCEL, x, y)

    private fun finish(action: Int, x: Float, y: Float) {
        if (!isPointerDown) return
        isPointerDown = false
        sendTouch(action, x, y)
    }

    private fun sendTouch(action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        event.source = InputDevice.SOURCE_TOUCHSCREEN
        window.superDispatchTouchEvent(event)
        event.recycle()
    }

    /** A wheel scroll at (x, y): [h] and [v] in notches, positive v scrolls up. */
    fun scroll(x: Float, y: Float, h: Float, v: Float) {
        val now = SystemClock.uptimeMillis()
        val props = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_MOUSE }
        val coords = MotionEvent.PointerCoords().apply {
            this.x = x
            this.y = y
            setAxisValue(MotionEvent.AXIS_HSCROLL, h)
            setAxisValue(MotionEvent.AXIS_VSCROLL, v)
        }
        val event = MotionEvent.obtain(
            now, now, MotionEvent.ACTION_SCROLL, 1, arrayOf(props), arrayOf(coords),
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0,
        )
        window.superDispatchGenericMotionEvent(event)
        event.recycle()
    }
}
