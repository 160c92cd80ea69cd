/*
 * Exercises HiveGamepad with a simulated gamepad under Robolectric. pad() registers an input
 * device with InputManager, screen() opens an activity with a FrameLayout root, and key, press,
 * stick and tap send events through a window's decor view. setUp pauses the choreographer, so
 * frames run only as idleFor steps the main looper in 16 ms slices, and how far the cursor travels
 * depends on how long the stick is held. The cases cover the cursor and focus navigation, the
 * custom keyboard and keypad, select and cancel keys for each vendor, dialogs and the SDK's own
 * screens. They also check the rules beneath these, such as detach restoring the window callback.
 */
package com.galvivo.core.gamepad

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Context
import android.hardware.input.InputManager
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.galvivo.AuthV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.authv4.awaitUntil
import com.galvivo.authv4.signIn
import com.galvivo.authv4.startGame
import com.galvivo.core.webview.HiveWebView
import com.galvivo.promotion.PromotionTestHost
import com.galvivo.server.AuthApis
import com.galvivo.ui.HiveUiActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GamepadControlTest {
    /**
     * Vendor id of a pad with the usual layout, where A selects and B cancels.
     */
    private val xbox = 0x045E
    /**
     * Vendor id of a pad whose layout swaps the two buttons, so B selects and A cancels.
     */
    private val nintendo = 0x057E

    // Frames run as the clock goes on, as they do on a device; a cursor that is moving keeps
    // asking for frames.
    @Before
    fun setUp() = ShadowChoreographer.setPaused(true)

    @After
    fun tearDown() {
        // The shared HiveGamepad switches are reset after every case, and the looper is then idled
        // so any work the reset posts runs before the next case.
        HiveGamepad.useCustomIME = false
        HiveGamepad.enableGameController = true
        idle()
    }

    // ── the host: a gamepad plugged in, an activity, input from the pad ──

    private fun pad(vendor: Int = xbox, id: Int = 7): InputDevice {
        // The device declares both gamepad and joystick sources, so it can send button keys as
        // well as stick motion.
        val device = InputDevice.Builder().setId(id).setName("pad").setVendorId(vendor)
            .setSources(InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_JOYSTICK).build()
        // Any activity gives access to the InputManager, and its shadow then lists the device as
        // connected.
        val inputManager = Robolectric.setupActivity(Activity::class.java).getSystemService(Context.INPUT_SERVICE) as InputManager
        shadowOf(inputManager).addInputDevice(device)
        return device
    }

    private fun screen(): Pair<Activity, FrameLayout> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        // The root is laid out before callers add views or read sizes.
        idle()
        return activity to root
    }

    /**
     * 50 ms runs three 16 ms frames, since 50 / 16 = 3.
     */
    private fun idle() = idleFor(50)

    // A paused choreographer runs one frame per step of the clock.
    private fun idleFor(ms: Long) = repeat((ms / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    // The host tells each event's device through its shadow.
    private fun key(w: Window, dev: InputDevice, code: Int, action: Int) = w.decorView.dispatchKeyEvent(
        KeyEvent(0, 0, action, code, 0, 0, dev.id, 0, 0, InputDevice.SOURCE_GAMEPAD).also { shadowOf(it).setDevice(dev) },
    )

    private fun press(w: Window, dev: InputDevice, code: Int, holdMs: Long = 0) {
        // The hold lets frames run while the key is down, and the 100 ms after the release lets
        // whatever the key triggered finish.
        key(w, dev, code, KeyEvent.ACTION_DOWN)
        idleFor(holdMs)
        key(w, dev, code, KeyEvent.ACTION_UP)
        idleFor(100)
    }

    private fun stick(w: Window, dev: InputDevice, x: Float, y: Float) {
        // An unknown tool type and the joystick source mark this move as stick motion rather than
        // a touch.
        val props = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_UNKNOWN }
        val coords = MotionEvent.PointerCoords().apply {
            setAxisValue(MotionEvent.AXIS_X, x)
            setAxisValue(MotionEvent.AXIS_Y, y)
        }
        // Event times come from the looper's clock, which idleFor moves forward.
        val now = SystemClock.uptimeMillis()
        w.decorView.dispatchGenericMotionEvent(
            MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, arrayOf(props), arrayOf(coords), 0, 0, 1f, 1f, dev.id, 0, InputDevice.SOURCE_JOYSTICK, 0)
                .also { shadowOf(it).setDevice(dev) },
        )
    }

    // A finger tap through the window.
    private fun tap(w: Window, v: View) {
        // The tap lands at the view's centre in window coordinates. For example, a 200-wide view
        // at x 100 is tapped at x 200.
        val loc = IntArray(2).also { v.getLocationInWindow(it) }
        val x = loc[0] + v.width / 2f
        val y = loc[1] + v.height / 2f
        val t = SystemClock.uptimeMillis()
        w.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        w.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
        // A click is posted after ACTION_UP, so idling lets it run.
        idle()
    }

    /**
     * Lists every descendant depth first, each view before its children.
     */
    private fun ViewGroup.all(): List<View> =
        (0 until childCount).map(::getChildAt).flatMap { listOf(it) + ((it as? ViewGroup)?.all() ?: emptyList()) }

    /**
     * Only views that are shown can match, so keys of a closed keyboard are not found.
     */
    private inline fun <reified T : View> Window.find(match: (T) -> Boolean = { true }): T? =
        (decorView as ViewGroup).all().filterIsInstance<T>().firstOrNull { it.isShown && match(it) }

    private inline fun <reified T : View> Activity.find(match: (T) -> Boolean = { true }): T? = window.find(match)

    /**
     * Finds a keyboard key by its label. EditText is skipped so typed text is never taken for a
     * key, and a missing key fails at !!.
     */
    private fun Activity.key(label: String) = find<TextView> { it.text == label && it !is EditText }!!

    // ── what the pad does in the app and the SDK's screens ──

    @Test
    fun stickMovesCursorAndClickButtonTapsTheViewUnderIt() {
        val dev = pad()
        val (activity, root) = screen()
        var clicks = 0
        // A clickable strip 200 px wide sits at the right edge, and the rest of the screen has
        // nothing to click.
        root.addView(View(activity).apply { setOnClickListener { clicks++ } }, FrameLayout.LayoutParams(200, -1, Gravity.END))
        idle()
        // The pad is already connected, so attaching the window puts a cursor overlay over it.
        HiveGamepad.attach(activity.window)
        idle()
        val cursor = activity.find<CursorOverlayView>()!!
        // Holding the stick left for 500 ms drives the cursor to x 0, and the later release leaves
        // it there.
        stick(activity.window, dev, -1f, 0f)
        idleFor(500)
        stick(activity.window, dev, 0f, 0f)
        assertEquals(0f, cursor.cursorX)
        // At x 0 the click lands outside the strip, so nothing is clicked.
        press(activity.window, dev, KeyEvent.KEYCODE_BUTTON_A)
        assertEquals(0, clicks)
        // 700 ms to the right carries the cursor to the last pixel, width - 1, which lies inside
        // the strip.
        stick(activity.window, dev, 1f, 0f)
        idleFor(700)
        stick(activity.window, dev, 0f, 0f)
        assertEquals(activity.window.decorView.width - 1f, cursor.cursorX)
        press(activity.window, dev, KeyEvent.KEYCODE_BUTTON_A)
        assertEquals(1, clicks)
    }

    @Test
    fun focusMovesWithTheDpadClickTapsItAndBackTapsTheCancelView() {
        val dev = pad()
        val (activity, root) = screen()
        val clicked = mutableListOf<String>()
        val row = LinearLayout(activity)
        val views = listOf("left", "right", "cancel").map { name ->
            View(activity).apply { setOnClickListener { clicked += name } }.also { row.addView(it, LinearLayout.LayoutParams(0, 100, 1f)) }
        }
        root.addView(row)
        idle()
        // The first two views form the D-pad focus list and the third is the cancel view; with a
        // focus spec, no cursor overlay appears.
        HiveGamepad.setFocusSpec(activity.window, GamepadFocusSpec({ listOf(views[0], views[1]) }, { views[2] }))
        idle()
        assertNull(activity.find<CursorOverlayView>())
        // Right moves focus to the second view, and the 100 ms hold keeps the key down across
        // frames.
        press(activity.window, dev, KeyEvent.KEYCODE_DPAD_RIGHT, holdMs = 100)
        press(activity.window, dev, KeyEvent.KEYCODE_BUTTON_A)
        // B taps the cancel view even though that view is not in the focus list.
        press(activity.window, dev, KeyEvent.KEYCODE_BUTTON_B)
        assertEquals(listOf("right", "cancel"), clicked)
    }

    @Test
    fun keyboardKeysReachTheFocusedFieldAndBackClosesIt() {
        val dev = pad()
        // The switch is set before attach, so the pad's own keyboard is used in place of the
        // system input method.
        HiveGamepad.useCustomIME = true
        val (activity, root) = screen()
        val field = EditText(activity)
        root.addView(field)
        HiveGamepad.attach(activity.window)
        idle()
        field.requestFocus()
        idle()
        // The field no longer opens the system soft input when it gains focus.
        assertFalse(field.showSoftInputOnFocus)
        tap(activity.window, activity.key("q"))
        // Shift applies to the next key only, so W comes out capital and e, after it, comes out
        // lower case.
        tap(activity.window, activity.key("⇧"))
        tap(activity.window, activity.key("W"))
        tap(activity.window, activity.key("e"))
        assertEquals("qWe", field.text.toString())
        // B closes the keyboard, so no GamepadKeyboardView is left shown.
        press(activity.window, dev, KeyEvent.KEYCODE_BUTTON_B)
        assertNull(activity.find<GamepadKeyboardView>())
    }

    @Test
    fun aWebFieldTakingFocusGetsTheKeyboardAndItsKeysReachThePage() {
        pad()
        HiveGamepad.useCustomIME = true
        val (activity, root) = screen()
        val typed = StringBuilder()
        // The page stands behind the SDK's web view and gets the key events it passes on.
        val web = object : HiveWebView(activity) {
            override fun dispatchKeyEvent(event: KeyEvent) = super.dispatchKeyEvent(event)
                .also { if (event.action == KeyEvent.ACTION_DOWN) typed.append(event.unicodeChar.toChar()) }
        }
        root.addView(web)
        HiveGamepad.attach(activity.window)
        idle()
        web.requestFocus()
        // The input method asks the focused web view for a connection when its page's field takes focus.
        assertNull(web.onCreateInputConnection(EditorInfo()))
        idle()
        tap(activity.window, activity.key("h"))
        tap(activity.window, activity.key("i"))
        // Each tapped key reaches the web view as a key event, and its character is collected on
        // ACTION_DOWN.
        assertEquals("hi", typed.toString())
    }

    @Test
    fun keypadReportsDigitsAndBackClosesIt() {
        val dev = pad()
        HiveGamepad.useCustomIME = true
        val (activity, _) = screen()
        val got = mutableListOf<String>()
        val listener = object : GamepadNumericInputListener {
            override fun onDigit(digit: Int) { got += "$digit" }
            override fun onNext() { got += "next" }
            override fun onDone() { got += "done" }
            override fun onBackspace() { got += "del" }
            override fun onClosed() { got += "closed" }
        }
        // Before attach the window has nothing to host the keypad, so the call returns false and
        // no listener events follow.
        assertFalse(HiveGamepad.showNumericKeyboard(activity.window, listener))
        HiveGamepad.attach(activity.window)
        idle()
        assertTrue(HiveGamepad.showNumericKeyboard(activity.window, listener))
        idle()
        // The backspace, next and done keys map to onBackspace, onNext and onDone, and every call
        // arrives in tap order.
        listOf("7", "0", "⌫", "→", "✓").forEach { tap(activity.window, activity.key(it)) }
        // B closes the keypad and reports onClosed last.
        press(activity.window, dev, KeyEvent.KEYCODE_BUTTON_B)
        assertEquals(listOf("7", "0", "del", "next", "done", "closed"), got)
    }

    @Test
    fun selectAndCancelKeysFollowThePadLayout() {
        // Distinct ids keep the two registered devices apart.
        val standard = pad(xbox, id = 7)
        val swapped = pad(nintendo, id = 8)
        assertTrue(HiveGamepad.isSelectKey(standard, KeyEvent.KEYCODE_BUTTON_A))
        assertTrue(HiveGamepad.isCancelKey(standard, KeyEvent.KEYCODE_BUTTON_B))
        assertTrue(HiveGamepad.isSelectKey(swapped, KeyEvent.KEYCODE_BUTTON_B))
        assertTrue(HiveGamepad.isCancelKey(swapped, KeyEvent.KEYCODE_BUTTON_A))
        // X counts as neither key, and BACK is not a cancel key for the pad.
        assertFalse(HiveGamepad.isSelectKey(standard, KeyEvent.KEYCODE_BUTTON_X))
        assertFalse(HiveGamepad.isCancelKey(standard, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun remappedDialogClicksWithTheConfirmButtonAndCancelsWithTheOther() {
        val dev = pad(nintendo)
        val (activity, _) = screen()
        var ok = 0
        var cancelled = 0
        // The dialog has only a positive button, and cancelling it is counted in cancelled.
        val dialog = AlertDialog.Builder(activity).setPositiveButton("OK") { _, _ -> ok++ }
            .setOnCancelListener { cancelled++ }.show()
        HiveGamepad.applySystemUiKeyMap(dialog)
        idle()
        // Focus is put on OK directly; the button can only take focus in touch mode when
        // focusableInTouchMode is set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).apply { isFocusableInTouchMode = true }.requestFocus()
        // On this vendor's layout B is select, so it clicks the focused OK.
        press(dialog.window!!, dev, KeyEvent.KEYCODE_BUTTON_B)
        assertEquals(1, ok)
        val again = AlertDialog.Builder(activity).setOnCancelListener { cancelled++ }.show()
        HiveGamepad.applySystemUiKeyMap(again)
        // A is cancel on this layout, and it cancels a dialog that has no buttons.
        press(again.window!!, dev, KeyEvent.KEYCODE_BUTTON_A)
        assertEquals(1, cancelled)
    }

    @Test
    fun theSdkDialogsJoinThePad() {
        // This case runs the choreographer unpaused, because it waits with awaitUntil rather than
        // stepping frames.
        ShadowChoreographer.setPaused(false)
        val dev = pad()
        HiveGamepad.useCustomIME = true
        startGame()
        signIn(AuthV4.ProviderType.GUEST)
        // The server answers the maintenance check with this popup, whose button ends in
        // AuthV4MaintenanceActionExit_DoExit.
        AuthApis.maintenance = JSONObject().put("title", "Maintenance").put("message", "Back soon").put("button", "OK").put("action", 2)
        var result: ResultAPI? = null
        AuthV4.checkMaintenance(true) { r, _ -> result = r }
        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        idle()
        // A on the pad confirms the popup's button.
        press(ShadowDialog.getLatestDialog().window!!, dev, KeyEvent.KEYCODE_BUTTON_A)
        awaitUntil { result != null }
        assertEquals(ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, result!!.code)

        PromotionTestHost.start()
        Promotion.showPromotion(Promotion.PromotionWebviewType.NOTICE, true, PromotionTestHost.Events())
        // The notice opens in HiveUiActivity, and its dialog window gets a cursor overlay and a
        // web view.
        PromotionTestHost.launched(HiveUiActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog().window!!
        idle()
        val overlay = dialog.find<CursorOverlayView>()!!
        val web = dialog.find<HiveWebView>()!!
        val video = View(web.context)
        // A custom view is shown, and the overlay must stay above it in the decor view's child
        // order.
        web.webChromeClient!!.onShowCustomView(video) {}
        val decor = dialog.decorView as ViewGroup
        var top: View = video
        // Walks up from the video to the ancestor that is a direct child of the decor view.
        while (top.parent !== decor) top = top.parent as View
        assertTrue(decor.indexOfChild(overlay) > decor.indexOfChild(top))
        web.webChromeClient!!.onHideCustomView()
        web.requestFocus()
        // As with a web field in the game, the connection request brings up the pad keyboard
        // inside the SDK dialog.
        assertNull(web.onCreateInputConnection(EditorInfo()))
        idle()
        assertNotNull(dialog.find<GamepadKeyboardView>())
        PromotionTestHost.stop()
    }

    // ── the rules these rest on ──

    @Test
    fun cursorIsActiveOnlyWhileGameControlIsOnAndAPadIsConnected() {
        val (activity, _) = screen()
        HiveGamepad.attach(activity.window)
        // No pad is connected yet, so the cursor stays off for this window.
        assertFalse(HiveGamepad.isCursorActive(activity.window))
        pad()
        // A second screen is attached now that a pad exists.
        val (other, _) = screen()
        HiveGamepad.attach(other.window)
        assertTrue(HiveGamepad.isCursorActive(other.window))
        // The check on the decor view agrees with the check on the window.
        assertTrue(HiveGamepad.isCursorActive(other.window.decorView))
        HiveGamepad.enableGameController = false
        // Turning game control off takes effect once the looper has run.
        idle()
        assertFalse(HiveGamepad.isCursorActive(other.window))
    }

    @Test
    fun keysFromOtherDevicesAndDetachedWindowsReachTheActivity() {
        pad()
        val (activity, _) = screen()
        val callback = activity.window.callback
        HiveGamepad.attach(activity.window)
        // Attaching twice wraps the callback only once, so the wrapper still holds the activity's
        // own callback.
        HiveGamepad.attach(activity.window)
        assertSame(callback, (activity.window.callback as GamepadWindowCallback).wrapped)
        // These events carry no pad device, so a keyboard BACK down and up passes through and
        // finishes the activity as usual.
        val keyboardBack = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        assertFalse(activity.isFinishing)
        activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.window.decorView.dispatchKeyEvent(keyboardBack)
        idle()
        assertTrue(activity.isFinishing)
        // detach puts the original callback back and turns the cursor off for the window.
        HiveGamepad.detach(activity.window)
        assertSame(callback, activity.window.callback)
        assertFalse(HiveGamepad.isCursorActive(activity.window))
    }

    @Test
    fun eachNamedFormOfTheFocusSpecPutsTheCancelViewInTheCancelSlot() {
        val (activity, _) = screen()
        val a = View(activity)
        val cancel = View(activity)
        val scroll = View(activity)
        // The same spec is written three ways: positionally and with two sets of argument names.
        val specs = listOf(
            GamepadFocusSpec({ listOf(a) }, { cancel }, { scroll }),
            GamepadFocusSpec(getFocusables = { listOf(a) }, getDefaultFocus = { cancel }, getScroll = { scroll }),
            GamepadFocusSpec(initialFocusProvider = { listOf(a, null) }, cancelViewProvider = { cancel }, scrollViewProvider = { scroll }),
        )
        specs.forEach {
            assertSame(cancel, it.getDefaultFocus())
            assertSame(scroll, it.getScroll())
        }
        // The two-argument form has no scroll view.
        val two = GamepadFocusSpec(focusableViews = { listOf(a) }, focusFirstView = { cancel })
        assertSame(cancel, two.getDefaultFocus())
        assertNull(two.getScroll())
    }

    @Test
    fun focusSkipsHiddenAndDisabledViewsAndBackWithoutCancelViewDoesNothing() {
        val dev = pad()
        val (activity, root) = screen()
        val clicked = mutableListOf<String>()
        val row = LinearLayout(activity)
        val views = listOf("a", "hidden", "disabled", "d").map { name ->
            View(activity).apply { setOnClickListener { clicked += name } }.also { row.addView(it, LinearLayout.LayoutParams(0, 100, 1f)) }
        }
        // An invisible view and a disabled view sit between a and d, so one press right moves
        // focus from a straight to d.
        views[1].visibility = View.INVISIBLE
        views[2].isEnabled = false
        root.addView(row)
        idle()
        // The cancel provider returns null, so B has nothing to tap.
        HiveGamepad.setFocusSpec(activity.window, GamepadFocusSpec({ views }, { null }))
        idle()
        press(activity.window, dev, KeyEvent.KEYCODE_DPAD_RIGHT, holdMs = 100)
        press(activity.window, dev, KeyEvent.KEYCODE_BUTTON_A)
        // Pressing B here adds nothing to clicked.
        press(activity.window, dev, KeyEvent.KEYCODE_BUTTON_B)
        press(activity.window, dev, KeyEvent.KEYCODE_DPAD_LEFT, holdMs = 100)
        press(activity.window, dev, KeyEvent.KEYCODE_BUTTON_A)
        assertEquals(listOf("d", "a"), clicked)
    }

    @Test
    fun injectorReplacesTheSelectionDeletesBackAndSendsTheEditorAction() {
        val (activity, _) = screen()
        val field = EditText(activity).apply { setText("hello"); setSelection(1, 4) }
        // Selection 1..4 covers "ell", which "EL" replaces to give "hELo", with the caret after it
        // at index 3.
        GamepadTextInjector.insertText(field, "EL")
        assertEquals("hELo", field.text.toString())
        // With no selection, backspace removes the character before the caret, the L.
        GamepadTextInjector.backspace(field)
        assertEquals("hEo", field.text.toString())
        field.setSelection(1, 3)
        // With a selection, backspace removes the selected text: range 1..3, "Eo", leaves "h".
        GamepadTextInjector.backspace(field)
        assertEquals("h", field.text.toString())
        // A multi-line field receives a newline from enter.
        GamepadTextInjector.enter(field)
        assertEquals("h\n", field.text.toString())
        var action = -1
        field.setOnEditorActionListener { _, id, _ -> action = id; true }
        field.isSingleLine = true
        // A single-line field fires its editor action instead, here IME_ACTION_DONE.
        GamepadTextInjector.enter(field)
        assertEquals(EditorInfo.IME_ACTION_DONE, action)
        // A null field is ignored without throwing.
        GamepadTextInjector.insertText(null, "x")
    }
}
