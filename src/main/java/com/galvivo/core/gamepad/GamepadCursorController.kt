package com.galvivo.core.gamepad

import android.content.Context
import android.graphics.PointF
import android.os.Build
import android.os.SystemClock
import android.view.Choreographer
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import com.galvivo.core.Logger
import java.lang.ref.WeakReference

/**
 * Per-window controller that binds an [CursorOverlayView] + [VirtualPointerDispatcher] lifecycle
 * to [GamepadDeviceMonitor] state.
 *
 * All methods must be called on the main thread.
 */
class GamepadCursorController(private val window: Window) : GamepadDeviceMonitor.Listener {

    companion object {
        private const val TAG = "HiveGamepad"

        // Virtual cursor moves at up to this speed when stick/dpad is fully pressed.
        private const val CURSOR_SPEED_DP_PER_SEC = 600f

        private const val SCROLL_NOTCHES_PER_SEC = 10f

        // Upper bound for the custom keyboard height.
        private const val KEYBOARD_MAX_HEIGHT_DP = 280f

        // Upper bound for the numeric keyboard height.
        private const val NUMERIC_KEYBOARD_MAX_HEIGHT_DP = 240f

        // Keyboards never take more than this fraction of the window height.
        private const val KEYBOARD_MAX_HEIGHT_RATIO = 0.45f

        // Fallback for older APIs where there is no IME root inset.
        private const val IME_MIN_VISIBLE_HEIGHT_DP = 100f

        private const val MIN_DEADZONE = 0.15f

        // Clamp dt so a single long frame (e.g. after IME animation) doesn't fling the cursor.
        private const val MAX_FRAME_DELTA_SEC = 0.05f

        // Cursor position persists across windows within the same process so a new window
        // doesn't snap back to center.
        private val sharedPosition = PointF(-1f, -1f)
    }

    /**
     * Construction fails if the decor view is not a ViewGroup.
     */
    private val decorView: ViewGroup = window.decorView as ViewGroup

    private val density = decorView.resources.displayMetrics.density

    private val overlay = CursorOverlayView(decorView.context)
    private val pointer = VirtualPointerDispatcher(window)

    private var isStarted = false
    private var isMonitoring = false
    var isActive = false
        private set

    private val attachStateListener =
        object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                stop()
            }
        }

    // Focus mode: non-null while a focus spec drives focus navigation.
    private var focusNavigator: GamepadFocusNavigator? = null
    private var focusSpec: GamepadFocusSpec? = null

    private var originalSoftInputMode: Int? = null

    // EditTexts we set setShowSoftInputOnFocus(false) on so the OS IME is never brought up.
    private val suppressedEditTexts = mutableListOf<WeakReference<EditText>>()

    // Auto-show / auto-hide the custom keyboard when the user moves between EditText widgets
    // (gamepad or touch focus change). Not registered in focus mode (focusSpec != null).
    private val focusChangeListener =
        ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
            if (!isActive || !HiveGamepad.useCustomIME) return@OnGlobalFocusChangeListener
            // WebView focus leaves the keyboard as it is. Any other non-EditText focus hides it.
            when (newFocus) {
                is EditText -> onEditTextFocused(newFocus)
                is WebView -> {}
                else -> hideKeyboard()
            }
        }

    private fun onEditTextFocused(editText: EditText) {
        // Suppress the OS IME permanently for this EditText so it can never pop up via any
        // path — gamepad focus change, touch, programmatic requestFocus, etc.
        if (!HiveGamepad.useCustomIME) return
        // OS IME suppression is undone for these EditTexts only in removeKeyboard.
        editText.setShowSoftInputOnFocus(false)
        // An EditText that is focused several times gets an entry each time. Restoring simply
        // re-enables each one.
        suppressedEditTexts += WeakReference(editText)
        hideSystemIme()

        showKeyboard(editText)
    }

    /** Called when the custom IME flag flips at runtime. */
    fun onUseCustomIMEChanged() {
        // Re-activating registers the IME-related listeners and window mode that match the new
        // flag value.
        if (isActive) {
            deactivate()
            activate()
        }
    }

    /** Returns true if [view] belongs to this controller's window. */
    fun ownsView(view: View) = view.rootView === decorView

    /** Returns true if [target] is this controller's window. */
    fun ownsWindow(target: Window) = window == target

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    fun install() {
        decorView.addOnAttachStateChangeListener(attachStateListener)
        // If the view is already attached, the attach callback will not fire for this attachment,
        // so start runs directly.
        if (decorView.isAttachedToWindow) {
            start()
        }
    }

    fun uninstall() {
        decorView.removeOnAttachStateChangeListener(attachStateListener)
        stop()
    }

    private fun start() {
        // Attach callbacks and install can both call start, so repeated calls are ignored.
        if (isStarted) return
        isStarted = true
        refresh()
    }

    private fun stop() {
        if (!isStarted) return
        isStarted = false
        deactivate()
        updateMonitorRegistration()
    }

    fun refresh() {
        updateMonitorRegistration()

        val shouldActivate =
            isStarted && HiveGamepad.enableGameController && GamepadDeviceMonitor.isGamepadConnected()
        // Only acts on a change, so repeated refreshes do not rebuild the overlay.
        if (shouldActivate != isActive) {
            if (shouldActivate) activate() else deactivate()
        }
    }

    private fun updateMonitorRegistration() {
        val shouldMonitor = isStarted && HiveGamepad.enableGameController
        // Keeps add and remove balanced, so the listener is registered at most once.
        if (shouldMonitor == isMonitoring) return

        isMonitoring = shouldMonitor
        if (shouldMonitor) {
            GamepadDeviceMonitor.addListener(decorView.context, this)
        } else {
            GamepadDeviceMonitor.removeListener(this)
        }
    }

    override fun onGamepadConnectionChanged(isConnected: Boolean) {
        refresh()
    }

    private fun suppressWindowIme() {
        // The original mode is captured only once, so calling this again cannot overwrite it with
        // the already-suppressed mode.
        if (originalSoftInputMode != null) return
        runCatching {
            val current = window.attributes.softInputMode
            originalSoftInputMode = current
            // Keeps the adjust bits (resize or pan) and replaces only the state bits with
            // ALWAYS_HIDDEN.
            val newMode =
                (current and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            window.setSoftInputMode(newMode)
        }
    }

    private fun restoreWindowIme() {
        val mode = originalSoftInputMode ?: return
        // Cleared before restoring, so the saved mode is applied at most once per suppression.
        originalSoftInputMode = null
        runCatching { window.setSoftInputMode(mode) }
    }

    // ── Activation ────────────────────────────────────────────────────────────

    private val frameCallback = Choreographer.FrameCallback { onFrame(it) }

    // Stick axes (current values, updated on motion events)
    private var stickX = 0f
    private var stickY = 0f

    // Hat axes (AXIS_HAT_X / AXIS_HAT_Y)
    private var hatX = 0f
    private var hatY = 0f

    // D-pad keys currently held (KEYCODE_DPAD_*).
    private var dpadLeft = false
    private var dpadRight = false
    private var dpadUp = false
    private var dpadDown = false

    private var scrollX = 0f
    private var scrollY = 0f

    // True while the cursor is hidden because the OS IME is visible.
    private var isCursorHiddenByIme = false

    private fun updateImeVisibility() {
        // Only acts on a transition, so layout passes with no change in the IME's visibility do
        // nothing.
        val visible = isOsImeVisible()
        if (visible == isCursorHiddenByIme) return

        isCursorHiddenByIme = visible
        if (visible) {
            // Cancel any in-progress virtual touch.
            pointer.touchCancel(getCursorWindowX(), getCursorWindowY())
            // Input is cleared along with the loop so the cursor does not move with stale stick
            // values once the IME is gone.
            stopFrameLoop()
            resetInputState()
            overlay.visibility = View.INVISIBLE
            Logger.d(TAG, "[GamepadCursor] cursor hidden (OS IME visible)")
        } else {
            overlay.visibility = View.VISIBLE
            // Keep the overlay above the other children.
            overlay.bringToFront()
            Logger.d(TAG, "[GamepadCursor] cursor restored (OS IME hidden)")
        }
    }

    private fun isOsImeVisible(): Boolean =
        runCatching {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                    decorView.rootWindowInsets?.isVisible(
                        WindowInsets.Type.ime(),
                    ) == true
                }
                else -> {
                    @Suppress("DEPRECATION")
                    val insets = decorView.rootWindowInsets
                    @Suppress("DEPRECATION")
                    val bottom = insets?.systemWindowInsetBottom ?: 0
                    @Suppress("DEPRECATION")
                    val stable = insets?.stableInsetBottom ?: 0
                    // Before API 30 there is no IME visibility flag. A bottom inset that exceeds
                    // the stable inset (navigation bar) by more than 100 dp is treated as the IME;
                    // at density 3 that is 300 px.
                    bottom - stable > IME_MIN_VISIBLE_HEIGHT_DP * density
                }
            }
        }.getOrDefault(false)

    private fun activate() {
        isActive = true

        if (HiveGamepad.useCustomIME) suppressWindowIme()

        // Focus mode: navigate between focusable targets instead of drawing the cursor.
        val spec = focusSpec
        if (spec != null) {
            val navigator = GamepadFocusNavigator(decorView, pointer, spec)
            navigator.activate()
            focusNavigator = navigator
            Logger.d(TAG, "[GamepadCursor] activated (focus mode)")
            // Focus mode returns early, so no overlay, focus-change listener or IME-visibility
            // listener is added.
            return
        }

        // Add the cursor overlay on top of the decor view.
        if (overlay.parent == null) {
            decorView.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        overlay.bringToFront()

        // Position the cursor at the last known location or screen center.
        if (decorView.width > 0) {
            applyInitialPosition()
        } else {
            // Before the first layout the width is 0. The posted retry checks isActive again in
            // case deactivation happened in between.
            decorView.post { if (isActive && decorView.width > 0) applyInitialPosition() }
        }

        // Any focus change (gamepad traversal, touch, or programmatic) causes us to evaluate
        // whether the custom keyboard should follow the newly-focused EditText.
        try {
            decorView.viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)
        } catch (_: Throwable) {
        }

        if (HiveGamepad.useCustomIME) {
            // Pick up any EditText that already has focus before the listener was registered.
            decorView.post {
                // Posted so focus set during the current pass is visible when findFocus runs.
                if (isActive) {
                    (decorView.findFocus() as? EditText)?.let { onEditTextFocused(it) }
                }
            }
        } else {
            // System IME mode: hide our custom overlay whenever the OS IME is visible.
            try {
                decorView.viewTreeObserver.addOnGlobalLayoutListener(imeVisibilityListener)
            } catch (_: Throwable) {
            }
            updateImeVisibility()
        }

        Logger.d(TAG, "[GamepadCursor] activated")
    }

    private val imeVisibilityListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            // The listener can fire after deactivation or a flag change, so both are checked here.
            if (isActive && !HiveGamepad.useCustomIME) updateImeVisibility()
        }

    private fun deactivate() {
        // Safe to call repeatedly. It still cleans up if the overlay or navigator is attached
        // while isActive is already false.
        if (!isActive && overlay.parent == null && focusNavigator == null) return
        isActive = false
        restoreWindowIme()

        // Focus mode cleanup
        focusNavigator?.deactivate()
        focusNavigator = null

        // Cancel any in-progress touch before removing the overlay.
        pointer.touchCancel(getCursorWindowX(), getCursorWindowY())

        stopFrameLoop()
        resetInputState()

        try {
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(imeVisibilityListener)
        } catch (_: Throwable) {
        }
        // Cleared so the next activation starts with the cursor visible and does not swallow
        // input.
        isCursorHiddenByIme = false
        overlay.visibility = View.VISIBLE

        try {
            decorView.viewTreeObserver.removeOnGlobalFocusChangeListener(focusChangeListener)
        } catch (_: Throwable) {
        }

        removeKeyboard()
        removeNumericKeyboard()

        (overlay.parent as? ViewGroup)?.removeView(overlay)
        Logger.d(TAG, "[GamepadCursor] deactivated")
    }

    private fun applyInitialPosition() {
        // A negative coordinate means no cursor position has been recorded yet, so the centre of
        // the decor view is used.
        val x = if (sharedPosition.x >= 0f) sharedPosition.x else decorView.width / 2f
        val y = if (sharedPosition.y >= 0f) sharedPosition.y else decorView.height / 2f
        moveCursorTo(x, y)
    }

    private fun resetInputState() {
        stickX = 0f
        stickY = 0f
        hatX = 0f
        hatY = 0f
        dpadLeft = false
        dpadRight = false
        dpadUp = false
        dpadDown = false
        scrollX = 0f
        scrollY = 0f
    }

    /**
     * The overlay stores the cursor relative to itself, and virtual touches need window
     * coordinates, so the overlay's offset is added.
     */
    private fun getCursorWindowX() = overlay.cursorX + overlay.left

    private fun getCursorWindowY() = overlay.cursorY + overlay.top

    // ── Key / motion handlers ─────────────────────────────────────────────────

    /** Returns true if the event was consumed (prevents it propagating to the app). */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        if (!isActive) return false
        if (!GamepadDeviceMonitor.isGamepadDevice(event.device)) return false

        dumpKeyEvent(event)

        // OS IME visible — intercept all gamepad key events.
        if (isCursorHiddenByIme) {
            // While the OS IME is shown, every gamepad key is consumed. Back, whether mapped or
            // raw, only hides the IME on release.
            if (GamepadKeyMap.actionOf(event.device, event.keyCode) == GamepadAction.BACK ||
                event.keyCode == KeyEvent.KEYCODE_BACK
            ) {
                if (event.action == KeyEvent.ACTION_UP) hideSystemIme()
            }
            return true
        }

        // Auto-repeat DOWN events keep the direction held; only ACTION_UP releases it.
        val pressed = event.action == KeyEvent.ACTION_DOWN

        // D-pad key codes always drive the cursor or focus movement and are consumed before
        // GamepadKeyMap is consulted.
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                dpadUp = pressed
                ensureFrameLoop()
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                dpadDown = pressed
                ensureFrameLoop()
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                dpadLeft = pressed
                ensureFrameLoop()
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                dpadRight = pressed
                ensureFrameLoop()
                return true
            }
        }

        val focusNav = focusNavigator

        // Check mapped actions first — consume all event types so KeyEvent.dispatch()
        // never fires group (DPAD_CENTER) or fallback (BACK) logic in the activity.
        // This must run before the raw-keyCode checks so mappings take priority over
        // the built-in defaults below.
        GamepadKeyMap.actionOf(event.device, event.keyCode)?.let { action ->
            when (action) {
                GamepadAction.CLICK -> {
                    if (focusNav != null) {
                        when (event.action) {
                            // Auto-repeat DOWN events are ignored, so holding the button presses
                            // only once.
                            KeyEvent.ACTION_DOWN -> if (event.repeatCount == 0) focusNav.pressFocused()
                            KeyEvent.ACTION_UP -> focusNav.releaseFocused()
                        }
                    } else {
                        when (event.action) {
                            KeyEvent.ACTION_DOWN -> {
                                if (event.repeatCount == 0) {
                                    // Recorded before the press starts, so the matching release
                                    // can skip reopening the keyboard when the press began on a
                                    // keyboard.
                                    touchDownOnKeyboard = isPointOnKeyboard(getCursorWindowX(), getCursorWindowY())
                                    pointer.touchDown(getCursorWindowX(), getCursorWindowY())
                                    // Keep the frame loop running so cursor movement drags
                                    // the pressed pointer.
                                    ensureFrameLoop()
                                }
                            }
                            KeyEvent.ACTION_UP -> {
                                pointer.touchUp(getCursorWindowX(), getCursorWindowY())
                                // After a click the focused EditText may need the custom keyboard
                                // again.
                                maybeReopenKeyboard()
                            }
                        }
                    }
                    return true
                }
                GamepadAction.BACK -> {
                    // Back acts only on the first release. Priority order: focus-mode cancel
                    // target, numeric keyboard, text keyboard, then a synthetic system back.
                    if (event.action == KeyEvent.ACTION_UP && event.repeatCount == 0) {
                        if (focusNav != null) {
                            focusNav.clickCancelTarget()
                        } else if (isNumericKeyboardVisible()) {
                            hideNumericKeyboard()
                        } else if (isKeyboardVisible()) {
                            closeKeyboardByUser()
                        } else {
                            sendBackKey()
                        }
                    }
                    return true
                }
            }
        }

        // Fallback for back when no action is mapped to the key.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // In focus mode an unmapped BACK is consumed and acts as cancel. In cursor mode it
            // returns false and reaches the app unchanged.
            if (focusNav != null) {
                if (event.action == KeyEvent.ACTION_UP) focusNav.clickCancelTarget()
                return true
            }
            return false
        }

        // Every other key from a gamepad device is consumed, so unmapped buttons never reach the
        // app.
        return true
    }

    /**
     * Returns true if the motion event came from a gamepad joystick and was consumed.
     * If true, the caller must not forward the event to the activity.
     */
    fun handleGenericMotionEvent(event: MotionEvent): Boolean {
        if (!isActive) return false
        // Requires every bit of SOURCE_JOYSTICK, not just one shared bit, so events from other
        // source classes fall through to the app.
        if (event.source and InputDevice.SOURCE_JOYSTICK != InputDevice.SOURCE_JOYSTICK) {
            return false
        }

        // Only handle devices the monitor recognises as gamepads.
        if (!GamepadDeviceMonitor.isGamepadDevice(event.device)) return false

        // Non-move joystick events are consumed so the activity never receives partial joystick
        // input.
        if (event.actionMasked != MotionEvent.ACTION_MOVE) return true

        // OS IME visible — consume but ignore stick/scroll input.
        if (isCursorHiddenByIme) return true

        stickX = axisValue(event, MotionEvent.AXIS_X)
        stickY = axisValue(event, MotionEvent.AXIS_Y)
        // Hat axes skip the dead zone because they report discrete steps rather than drifting
        // analog values.
        hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X)
        hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y)
        scrollX = axisValue(event, MotionEvent.AXIS_Z)
        // RZ feeds vertical scrolling. Its sign is flipped when the scroll is sent, so pushing the
        // stick down gives a negative vertical scroll.
        scrollY = axisValue(event, MotionEvent.AXIS_RZ)
        dumpMotionEvent(event)

        ensureFrameLoop()
        return true
    }

    private var touchDownOnKeyboard = false

    /** Called on every real touch event; cancels our virtual touch on new finger contact. */
    fun onRealTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                focusNavigator?.cancelPress()
                // A real finger press releases any held virtual press, so the two do not overlap.
                if (pointer.isPointerDown) {
                    pointer.touchCancel(getCursorWindowX(), getCursorWindowY())
                }
                if (isActive) touchDownOnKeyboard = isPointOnKeyboard(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> maybeReopenKeyboard()
        }
    }

    private fun maybeReopenKeyboard() {
        // Reopening is skipped when the press started on a keyboard, or when a keyboard is already
        // showing.
        if (!isActive || touchDownOnKeyboard || isKeyboardVisible()) return
        // Posted so focus changes caused by the same click settle before the focused view is read.
        decorView.post {
            if (!isActive || isKeyboardVisible()) return@post
            (decorView.findFocus() as? EditText)?.let(::onEditTextFocused)
        }
    }

    private fun isPointOnKeyboard(x: Float, y: Float): Boolean {
        // Bounds are inclusive and in the decor view's coordinate space, which is what the
        // keyboards' left, top, right and bottom use as its children.
        fun View?.contains() = this != null && x >= left && x <= right && y >= top && y <= bottom
        return (if (isKeyboardVisible()) keyboard else null).contains() ||
            (if (isNumericKeyboardVisible()) numericKeyboard else null).contains()
    }

    private fun axisValue(
        event: MotionEvent,
        axis: Int,
    ): Float {
        val value = event.getAxisValue(axis)
        val range = event.device?.getMotionRange(axis, event.source)
        val flat = range?.flat ?: 0f
        // The dead zone is the larger of the device's own flat region and MIN_DEADZONE. With flat
        // 0.1 the threshold is 0.15, so 0.12 becomes 0. Values past the threshold pass through
        // unscaled, so output jumps from 0 straight to about 0.15.
        return if (kotlin.math.abs(value) < maxOf(flat, MIN_DEADZONE)) 0f else value
    }

    // ── Per-frame update ──────────────────────────────────────────────────────

    private var frameLoopRunning = false

    // Timestamp of the last processed vsync frame. 0 = first frame of a new motion session.
    private var lastFrameNanos = 0L

    private fun sendBackKey() {
        // Dispatches to the wrapped callback, bypassing the GamepadWindowCallback wrapper. If the
        // window has no callback, nothing is sent.
        val origCallback = (window.callback as? GamepadWindowCallback)?.wrapped
            ?: window.callback
            ?: return
        val now = SystemClock.uptimeMillis()
        // A full down/up pair is sent so the receiver sees a complete back press.
        origCallback.dispatchKeyEvent(
            KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0),
        )
        origCallback.dispatchKeyEvent(
            KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0),
        )
    }

    private fun ensureFrameLoop() {
        if (!frameLoopRunning && isActive) {
            frameLoopRunning = true
            // Resetting the timestamp makes the first frame after a pause move nothing instead of
            // using the whole idle gap as dt.
            lastFrameNanos = 0L
            Choreographer.getInstance().postFrameCallback(frameCallback)
        }
    }

    private fun stopFrameLoop() {
        if (!frameLoopRunning) return
        frameLoopRunning = false
        Choreographer.getInstance().removeFrameCallback(frameCallback)
    }

    private fun onFrame(frameTimeNanos: Long) {
        // Guards against a callback that was already queued when stopFrameLoop or deactivate ran.
        if (!frameLoopRunning || !isActive) return

        // Exact dt from the Choreographer frame timestamp.
        val dt =
            if (lastFrameNanos == 0L) {
                // The first frame of a motion session has no previous timestamp, so it moves
                // nothing. Later frames use the real gap, capped: a 33 ms gap gives dt 0.033, and
                // a 200 ms stall gives only 0.05.
                0f
            } else {
                ((frameTimeNanos - lastFrameNanos) / 1_000_000_000f).coerceAtMost(MAX_FRAME_DELTA_SEC)
            }
        lastFrameNanos = frameTimeNanos

        val dpadX = (if (dpadRight) 1f else 0f) - (if (dpadLeft) 1f else 0f)
        val dpadY = (if (dpadDown) 1f else 0f) - (if (dpadUp) 1f else 0f)

        // Stick, hat and d-pad are summed and then clamped, so combining inputs never exceeds full
        // speed. Stick 0.8 plus d-pad 1 still gives 1.
        val vx = (stickX + hatX + dpadX).coerceIn(-1f, 1f)
        val vy = (stickY + hatY + dpadY).coerceIn(-1f, 1f)

        val focusNav = focusNavigator
        if (dt > 0f) {
            if (focusNav != null) {
                focusNav.onFrame(dt, vx, vy, scrollX, scrollY)
            } else {
                if (vx != 0f || vy != 0f) {
                    // Speed is in pixels per second. At density 2.75 it is 1650 px/s, about 27.5
                    // px per frame at 60 Hz.
                    val speed = CURSOR_SPEED_DP_PER_SEC * density
                    moveCursorTo(
                        overlay.cursorX + vx * speed * dt,
                        overlay.cursorY + vy * speed * dt,
                    )
                    if (pointer.isPointerDown) {
                        pointer.touchMove(getCursorWindowX(), getCursorWindowY())
                    }
                }

                if (scrollX != 0f || scrollY != 0f) {
                    // At full deflection and 60 Hz this is about 0.167 notches per frame, or 10
                    // notches per second.
                    val notches = SCROLL_NOTCHES_PER_SEC * dt
                    pointer.scroll(
                        getCursorWindowX(),
                        getCursorWindowY(),
                        scrollX * notches,
                        -scrollY * notches,
                    )
                }
            }
        }

        // The loop keeps running while a virtual press is held, even with no motion, so a later
        // stick movement still drags the pressed pointer.
        val anyActive = vx != 0f || vy != 0f || scrollX != 0f || scrollY != 0f
        if (!anyActive && !pointer.isPointerDown) {
            // No callback is pending at this point, so clearing the flag is enough. The next input
            // restarts the loop through ensureFrameLoop.
            frameLoopRunning = false
        } else {
            Choreographer.getInstance().postFrameCallback(frameCallback)
        }
    }

    private fun moveCursorTo(
        x: Float,
        y: Float,
    ) {
        // Falls back to the decor size before the overlay has been laid out. If both are 0 the
        // move is dropped and sharedPosition is left unchanged.
        val w = if (overlay.width > 0) overlay.width else decorView.width
        val h = if (overlay.height > 0) overlay.height else decorView.height
        if (w == 0 || h == 0) return
        // Clamped to the last pixel, so a 1080-wide overlay allows x from 0 to 1079.
        val clampedX = x.coerceIn(0f, (w - 1).toFloat())
        val clampedY = y.coerceIn(0f, (h - 1).toFloat())
        overlay.moveTo(clampedX, clampedY)
        // Stored in overlay coordinates. Every controller in the process reads this one position.
        sharedPosition.set(clampedX, clampedY)
    }

    // ── Dump helpers (only active when logging is enabled) ────────────────────

    private fun dumpKeyEvent(event: KeyEvent) {
        if (!Logger.logEnable) return
        Logger.d(
            TAG,
            "[GamepadDump] key=${KeyEvent.keyCodeToString(event.keyCode)}" +
                " action=${event.action}" +
                " repeat=${event.repeatCount}" +
                " vendor=0x${event.device?.vendorId?.toString(16)}" +
                " product=0x${event.device?.productId?.toString(16)}" +
                " device=${event.device?.name}",
        )
    }

    private fun dumpMotionEvent(event: MotionEvent) {
        if (!Logger.logEnable) return
        Logger.v(
            TAG,
            "[GamepadDump] axis" +
                " x=${event.getAxisValue(MotionEvent.AXIS_X)}" +
                " y=${event.getAxisValue(MotionEvent.AXIS_Y)}" +
                " z=${event.getAxisValue(MotionEvent.AXIS_Z)}" +
                " rz=${event.getAxisValue(MotionEvent.AXIS_RZ)}" +
                " hatX=${event.getAxisValue(MotionEvent.AXIS_HAT_X)}" +
                " hatY=${event.getAxisValue(MotionEvent.AXIS_HAT_Y)}" +
                " vendor=0x${event.device?.vendorId?.toString(16)}" +
                " device=${event.device?.name}",
        )
    }

    // ── Focus mode ────────────────────────────────────────────────────────────

    /**
     * Switches this controller into focus mode.
     * Pass null to exit focus mode and resume the normal cursor overlay.
     * When the controller is not active, the spec is applied on the next activation.
     */
    fun setFocusSpec(spec: GamepadFocusSpec?) {
        // Compared by identity, so passing the same spec instance again does not rebuild the
        // navigator.
        if (focusSpec === spec) return
        focusSpec = spec
        if (isActive) {
            deactivate()
            activate()
        }
    }

    /** Re-discovers focusable targets, e.g. after a scene change. */
    fun revalidateFocus() {
        focusNavigator?.revalidateFocus()
    }

    // ── Custom keyboard ───────────────────────────────────────────────────────

    private var inputTarget: WeakReference<View>? = null
    private val keyboardListener =
        object : GamepadKeyboardView.Listener {
            override fun onText(text: String) {
                GamepadTextInjector.insertText(inputTarget?.get(), text)
            }

            override fun onBackspace() {
                GamepadTextInjector.backspace(inputTarget?.get())
            }

            override fun onEnter() {
                GamepadTextInjector.enter(inputTarget?.get())
            }

            override fun onClose() {
                closeKeyboardByUser()
            }
        }

    private fun closeKeyboardByUser() {
        val target = inputTarget?.get()
        // Blurs the page's focused element so the web field loses focus together with the
        // keyboard.
        if (target is WebView) {
            target.evaluateJavascript("document.activeElement && document.activeElement.blur();", null)
        }
        hideKeyboard()
    }

    private var keyboard: GamepadKeyboardView? = null

    private var numericKeyboard: GamepadNumericKeyboardView? = null

    fun isKeyboardVisible(): Boolean = keyboard?.let { it.parent != null && it.visibility == View.VISIBLE } == true

    fun showKeyboard(target: View) {
        if (!isActive || !HiveGamepad.useCustomIME) return
        // Height is 0 before layout. The show is retried after a post until the decor view has a
        // height.
        if (decorView.height == 0) {
            decorView.post { if (isActive) showKeyboard(target) }
            return
        }
        inputTarget = WeakReference(target)
        hideNumericKeyboard()
        val kb = keyboard ?: GamepadKeyboardView(decorView.context, keyboardListener).also { keyboard = it }
        if (kb.parent == null) {
            val screenH = decorView.height
            val capH = (KEYBOARD_MAX_HEIGHT_DP * density).toInt()
            val ratioH = (screenH * KEYBOARD_MAX_HEIGHT_RATIO).toInt()
            // Example at density 3 on a 1600 px tall window: cap 840 px, ratio 720 px, so the
            // keyboard is 720 px.
            val kbH = minOf(capH, ratioH)
            decorView.addView(
                kb,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    kbH,
                    Gravity.BOTTOM,
                ),
            )
        }
        kb.visibility = View.VISIBLE
        overlay.bringToFront()
        // Hidden now and again after a post, in case the focus change shows the OS IME later in
        // the same pass.
        hideSystemIme()
        decorView.post { if (isActive) hideSystemIme() }
    }

    fun hideKeyboard() {
        keyboard?.visibility = View.GONE
        inputTarget = null
    }

    private fun removeKeyboard() {
        hideKeyboard()
        (keyboard?.parent as? ViewGroup)?.removeView(keyboard)
        keyboard = null
        // Lets the OS IME appear again for these fields once the custom keyboard is removed.
        for (ref in suppressedEditTexts) ref.get()?.setShowSoftInputOnFocus(true)
        suppressedEditTexts.clear()
    }

    private fun hideSystemIme() {
        val imm =
            decorView.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as? InputMethodManager
        imm?.hideSoftInputFromWindow(decorView.windowToken, 0)
    }

    fun isNumericKeyboardVisible(): Boolean = numericKeyboard?.let { it.parent != null && it.visibility == View.VISIBLE } == true

    fun showNumericKeyboard(listener: GamepadNumericInputListener): Boolean {
        if (!isActive || !HiveGamepad.useCustomIME) return false
        hideKeyboard()
        val kb = numericKeyboard ?: GamepadNumericKeyboardView(decorView.context).also { numericKeyboard = it }
        kb.listener = listener
        if (kb.parent == null) {
            val capHeight = (NUMERIC_KEYBOARD_MAX_HEIGHT_DP * density).toInt()
            val keyboardHeight =
                if (decorView.height > 0) {
                    minOf(capHeight, (decorView.height * KEYBOARD_MAX_HEIGHT_RATIO).toInt())
                } else {
                    // Unlike the text keyboard, this does not wait for layout; before layout it
                    // uses the dp cap alone.
                    capHeight
                }
            decorView.addView(
                kb,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    keyboardHeight,
                    Gravity.BOTTOM,
                ),
            )
        }
        kb.visibility = View.VISIBLE
        overlay.bringToFront()
        hideSystemIme()
        return true
    }

    fun hideNumericKeyboard() {
        val kb = numericKeyboard ?: return
        // onClosed fires only when the keyboard was actually visible. The listener is cleared in
        // every case.
        if (kb.visibility == View.VISIBLE) {
            kb.visibility = View.GONE
            kb.listener?.onClosed()
        }
        kb.listener = null
    }

    private fun removeNumericKeyboard() {
        hideNumericKeyboard()
        (numericKeyboard?.parent as? ViewGroup)?.removeView(numericKeyboard)
        numericKeyboard = null
    }
}
