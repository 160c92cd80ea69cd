package com.galvivo.core.gamepad

import android.os.SystemClock
import android.text.InputType
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 * Types the gamepad keyboard's keys into the input target: an EditText is edited at its selection;
 * any other view (a WebView) gets the key events a hardware keyboard would send.
 */
object GamepadTextInjector {
    fun insertText(target: View?, text: String) {
        when (target) {
            null -> return
            is EditText -> {
                val (start, end) = selection(target)
                target.text.replace(start, end, text)
                target.setSelection(start + text.length)
            }
            else -> {
                val events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())
                if (events != null) {
                    events.forEach { target.dispatchKeyEvent(it) }
                } else {
                    target.dispatchKeyEvent(KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0))
                }
            }
        }
    }

    fun backspace(target: View?) {
        when (target) {
            null -> return
            is EditText -> {
                val (start, end) = selection(target)
                // A selection is deleted as a whole; otherwise the character before the caret.
                if (start != end) target.text.delete(start, end) else if (start > 0) target.text.delete(start - 1, start)
            }
            else -> sendKey(target, KeyEvent.KEYCODE_DEL)
        }
    }

    fun enter(target: View?) {
        when (target) {
            null -> return
            is EditText ->
                if (target.inputType and InputType.TYPE_TEXT_FLAG_MULTI_LINE != 0) {
                    insertText(target, "\n")
                } else {
                    val action = target.imeOptions and EditorInfo.IME_MASK_ACTION
                    target.onEditorAction(if (action == EditorInfo.IME_ACTION_UNSPECIFIED) EditorInfo.IME_ACTION_DONE else action)
                }
            else -> sendKey(target, KeyEvent.KEYCODE_ENTER)
        }
    }

    // The caret is at the end of the text when the field has no selection yet.
    private fun selection(editText: EditText): Pair<Int, Int> {
        val start = editText.selectionStart.takeIf { it >= 0 } ?: editText.length()
        val end = editText.selectionEnd.takeIf { it >= 0 } ?: editText.length()
        return minOf(start, end) to maxOf(start, end)
    }

    private fun sendKey(target: View, keyCode: Int) {
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }
}
