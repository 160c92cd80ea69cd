/*
 * Shows the invite share dialog inside an activity, built from the given message, link and
 * identifier flag. Dismissing the dialog reports a default ResultAPI to the share listener and
 * finishes the activity. On a configuration change, the dialog is replaced with a fresh one that
 * has the same dismiss behaviour.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.ui.OnActivityLifecycle

class UAShareActivityLifecycle(
    private val inviteMessage: String,
    private val inviteLink: String,
    private val isIdentifier: Boolean,
    private val listener: Promotion.PromotionShareListener
) : OnActivityLifecycle() {
    lateinit var promotionUAShareDialog: PromotionUAShareDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        promotionUAShareDialog =
            PromotionUAShareDialog(
                activity,
                inviteMessage,
                inviteLink,
                isIdentifier
            ).apply {
                // Any dismissal, whether by the user or by onDestroy's direct dismiss, reports to
                // the listener and finishes the activity.
                setOnDismissListener {
                    listener.onPromotionShare(ResultAPI())
                    activity.finish()
                }
            }
        promotionUAShareDialog.show()
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)

        promotionUAShareDialog.apply {
            // The listener is removed first so this dismiss does not report a share result or
            // finish the activity.
            setOnDismissListener(null)
            dismiss()
        }

        // A fresh dialog is built against the same activity with the same arguments and takes over
        // the field that onDestroy dismisses.
        promotionUAShareDialog = PromotionUAShareDialog(
            activity,
            inviteMessage,
            inviteLink,
            isIdentifier
        ).apply {
            setOnDismissListener {
                listener.onPromotionShare(ResultAPI())
                activity.finish()
            }
        }
        promotionUAShareDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Dismisses only when isCalledFinish() reports false; that dismissal also fires the
        // listener set above.
        if (isCalledFinish().not()) {
            promotionUAShareDialog.dismiss()
        }

        super.onDestroy(activity)
    }
}
