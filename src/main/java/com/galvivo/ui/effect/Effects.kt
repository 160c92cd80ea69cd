package com.galvivo.ui.effect

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

/**
 * While the view is pressed its background (or, with none, an image's drawable) is tinted with
 * [color] in [mode]; a click calls [onClick].
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setTouchEffect(
    color: Int = Color.argb(66, 0, 0, 0),
    mode: PorterDuff.Mode = PorterDuff.Mode.SRC_ATOP,
    onClick: ((View) -> Unit)? = null
) {
    setOnTouchListener { v, event ->
        val drawable = v.background ?: (v as? ImageView)?.drawable
        when (event.action) {
            MotionEvent.ACTION_DOWN -> drawable?.colorFilter = PorterDuffColorFilter(color, mode)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> drawable?.clearColorFilter()
        }
        v.invalidate()
        // A view that is not clickable keeps the gesture, so it also sees the release.
        !v.isClickable
    }
    onClick?.let { click -> setOnClickListener { click(it) } }
}

/** While the view is pressed its alpha goes from [from] to [to]; a click calls [onClick]. */
@SuppressLint("ClickableViewAccessibility")
fun View.setVisibleEffect(from: Float, to: Float, onClick: () -> Unit) {
    alpha = from
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.alpha = to
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = from
        }
        false
    }
    setOnClickListener { onClick() }
}
