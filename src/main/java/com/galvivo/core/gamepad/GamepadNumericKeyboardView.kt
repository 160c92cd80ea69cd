/*
 * Builds a four-row numeric keypad of text keys inside a vertical layout and sends presses to an
 * optional listener assigned after construction. The init block walks ROWS, and buildKey styles
 * each key through GamepadKeyboardStyle and wires a click listener, or a touch listener for
 * backspace. Holding backspace posts a self-repeating Runnable on this view's handler, and
 * backspaceRepeater keeps its reference so cancelBackspaceRepeat can remove it on lift, cancel,
 * hide or detach. While the keypad is visible, each insets pass asks the input method manager to
 * hide the system soft keyboard.
 */
package com.galvivo.core.gamepad

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import com.galvivo.core.Logger

/**
 * Numeric-only keypad rendered inside the gamepad overlay.
 *
 * Key semantics:
 *   - `0–9`  → [GamepadNumericInputListener.onDigit]
 *   - `→`    → [GamepadNumericInputListener.onNext]
 *   - `✓`    → [GamepadNumericInputListener.onDone]
 *   - `⌫`    → [GamepadNumericInputListener.onBackspace]
 *
 * Backspace supports hold-to-repeat, like [GamepadKeyboardView].
 */
@SuppressLint("ClickableViewAccessibility")
class GamepadNumericKeyboardView(context: Context) : LinearLayout(context) {

    private val density = context.resources.displayMetrics.density

    /**
     * Every dispatch uses a safe call, so keys pressed while this is null do nothing.
     */
    var listener: GamepadNumericInputListener? = null

    /**
     * Holds the pending repeat Runnable while backspace is held, and null otherwise.
     */
    private var backspaceRepeater: Runnable? = null

    init {
        orientation = VERTICAL
        background = ColorDrawable(0xF2202124.toInt())  // 95% opaque #202124
        val pad = (4 * density).toInt()
        setPadding(pad, pad, pad, pad)
        // A clickable board consumes touches that land in the margins between keys, so they are
        // not passed to views underneath.
        isClickable = true

        for (rowLabels in ROWS) {
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                // Zero height with weight 1 splits the board's height equally among the four rows.
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    0,
                    1f
                )
            }
            // Every key has weight 1, so each of the first three rows gives its four keys a
            // quarter of the width each, and the lone "0" key fills the whole last row.
            for (label in rowLabels) {
                row.addView(buildKey(label))
            }
            addView(row)
        }
    }

    private fun buildKey(label: String): TextView {
        val isAction = label in setOf(KEY_DELETE, KEY_NEXT, KEY_DONE)
        val key = TextView(context).apply {
            text = label
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            textSize = 20f
            setTypeface(Typeface.DEFAULT_BOLD)
            includeFontPadding = false
            background = GamepadKeyboardStyle.keyBackground(
                density,
                when (label) {
                    // Done gets its own highlight colour, which overrides the dimmer tone the
                    // other action keys get from isAction.
                    KEY_DONE -> 0xFF3D6DEB.toInt()
                    else -> if (isAction) 0xFF2C2F33.toInt() else 0xFF3A3D42.toInt()
                }
            )
            isClickable = true
            isFocusable = false
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply {
                val m = (3 * density).toInt()
                setMargins(m, m, m, m)
            }
        }
        // Any label other than the three action symbols is parsed with toInt, so a non-numeric
        // label added to ROWS would throw NumberFormatException when tapped.
        when (label) {
            KEY_DELETE -> setupBackspaceKey(key)
            KEY_NEXT -> key.setOnClickListener { listener?.onNext() }
            KEY_DONE -> key.setOnClickListener { listener?.onDone() }
            else -> key.setOnClickListener { listener?.onDigit(label.toInt()) }
        }
        return key
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupBackspaceKey(key: TextView) {
        key.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // One backspace fires on press, so a quick tap always deletes once. Returning
                    // true claims the gesture, so the matching UP or CANCEL event arrives here.
                    v.isPressed = true
                    listener?.onBackspace()
                    val runnable = object : Runnable {
                        override fun run() {
                            listener?.onBackspace()
                            // Keep the reference current so the repeat can be cancelled mid-tick.
                            backspaceRepeater = this.also {
                                // Each run re-posts itself. A one-second hold therefore gives the
                                // immediate delete plus runs at 400, 460 … 1000 ms, about twelve
                                // deletes in all.
                                postDelayed(it, BACKSPACE_REPEAT_INTERVAL_MS)
                            }
                        }
                    }
                    postDelayed(runnable, BACKSPACE_REPEAT_START_MS)
                    backspaceRepeater = runnable
                    true
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    v.isPressed = false
                    cancelBackspaceRepeat()
                    if (event.actionMasked == MotionEvent.ACTION_UP) {
                        // The delete key has no click listener, so this call does not issue a
                        // second backspace.
                        v.performClick()
                    }
                    true
                }
                else -> false
            }
        }
    }

    private fun cancelBackspaceRepeat() {
        backspaceRepeater?.let { removeCallbacks(it) }
        backspaceRepeater = null
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The visibility of this view or of an ancestor can change. Any non-visible state stops a
        // held repeat, so deletes do not continue while the keypad is hidden.
        if (visibility != View.VISIBLE) cancelBackspaceRepeat()
    }

    override fun onDetachedFromWindow() {
        // Removing the posted Runnable here stops it from firing, and from keeping a reference to
        // this view, after detach.
        cancelBackspaceRepeat()
        super.onDetachedFromWindow()
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        if (visibility == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (insets.isVisible(WindowInsets.Type.ime())) {
                    Logger.d("[GamepadKeyboard] OS IME leak detected - force hiding (numeric)")
                }
            }

            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            if (imm != null) {
                imm.hideSoftInputFromWindow(windowToken, 0)
            }
        }
        // The insets are passed on unchanged, so hiding the system keyboard does not alter layout
        // here.
        return super.onApplyWindowInsets(insets)
    }

    private companion object {
        const val KEY_NEXT = "→"
        const val KEY_DONE = "✓"
        const val KEY_DELETE = "⌫"

        const val BACKSPACE_REPEAT_START_MS = 400L
        const val BACKSPACE_REPEAT_INTERVAL_MS = 60L

        // Digits in a 3x3 grid with the action keys in a fourth column, and 0 on the last row.
        val ROWS = listOf(
            listOf("1", "2", "3", KEY_DELETE),
            listOf("4", "5", "6", KEY_NEXT),
            listOf("7", "8", "9", KEY_DONE),
            listOf("0")
        )
    }
}
