/*
 * A popup dialog assembled by Builder. Builder gathers the title, message, dialog type, button
 * texts and click handlers into HivePopupDialogParams, and keeps the timer and close text itself.
 * create builds the dialog and runs the layout step before the view setup, because the setup looks
 * up views in the loaded layout. A button shows only when it has a handler, and a click runs that
 * handler and then dismisses the popup. setRemainingTime can refresh the countdown after create.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.text.Html
import android.view.View
import android.widget.TextView
import com.galvivo.core.gamepad.GamepadFocusSpec
import com.galvivo.core.gamepad.HiveGamepad
import com.galvivo.service.R
import com.galvivo.ui.dialog.HivePopupDialog
import com.galvivo.ui.dialog.HivePopupDialog.HivePopupDialogParams.NativeDialogType
import com.galvivo.ui.effect.setTouchEffect
import java.util.Locale

/**
 * The maintenance and blacklist popup: title, message (HTML for a blacklist), an optional
 * countdown and up to three buttons. A button runs its action and then dismisses the popup.
 */
class AuthMaintenancePopupDialog private constructor(
    params: HivePopupDialogParams,
    private val timer: Int,
    private val closeText: String?
) : HivePopupDialog(params) {

    /**
     * Assigned during hivePopupDialogButtonSetting, so calling setRemainingTime before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var timerView: TextView

    override fun hivePopupDialogLoadLayout(hivePopupDialogParams: HivePopupDialogParams) {
        setContentView(R.layout.hive_auth_maintenance_popup)
    }

    override fun hivePopupDialogButtonSetting(hivePopupDialogParams: HivePopupDialogParams) = with(hivePopupDialogParams) {
        findViewById<TextView>(R.id.hive_maintenance_popup_title).text = title
        findViewById<TextView>(R.id.hive_maintenance_popup_message).text =
            if (dialogType == NativeDialogType.BLACKLIST) Html.fromHtml(message.toString(), Html.FROM_HTML_MODE_LEGACY) else message
        timerView = findViewById(R.id.hive_maintenance_popup_timer)
        // A timer of zero or less hides the countdown, though its text is still filled in below.
        timerView.visibility = if (timer > 0) View.VISIBLE else View.GONE
        setRemainingTime(timer)
        button(R.id.hive_maintenance_popup_sub_button, subButtonText, subButtonListener)
        // The close text comes from the constructor, because Builder keeps it outside params.
        button(R.id.hive_maintenance_popup_close_button, closeText, closeButtonListener)
        button(R.id.hive_maintenance_popup_main_button, mainButtonText, mainButtonListener)
        // A touch outside cancels the popup, and because cancelling also dismisses it, both
        // cancelListener and dismissListener run.
        setCanceledOnTouchOutside(true)
        setOnCancelListener(cancelListener)
        setOnDismissListener(dismissListener)
        val buttons = listOf(R.id.hive_maintenance_popup_sub_button, R.id.hive_maintenance_popup_close_button,
            R.id.hive_maintenance_popup_main_button).map { findViewById<View>(it) }
        // Gives the gamepad the three buttons in sub, close, main order, and the close button as
        // the second lambda's answer only while it is shown, otherwise null.
        HiveGamepad.setFocusSpec(window, GamepadFocusSpec({ buttons }, { buttons[1].takeIf { it.isShown } }))
    }

    private fun button(id: Int, text: CharSequence?, listener: View.OnClickListener?) {
        val view = findViewById<TextView>(id)
        // Visibility depends on the handler, not the text, so a button given text but no handler
        // stays hidden.
        view.visibility = if (listener == null) View.GONE else View.VISIBLE
        view.text = text
        view.setTouchEffect {
            listener?.onClick(it)
            // The handler runs before dismiss, so it still sees the popup on screen.
            dismiss()
        }
    }

    /** Shows the time left as hours, minutes and seconds, e.g. 3725 as "01:02:05". */
    fun setRemainingTime(seconds: Int) {
        // Hours do not wrap at 24: 90000 seconds gives 25, 0 and 0, shown as "25:00:00".
        timerView.text = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    class Builder(activity: Activity) {
        private val params = HivePopupDialogParams(activity)
        private var timer = 0
        private var closeText: String? = null

        fun setTitle(title: String) = apply { params.title = title }

        fun setMessage(message: String) = apply { params.message = message }

        /**
         * Left at 0 when never called, which hides the countdown.
         */
        fun setTimer(seconds: Int) = apply { timer = seconds }

        fun setDialogType(dialogType: NativeDialogType) = apply { params.dialogType = dialogType }

        fun setSubButton(text: String, onClick: () -> Unit) = apply {
            params.subButtonText = text
            params.subButtonListener = View.OnClickListener { onClick() }
        }

        fun setMainButton(text: String, onClick: () -> Unit) = apply {
            params.mainButtonText = text
            params.mainButtonListener = View.OnClickListener { onClick() }
        }

        /**
         * Without this call the close button has no handler and stays hidden.
         */
        fun setCloseButton(text: String, onClick: () -> Unit) = apply {
            closeText = text
            params.closeButtonListener = View.OnClickListener { onClick() }
        }

        fun setCancelListener(listener: DialogInterface.OnCancelListener) = apply { params.cancelListener = listener }

        fun setDismissListener(listener: DialogInterface.OnDismissListener) = apply { params.dismissListener = listener }

        /**
         * Both steps run here, in this order, so the returned dialog is ready to show.
         */
        fun create() = AuthMaintenancePopupDialog(params, timer, closeText).apply {
            hivePopupDialogLoadLayout(params)
            hivePopupDialogButtonSetting(params)
        }
    }
}
