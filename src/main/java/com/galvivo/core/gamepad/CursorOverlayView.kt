/*
 * moveTo stores the cursor position and asks for a redraw, and onDraw paints a white dot with a
 * black outline of the same radius there, starting at the view's top-left corner.
 */
package com.galvivo.core.gamepad

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/** Draws the virtual cursor; it never takes touches or focus, so they reach the views below. */
class CursorOverlayView(context: Context) : View(context) {
    /**
     * 8 dp in pixels, e.g. 16 px at density 2, with a 4 px outline.
     */
    private val radius = 8 * resources.displayMetrics.density
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = radius / 4
    }

    var cursorX = 0f
        private set
    var cursorY = 0f
        private set

    init {
        isFocusable = false
    }

    fun moveTo(x: Float, y: Float) {
        cursorX = x
        cursorY = y
        // Redraws at once so the dot follows each move.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(cursorX, cursorY, radius, fill)
        canvas.drawCircle(cursorX, cursorY, radius, ring)
    }
}
