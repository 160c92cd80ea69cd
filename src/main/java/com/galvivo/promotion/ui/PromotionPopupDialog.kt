/*
 * Shows a promotion popup whose layout depends on the dialog type. Buttons without text are
 * hidden, and the title, message and button labels are filled from the params. Every button press
 * goes through one shared handler. That handler posts to the main looper, calls the matching
 * params listener and then dismisses the dialog. Builder.create must call
 * hivePopupDialogLoadLayout before hivePopupDialogButtonSetting, because the second method looks
 * up views in the content view that the first one sets. Gamepad focus is then configured over the
 * three buttons and the scroll view.
 */
package com.galvivo.promotion.ui

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galvivo.core.gamepad.GamepadFocusSpec
import com.galvivo.core.gamepad.HiveGamepad
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HivePopupDialog
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.view.HiveTextView

class PromotionPopupDialog(
    params: HivePopupDialog.HivePopupDialogParams,
) : HivePopupDialog(params) {

    /**
     * Only PROMOTION_REVIEW selects the review layout and every other type uses the default
     * layout, so both layouts need the same view ids that are looked up here and in
     * hivePopupDialogButtonSetting.
     */
    override fun hivePopupDialogLoadLayout(params: HivePopupDialog.HivePopupDialogParams) {
        when (params.dialogType) {
            HivePopupDialog.HivePopupDialogParams.NativeDialogType.PROMOTION_REVIEW -> {
                setContentView(Resource.getLayoutId(params.context, "hive_promotion_review_popup"))
            }
            else -> {
                setContentView(Resource.getLayoutId(params.context, "hive_default_popup"))
            }
        }
        // A null or empty label hides that button with GONE so the layout collapses it;
        // hivePopupDialogButtonSetting still attaches the click handler but leaves its text unset.
        if (params.subButtonText.isNullOrEmpty()) {
            findViewById<View>(Resource.getViewId(params.context, "hive_default_popup_dialog_sub_button"))
                .visibility = View.GONE
        }
        if (params.mainButtonText.isNullOrEmpty()) {
            findViewById<View>(Resource.getViewId(params.context, "hive_default_popup_dialog_main_button"))
                .visibility = View.GONE
        }
    }

    override fun hivePopupDialogButtonSetting(params: HivePopupDialog.HivePopupDialogParams) {
        val title =
            findViewById<HiveTextView>(Resource.getViewId(params.context, "hive_default_popup_dialog_title"))
        val message =
            findViewById<TextView>(Resource.getViewId(params.context, "hive_default_popup_dialog_message"))
        val subButton =
            findViewById<TextView>(Resource.getViewId(params.context, "hive_default_popup_dialog_sub_button"))
        val mainButton =
            findViewById<TextView>(Resource.getViewId(params.context, "hive_default_popup_dialog_main_button"))
        val closeButton =
            findViewById<HiveAnimationButton>(Resource.getViewId(params.context, "hive_default_popup_dialog_close"))
        // Title and message follow the same rule: a null or empty value hides the view, otherwise
        // the text is applied.
        if (params.title.isNullOrEmpty()) {
            title.visibility = View.GONE
        } else {
            title.text = params.title
        }
        if (params.message.isNullOrEmpty()) {
            message.visibility = View.GONE
        } else {
            message.text = params.message
        }
        if (!params.subButtonText.isNullOrEmpty()) {
            subButton.text = params.subButtonText
        }
        if (!params.mainButtonText.isNullOrEmpty()) {
            mainButton.text = params.mainButtonText
        }

        // The posted block runs after the current touch handling returns, and it picks the
        // listener by comparing view ids, so the three buttons need distinct ids; dismiss runs
        // after any branch, so every button closes the dialog even when its listener is null.
        val clickedListener = View.OnClickListener { v ->
            Handler(Looper.getMainLooper()).post {
                when (v.id) {
                    subButton?.id -> {
                        params.subButtonListener?.onClick(v)
                    }

                    mainButton?.id -> {
                        params.mainButtonListener?.onClick(v)
                    }

                    closeButton?.id -> {
                        params.closeButtonListener?.onClick(v)
                    }
                }
                dismiss()
            }
        }
        // The sub button gets a translucent white touch effect (alpha 117 of 255), while the main
        // button uses the default effect.
        subButton.setTouchEffect(Color.argb(117, 255, 255, 255)) {
            clickedListener.onClick(it)
        }
        mainButton.setTouchEffect {
            clickedListener.onClick(it)
        }
        // This listener's callback receives no view, so closeButton itself is passed in, which
        // makes the id comparison choose the close branch.
        closeButton.setOnClickedListener(
            object : HiveAnimationButton.OnClickedListener {
                override fun onClicked() {
                    clickedListener.onClick(closeButton)
                }
            }
        )

        // Cancel and dismiss listeners are attached only when the params provide them.
        if (params.cancelListener != null) {
            this.setOnCancelListener(params.cancelListener)
        }
        if (params.dismissListener != null) {
            this.setOnDismissListener(params.dismissListener)
        }
        val scrollView = findViewById<View>(Resource.getViewId(params.context, "hive_default_popup_scroll_view"))

        // The three buttons are offered as initial focus candidates in the order sub, main, close,
        // and the close button acts as the cancel view.
        HiveGamepad.setFocusSpec(
            window,
            GamepadFocusSpec(
                initialFocusProvider = { listOf(subButton, mainButton, closeButton) },
                cancelViewProvider = { closeButton },
                scrollViewProvider = { scrollView },
            )
        )

    }

    class Builder(context: Context) : HivePopupDialog.Builder(context) {

        override fun create(): PromotionPopupDialog {
            val dialog =
                PromotionPopupDialog(hivePopupDialogParams)
            dialog.hivePopupDialogLoadLayout(hivePopupDialogParams)
            dialog.hivePopupDialogButtonSetting(hivePopupDialogParams)

            return dialog
        }
    }
}
