/*
 * Tests HiveDefaultPopupDialog.Builder: which parts of the popup are shown or set to GONE
 * depending on what was set, the text they carry, and that each button calls only its own listener
 * and closes the dialog. Views are found at runtime by name, using the prefix
 * hive_default_popup_dialog_ and Resource.getViewId. After each click the main looper is run
 * before the listeners and the dialog's state are checked.
 */
package com.galvivo.ui

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.galvivo.ui.dialog.HiveDefaultPopupDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiPopupDialogTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Looks up the view whose resource name is hive_default_popup_dialog_ plus the given name, as
     * resolved by Resource.getViewId for this activity.
     */
    private fun Dialog.view(name: String): TextView =
        findViewById(Resource.getViewId(activity, "hive_default_popup_dialog_$name"))

    @Test
    fun builderShowsTitleMessageAndTheButtonsWithTextAndCallsTheirListeners() {
        val clicked = mutableListOf<String>()
        var dismissed = false
        // setMainButton returns a wider builder type, so the cast is needed to reach
        // setHtmlMessage and setDismissListener again.
        val dialog = (HiveDefaultPopupDialog.Builder(activity)
            .setTitle("Title")
            .setMainButton("OK") { clicked += "main" } as HiveDefaultPopupDialog.Builder)
            .setHtmlMessage("Hello <b>there</b>")
            .setDismissListener { dismissed = true }
            .create()
        dialog.show()

        assertEquals("Title", dialog.view("title").text.toString())
        val message = dialog.view("message").text
        // The HTML tags are removed from the shown text, but the text stays Spanned, so the bold
        // styling is kept.
        assertEquals("Hello there", message.toString())
        assertTrue(message is Spanned)
        // A sub button or close button that was never set is GONE, not just left empty.
        assertEquals(View.GONE, dialog.view("sub_button").visibility)
        assertEquals(View.GONE, findClose(dialog).visibility)
        assertEquals("OK", dialog.view("main_button").text.toString())

        dialog.view("main_button").performClick()
        // Running the looper lets queued click and dismiss work finish before the listener,
        // isShowing and dismissed are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("main"), clicked)
        assertFalse(dialog.isShowing)
        assertTrue(dismissed)
    }

    private fun findClose(dialog: Dialog): View =
        dialog.findViewById(Resource.getViewId(activity, "hive_default_popup_dialog_close"))

    @Test
    fun plainMessageSubAndCloseButtonsEachCallOnlyTheirOwnListener() {
        val clicked = mutableListOf<String>()
        // Each click gets a fresh dialog, so the sub and close listeners are each tested on a
        // dialog of their own.
        fun make() = HiveDefaultPopupDialog.Builder(activity)
            .setMessage("Plain")
            .setSubButton("Later") { clicked += "sub" }
            .setCloseButton("") { clicked += "close" }
            .create().apply { show() }

        val first = make()
        // With no title set, the title view is GONE.
        assertEquals(View.GONE, first.view("title").visibility)
        assertEquals("Plain", first.view("message").text.toString())
        assertEquals(View.GONE, first.view("main_button").visibility)
        first.view("sub_button").performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val second = make()
        assertEquals(View.VISIBLE, findClose(second).visibility)
        findClose(second).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The order shows that each click called only its own listener, once.
        assertEquals(listOf("sub", "close"), clicked)
        assertFalse(second.isShowing)
    }
}
