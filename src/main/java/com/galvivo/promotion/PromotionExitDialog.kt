/*
 * Builds an exit-confirmation popup whose title and button labels come from a MoreGames response,
 * and forwards button presses, cancellation and the show event to an optional listener. When the
 * U13 age gate is set, only the exit button is offered. Otherwise there is an exit sub-button and
 * a more-games main button that opens the response URL in an external viewer. show() does nothing
 * while the dialog is visible and otherwise posts the display to the main thread.
 * onConfigurationChanged swaps in a freshly built dialog and shows it again.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityCatching
import com.galvivo.promotion.ui.PromotionPopupDialog
import com.galvivo.protocol.promotionv2.MoreGames
import com.galvivo.ui.Resource
import com.galvivo.ui.view.HiveTextView

class PromotionExitDialog(
    activity: Activity,
    private val responseApiMoreGames: MoreGames.MoreGamesResponse,
    private val listener: PromotionExitDialogListener?
) {
    private lateinit var exitDialog: PromotionPopupDialog

    init {
        exitDialog = createDialog(activity)
    }

    private fun createDialog(activity: Activity): PromotionPopupDialog {
        val context: Context = activity
        val builder = PromotionPopupDialog.Builder(context)
        builder.run {
            setTitle(responseApiMoreGames.labelMsg)
            setCloseButton(responseApiMoreGames.labelCancel) {
                listener?.onCancel()
            }

            // If the user is U13, the whole visit page button is not displayed.
            if (Configuration.ageGateU13) {
                setMainButton(responseApiMoreGames.labelClose) {
                    listener?.onExit()
                }
            } else {
                setSubButton(responseApiMoreGames.labelClose) {
                    listener?.onExit()
                }
                setMainButton(responseApiMoreGames.labelMore) {
                    responseApiMoreGames.url.let {
                        // A blank url opens nothing, but onMoreGames is still reported below.
                        if (it.isNotBlank()) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it)).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                            // A failed launch is only printed and does not stop the listener call
                            // that follows.
                            activity.startActivityCatching(intent) { exception ->
                                exception.printStackTrace()
                            }
                        }
                    }
                    listener?.onMoreGames()
                }
            }
        }
        val dialog = builder.create()
        dialog.setCancelable(true)
        // Back presses and outside taps reach onCancel just as the close button does.
        dialog.setOnCancelListener { listener?.onCancel() }
        dialog.setOnShowListener { listener?.onDialogShow() }

        // Let the title wrap over up to three centered lines
        val titleView = dialog.findViewById<View>(
            Resource.getViewId(context, "hive_default_popup_dialog_title")
        ) as HiveTextView
        // The title can take up to three centered lines.
        titleView.maxLines = 3
        titleView.gravity = Gravity.CENTER
        titleView.setForceLineBreak(true)
        (titleView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = 0
        return dialog
    }

    fun show() {
        // isShowing becomes true only once the posted show runs, so this guard skips calls made
        // while the dialog is already on screen.
        if (exitDialog.isShowing) {
            return
        }
        Handler(Looper.getMainLooper()).post {
            exitDialog.show()
        }
    }

    fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
        // dismiss does not fire the cancel listener, so the rebuild does not report onCancel.
        exitDialog.dismiss()
        exitDialog = createDialog(activity)
        // The show listener is cleared on the replacement so onDialogShow is not reported a second
        // time after the rebuild.
        exitDialog.setOnShowListener(null)
        show()
    }

    fun cancel() {
        // Cancelling fires the cancel listener, so the listener receives onCancel.
        exitDialog.cancel()
    }

    fun dismiss() {
        // Unlike cancel(), this closes the dialog without notifying the listener.
        exitDialog.dismiss()
    }

    interface PromotionExitDialogListener {
        fun onCancel()
        fun onExit()
        fun onMoreGames()
        fun onDialogShow()
    }
}
