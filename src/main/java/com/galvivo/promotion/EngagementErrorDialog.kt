/*
 * Shows a popup with a localized engagement error message and a single confirm button, and reports
 * its closing to an optional listener. The dialog is built at construction and rebuilt on
 * configuration changes. show() hands the display to the main thread.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

class EngagementErrorDialog(activity: Activity, private val listener: EngagementErrorDialogListener?) {
    /**
     * Missing resource strings fall back to empty text.
     */
    private var textMessage: String = Resource.getString("hive_promotion_ue_errordialog_message") ?: ""
    private var closeMessage: String = Resource.getString("hive_permission_ok") ?: ""
    private lateinit var engagementErrorDialog: HiveDefaultPopupDialog

    init {
        engagementErrorDialog = createDialog(activity)
    }

    private fun createDialog(activity: Activity): HiveDefaultPopupDialog {
        val builder = HiveDefaultPopupDialog.Builder(activity)
        builder.run {
            setMessage(textMessage)
            setCloseButton("") { }
            setMainButton(closeMessage) { }
            setDismissListener { listener?.onClose() }
        }
        return builder.create()
    }

    fun show(): Boolean {
        // The result only says whether the show request was queued on the main looper, not whether
        // the dialog appeared.
        return Handler(Looper.getMainLooper()).post {
            engagementErrorDialog.show()
        }
    }

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        engagementErrorDialog.run {
            // Detaching the dismiss listener first keeps this rebuild from reporting onClose to
            // the listener.
            setOnDismissListener(null)
            dismiss()
        }
        engagementErrorDialog = createDialog(activity)
        engagementErrorDialog.show()
    }

    fun dismiss() {
        engagementErrorDialog.dismiss()
    }

    interface EngagementErrorDialogListener {
        fun onClose()
    }
}
