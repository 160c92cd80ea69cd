package com.galvivo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image button that shrinks a little while pressed and tells its [OnClickedListener] when
 * clicked.
 */
class HiveAnimationButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Callers implement whichever form they need: [onClicked] with the view, [onClicked]
     * without it, or [onClick]; each form passes on to the next by default.
     */
    interface OnClickedListener {
        fun onClicked(view: View) = onClicked()
        fun onClicked() = onClick()
        fun onClick() {}
    }

    init {
        isClickable = true
        isFocusable = true
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        animate().scaleX(if (pressed) 0.9f else 1f).scaleY(if (pressed) 0.9f else 1f).setDuration(100).start()
    }

    fun setOnClickedListener(listener: OnClickedListener?) {
        setOnClickListener(listener?.let { l -> OnClickListener { l.onClicked(it) } })
    }
}
