package com.galvivo.core.gamepad

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.sign

/**
 * Focus mode: a highlight frame moves between the spec's views with the stick or D-pad, CLICK
 * taps the framed view, BACK taps the spec's cancel view and the right stick scrolls its scroll
 * view. Taps go through [pointer], as a finger would make them.
 */
class GamepadFocusNavigator(
    private val root: ViewGroup,
    private val pointer: VirtualPointerDispatcher,
    private val spec: GamepadFocusSpec,
) {
    private companion object {
        const val STICK_THRESHOLD = 0.5f
        const val REPEAT_DELAY_SEC = 0.4f
        const val REPEAT_INTERVAL_SEC = 0.15f
        const val SCROLL_DP_PER_SEC = 1200f
    }

    private val density = root.resources.displayMetrics.density
    private val highlight =
        GradientDrawable().apply {
            setStroke((3 * density).toInt(), 0xFF3D6DEB.toInt())
            cornerRadius = 6 * density
        }

    private var focused: View? = null
    private var pressed: View? = null

    // Direction currently held, and the time left until it repeats.
    private var heldX = 0
    private var heldY = 0
    private var repeatIn = 0f

    fun activate() {
        root.overlay.add(highlight)
        revalidateFocus()
    }

    fun deactivate() {
        cancelPress()
        root.overlay.remove(highlight)
        focused = null
    }

    // Only views that are shown and enabled take focus.
    private fun targets() = spec.getFocusables().filterNotNull().filter { it.isShown && it.isEnabled }

    fun revalidateFocus() {
        val list = targets()
        focus(focused?.takeIf { it in list } ?: list.firstOrNull())
    }

    private fun focus(view: View?) {
        focused = view
        // A view inside a scroll container is scrolled into sight.
        view?.requestRectangleOnScreen(Rect(0, 0, view.width, view.height))
        updateHighlight()
    }

    private fun updateHighlight() {
        val v = focused ?: return highlight.setBounds(0, 0, 0, 0)
        val loc = IntArray(2).also { v.getLocationInWindow(it) }
        highlight.setBounds(loc[0], loc[1], loc[0] + v.width, loc[1] + v.height)
    }

    private fun center(v: View): PointF {
        val loc = IntArray(2).also { v.getLocationInWindow(it) }
        return PointF(loc[0] + v.width / 2f, loc[1] + v.height / 2f)
    }

    fun pressFocused() {
        val v = focused ?: return
        pressed = v
        val c = center(v)
        pointer.touchDown(c.x, c.y)
    }

    fun releaseFocused() = endPress(pointer::touchUp)

    fun cancelPress() = endPress(pointer::touchCancel)

    // Lifts the pressed view's finger with [send] (an up or a cancel).
    private fun endPress(send: (Float, Float) -> Unit) {
        val c = center(pressed ?: return)
        pressed = null
        send(c.x, c.y)
    }

    fun clickCancelTarget() {
        val v = spec.getDefaultFocus()?.takeIf { it.isShown } ?: return
        cancelPress()
        val c = center(v)
        pointer.touchDown(c.x, c.y)
        pointer.touchUp(c.x, c.y)
    }

    fun onFrame(dt: Float, vx: Float, vy: Float, scrollX: Float, scrollY: Float) {
        // Only the dominant axis moves focus.
        val dx = if (abs(vx) >= abs(vy) && abs(vx) > STICK_THRESHOLD) sign(vx).toInt() else 0
        val dy = if (dx == 0 && abs(vy) > STICK_THRESHOLD) sign(vy).toInt() else 0
        if (dx == 0 && dy == 0) {
            heldX = 0
            heldY = 0
        } else if (dx != heldX || dy != heldY) {
            heldX = dx
            heldY = dy
            repeatIn = REPEAT_DELAY_SEC
            move(dx, dy)
        } else {
            repeatIn -= dt
            if (repeatIn <= 0f) {
                repeatIn = REPEAT_INTERVAL_SEC
                move(dx, dy)
            }
        }
        if (scrollX != 0f || scrollY != 0f) {
            val px = SCROLL_DP_PER_SEC * density * dt
            spec.getScroll()?.scrollBy((scrollX * px).toInt(), (scrollY * px).toInt())
        }
        updateHighlight()
    }

    // Picks the nearest view lying in the direction, weighing sideways distance double.
    private fun move(dx: Int, dy: Int) {
        val from = focused?.takeIf { it.isShown } ?: return revalidateFocus()
        val origin = center(from)
        var best: View? = null
        var bestScore = Float.MAX_VALUE
        for (v in targets()) {
            if (v === from) continue
            val c = center(v)
            val along = (c.x - origin.x) * dx + (c.y - origin.y) * dy
            if (along <= 0f) continue
            val score = along + 2 * (abs((c.x - origin.x) * dy) + abs((c.y - origin.y) * dx))
            if (score < bestScore) {
                best = v
                bestScore = score
            }
        }
        if (best != null) focus(best)
    }
}
