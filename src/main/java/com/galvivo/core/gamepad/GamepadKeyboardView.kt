package com.galvivo.core.gamepad

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import com.galvivo.core.Logger

/**
 * On-screen keyboard rendered inside the gamepad overlay.
 *
 * Two layouts (letters / symbols) styled with a dark theme:
 *   - Dark translucent background
 *   - Slate-gray keys
 *   - Action keys (Shift, Delete, Enter, Switch, Hide) use a slightly darker tone
 *
 * Key dispatch is delegated to a [Listener].
 */
@SuppressLint("ClickableViewAccessibility")
class GamepadKeyboardView(
    context: Context,
    private val listener: Listener
) : LinearLayout(context) {

    interface Listener {
        fun onText(text: String)
        fun onBackspace()
        fun onEnter()
        fun onClose()
    }

    private val density = context.resources.displayMetrics.density

    // Pages
    private lateinit var letterPage: LinearLayout
    private lateinit var symbolPage: LinearLayout

    private var isShiftOn = false
    /** Letter keys that need to flip case when Shift toggles. */
    private val letterKeys = mutableListOf<TextView>()
    /** Reference to the Shift button so its background can reflect the shift state. */
    private var shiftKey: TextView? = null

    private var backspaceRepeater: Runnable? = null

    init {
        orientation = VERTICAL
        background = ColorDrawable(COLOR_BOARD)
        val pad = (4 * density).toInt()
        setPadding(pad, pad, pad, pad)
        // Block touches from falling through to the gamepad layer behind us.
        isClickable = true

        letterPage = buildPage(LETTER_ROWS, isLetters = true)
        symbolPage = buildPage(SYMBOL_ROWS, isLetters = false)
        // Exactly one page is visible at a time; showPage keeps this by always setting both pages'
        // visibility together.
        symbolPage.visibility = View.GONE

        addView(letterPage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(symbolPage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun buildPage(rows: List<List<String>>, isLetters: Boolean): LinearLayout {
        val page = LinearLayout(context).apply {
            orientation = VERTICAL
        }
        for (row in rows) {
            val rowView = LinearLayout(context).apply {
                orientation = HORIZONTAL
                // A zero height with weight 1 gives every row an equal share of the page height.
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
            }
            for (label in row) {
                val key = buildKey(label)
                // Only the letter page fills letterKeys and shiftKey, so toggleShift never
                // relabels symbol keys.
                if (isLetters && label.length == 1 && label[0] in 'a'..'z') {
                    letterKeys.add(key)
                }
                if (isLetters && label == KEY_SHIFT) {
                    shiftKey = key
                }
                rowView.addView(key)
            }
            page.addView(rowView)
        }
        return page
    }

    private fun buildKey(label: String): TextView {
        // Space and ".com" are not action keys, so they get the normal key color even though they
        // are wide.
        val isAction = label in setOf(
            KEY_SHIFT, KEY_DELETE, KEY_ENTER, KEY_CLOSE, KEY_TO_SYMBOLS, KEY_TO_LETTERS
        )
        // Weights are relative within a row. The shift row sums to 10 (1.5 + 7 + 1.5), like the
        // digit row. The letters' bottom row also sums to 10 (1.5 + 1 + 4 + 1 + 1.5 + 1), so a
        // space key there is 40% of the row width.
        val weight = when (label) {
            KEY_SPACE -> 4f
            // Wide keys take one and a half units.
            KEY_SHIFT, KEY_DELETE, KEY_ENTER -> 1.5f
            KEY_TO_SYMBOLS -> 1.5f
            KEY_TO_LETTERS -> 1.5f
            ".com" -> 1.5f
            else -> 1f
        }
        val key = TextView(context).apply {
            // The label, not the shown text, drives dispatch, so the blank space key still reaches
            // onKey as KEY_SPACE.
            text = if (label == KEY_SPACE) "" else label  // hide the space glyph
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            textSize = 18f
            setTypeface(Typeface.DEFAULT_BOLD)
            includeFontPadding = false
            background = keyBackground(if (isAction) COLOR_KEY_SPECIAL else COLOR_KEY)
            isClickable = true
            // Keys never take focus, so tapping one does not move focus away from what has it.
            isFocusable = false
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, weight).apply {
                val m = (3 * density).toInt()
                setMargins(m, m, m, m)
            }
        }
        if (label == KEY_DELETE) {
            // Backspace key uses touch-based repeat (hold to fire repeatedly).
            setupBackspaceKey(key)
        } else {
            key.setOnClickListener { onKey(label) }
        }
        return key
    }

    /**
     * On touch-down: fire one backspace immediately (so a quick tap always lands one delete)
     * and after a 400ms hold, repeat every 60ms until the finger lifts/cancels.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupBackspaceKey(key: TextView) {
        key.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                android.view.MotionEvent.ACTION_DOWN -> {
                    v.isPressed = true
                    listener.onBackspace()
                    val runnable = object : Runnable {
                        override fun run() {
                            listener.onBackspace()
                            // Keep the reference current so the repeat can be cancelled mid-tick.
                            backspaceRepeater = this.also {
                                postDelayed(it, BACKSPACE_REPEAT_INTERVAL_MS)
                            }
                        }
                    }
                    // Held for one second: one delete at touch-down, then repeats at 400, 460, …
                    // 1000 ms, 12 in all.
                    postDelayed(runnable, BACKSPACE_REPEAT_START_MS)
                    backspaceRepeater = runnable
                    true
                }
                android.view.MotionEvent.ACTION_UP,
                android.view.MotionEvent.ACTION_CANCEL -> {
                    v.isPressed = false
                    backspaceRepeater?.let { removeCallbacks(it) }
                    backspaceRepeater = null
                    // Only a lift counts as a click; a cancelled gesture releases the key
                    // silently. The delete key has no click listener, so this click adds no extra
                    // backspace.
                    if (event.actionMasked == android.view.MotionEvent.ACTION_UP) {
                        v.performClick()
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Control keys return early. Every other label is sent to the listener as text.
     */
    private fun onKey(label: String) {
        when (label) {
            KEY_SHIFT -> {
                toggleShift()
                return
            }
            KEY_ENTER -> {
                listener.onEnter()
                return
            }
            KEY_TO_SYMBOLS -> {
                showPage(symbols = true)
                return
            }
            KEY_TO_LETTERS -> {
                showPage(symbols = false)
                return
            }
            KEY_SPACE -> {
                listener.onText(" ")
                return
            }
            KEY_CLOSE -> {
                listener.onClose()
                return
            }
        }
        // uppercase() leaves digits and symbols unchanged, so those keys keep shift latched. Shift
        // also stays on across a page switch, so ".com" is emitted as ".COM" while it is on.
        val emitted = if (isShiftOn) label.uppercase() else label
        listener.onText(emitted)
        // Single-shot shift: after one capital letter, drop back to lowercase.
        if (isShiftOn && label.length == 1 && label[0] in 'a'..'z') {
            toggleShift()
        }
    }

    private fun toggleShift() {
        isShiftOn = !isShiftOn
        for (k in letterKeys) {
            k.text = if (isShiftOn) k.text.toString().uppercase() else k.text.toString().lowercase()
        }
        // Brighten the shift key while it is active so the user sees the latch state.
        shiftKey?.background = keyBackground(
            if (isShiftOn) COLOR_SHIFT_ON else COLOR_KEY_SPECIAL
        )
    }

    private fun showPage(symbols: Boolean) {
        letterPage.visibility = if (symbols) View.GONE else View.VISIBLE
        symbolPage.visibility = if (symbols) View.VISIBLE else View.GONE
    }

    /**
     * Builds the standard key background.
     */
    private fun keyBackground(normalColor: Int): StateListDrawable {
        return GamepadKeyboardStyle.keyBackground(density, normalColor)
    }

    /**
     * Cancel any pending backspace repeat. The repeater is posted directly on
     * this view's Handler via [postDelayed] / [removeCallbacks], so leaving it
     * alive after this view is detached from the window would leak the view
     * and keep generating backspaces.
     */
    private fun cancelBackspaceRepeat() {
        backspaceRepeater?.let { removeCallbacks(it) }
        backspaceRepeater = null
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // This also fires when an ancestor is hidden, so the repeat stops when the overlay as a
        // whole disappears.
        if (visibility != View.VISIBLE) cancelBackspaceRepeat()
    }

    override fun onDetachedFromWindow() {
        cancelBackspaceRepeat()
        super.onDetachedFromWindow()
    }

    /**
     * While this keyboard is visible, any inset change also asks the system soft keyboard to hide,
     * on every API level. Only the log line needs API 30 (R), because WindowInsets.Type.ime() and
     * isVisible() exist only from that level.
     */
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        if (visibility == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (insets.isVisible(WindowInsets.Type.ime())) {
                    Logger.d("[GamepadKeyboard] OS IME leak detected - force hiding")
                }
            }

            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            if (imm != null) {
                imm.hideSoftInputFromWindow(windowToken, 0)
            }
        }
        // Insets are always passed on unchanged; hiding the system keyboard does not consume them.
        return super.onApplyWindowInsets(insets)
    }

    private companion object {
        const val KEY_SHIFT = "⇧"
        const val KEY_DELETE = "⌫"
        const val KEY_ENTER = "↵"
        const val KEY_SPACE = "␣"
        const val KEY_TO_SYMBOLS = "?123"
        const val KEY_TO_LETTERS = "ABC"
        const val KEY_CLOSE = "⌄"

        /**
         * Delay before the first auto-repeat fires after the user starts holding
         * the backspace key.
         */
        const val BACKSPACE_REPEAT_START_MS = 400L

        /** Repeat interval once auto-repeat is engaged. ~16 deletions/sec. */
        const val BACKSPACE_REPEAT_INTERVAL_MS = 60L

        // Colors
        const val COLOR_BOARD = 0xF2202124.toInt()       // 95% opaque #202124
        const val COLOR_KEY = 0xFF3A3D42.toInt()         // slate button
        const val COLOR_KEY_SPECIAL = 0xFF2C2F33.toInt() // dimmer for action keys
        const val COLOR_SHIFT_ON = 0xFF3D6DEB.toInt()    // active shift

        val LETTER_ROWS = listOf(
            "1234567890".map { it.toString() },
            "qwertyuiop".map { it.toString() },
            "asdfghjkl".map { it.toString() },
            listOf(KEY_SHIFT) +
                "zxcvbnm".map { it.toString() } +
                listOf(KEY_DELETE),
            listOf(KEY_TO_SYMBOLS, "@", KEY_SPACE, ".", KEY_ENTER, KEY_CLOSE)
        )

        val SYMBOL_ROWS = listOf(
            "1234567890".map { it.toString() },
            listOf("!", "#", "$", "%", "^", "&", "*", "(", ")", "~"),
            listOf("-", "_", "=", "+", ";", ":", "'", "\"", "/", "?"),
            listOf(",", ".", "<", ">", "[", "]", "{", "}", "\\", KEY_DELETE),
            listOf(KEY_TO_LETTERS, "@", KEY_SPACE, ".com", KEY_ENTER, KEY_CLOSE)
        )
    }
}
