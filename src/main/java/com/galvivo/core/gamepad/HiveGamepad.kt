/*
 * Keeps a registry of GamepadCursorController instances, one per attached window. attach wraps the
 * window callback in GamepadWindowCallback, and detach puts the wrapped callback back. Window- and
 * view-based calls fan out to every live controller that owns the target, through
 * forEachController, which also drops collected references. The two volatile flags post their
 * change notifications to the main looper, whatever thread sets them. setFocusSpec attaches on
 * demand, but the other window calls reach only controllers that already exist.
 */
package com.galvivo.core.gamepad

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import android.view.View
import android.view.Window
import com.galvivo.core.Logger
import java.lang.ref.WeakReference

object HiveGamepad {

    private const val TAG = "HiveGamepad"

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Entries are held weakly, and dead ones are removed only when forEachController walks the
     * list.
     */
    private val controllers = ArrayList<WeakReference<GamepadCursorController>>()

    @Volatile
    var enableGameController: Boolean = true
        set(value) {
            // Setting the same value returns early, skipping both the log and the refresh post.
            if (field == value) return
            field = value
            Logger.d(TAG, "[HiveGamepad] enableGameController changed: $value")
            mainHandler.post {
                forEachController { it.refresh() }
            }
        }

    fun attach(window: Window?) {
        if (window == null) return
        // Any exception during wrapping or install is logged, not thrown to the caller.
        runCatching {
            val existing = window.callback
            // An already wrapped callback is left alone, so repeated attach calls never stack
            // wrappers. A null callback leaves nothing to wrap.
            if (existing == null || existing is GamepadWindowCallback) return
            val controller = GamepadCursorController(window)
            window.callback = GamepadWindowCallback(existing, controller)
            controllers.add(WeakReference(controller))
            controller.install()
            Logger.d(TAG, "[HiveGamepad] attached: ${window.context.javaClass.simpleName}")
        }.onFailure {
            Logger.w(TAG, "[HiveGamepad] attach failed: $it")
        }
    }

    fun setFocusSpec(window: Window?, spec: GamepadFocusSpec?) {
        if (window == null) return
        // Attaching first ensures the window has a controller before the spec is routed, and it
        // does nothing if one is already present.
        attach(window)
        forEachController {
            if (it.ownsWindow(window)) it.setFocusSpec(spec)
        }
    }

    fun revalidateFocus(window: Window?) {
        if (window == null) return
        forEachController {
            if (it.ownsWindow(window)) it.revalidateFocus()
        }
    }

    fun isSelectKey(device: InputDevice?, keyCode: Int): Boolean {
        return GamepadKeyMap.actionOf(device, keyCode) == GamepadAction.CLICK
    }

    fun isCancelKey(device: InputDevice?, keyCode: Int): Boolean {
        return GamepadKeyMap.actionOf(device, keyCode) == GamepadAction.BACK
    }

    fun applySystemUiKeyMap(dialog: Dialog?) {
        if (dialog == null) return
        runCatching { GamepadSystemUiKeyMap.apply(dialog) }
            .onFailure { Logger.w(TAG, "[HiveGamepad] applySystemUiKeyMap(dialog) failed: $it") }
    }

    fun detach(window: Window?) {
        if (window == null) return
        // Detach acts only when our wrapper is the window's current callback. If something else
        // has wrapped it since, this returns without changes.
        val cb = (window.callback as? GamepadWindowCallback) ?: return
        cb.controller.uninstall()
        window.callback = cb.wrapped
        Logger.d(TAG, "[HiveGamepad] detached: ${window.context.javaClass.simpleName}")
    }

    @Volatile
    var useCustomIME: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            Logger.d(TAG, "[HiveGamepad] useCustomIME changed: $value")
            mainHandler.post {
                forEachController { it.onUseCustomIMEChanged() }
            }
        }

    /**
     * Returns true when an active controller owns the view. Only the first such controller shows
     * or hides its keyboard, and the rest are skipped through the consumed flag.
     */
    fun onWebViewTextInput(webView: View, hasEditableFocus: Boolean): Boolean {
        if (!useCustomIME) return false
        var consumed = false
        forEachController {
            if (!consumed && it.isActive && it.ownsView(webView)) {
                if (hasEditableFocus) it.showKeyboard(webView) else it.hideKeyboard()
                consumed = true
            }
        }
        return consumed
    }

    fun isCursorActive(window: Window?): Boolean {
        if (window == null) return false
        var active = false
        forEachController {
            if (it.isActive && it.ownsWindow(window)) active = true
        }
        return active
    }

    fun isCursorActive(view: View?): Boolean {
        if (view == null) return false
        var active = false
        forEachController {
            if (it.isActive && it.ownsView(view)) active = true
        }
        return active
    }

    fun showNumericKeyboard(window: Window?, listener: GamepadNumericInputListener): Boolean {
        if (window == null) return false
        var shown = false
        forEachController {
            if (!shown && it.isActive && it.ownsWindow(window)) {
                // If this controller returns false, shown stays false, so the next active owner in
                // the list gets a try.
                shown = it.showNumericKeyboard(listener)
            }
        }
        return shown
    }

    fun hideNumericKeyboard(window: Window?) {
        if (window == null) return
        forEachController {
            // Hiding reaches every owning controller, whether active or not.
            if (it.ownsWindow(window)) it.hideNumericKeyboard()
        }
    }

    // Runs the action for every live controller, pruning collected references.
    private fun forEachController(action: (GamepadCursorController) -> Unit) {
        val iterator = controllers.iterator()
        while (iterator.hasNext()) {
            val controller = iterator.next().get()
            if (controller == null) iterator.remove() else action(controller)
        }
    }
}
