/*
 * Builds a popup dialog from a HivePopupDialogParams holder: the layout step inflates the default
 * popup and hides buttons that have no text, and the button step fills the title, message and
 * labels, routes every button through one click handler and sets gamepad focus. Builder.create
 * runs the two steps in that order, since the second looks up views in the content the first sets.
 * Each press runs its listener on the main thread and then dismisses the dialog.
 */
package com.galvivo.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.galvivo.core.gamepad.GamepadFocusSpec
import com.galvivo.core.gamepad.HiveGamepad
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.view.HiveTextView

class HiveDefaultPopupDialog(
    hivePopupDialogParams: HivePopupDialogParams
) : HivePopupDialog(hivePopupDialogParams) {

    /**
     * Hiding here means a missing sub or main label removes that button from the layout instead of
     * showing it blank.
     */
    override fun hivePopupDialogLoadLayout(hivePopupDialogParams: HivePopupDialogParams) {
        setContentView(Resource.getLayoutId(hivePopupDialogParams.context, "hive_default_popup"))

        if (TextUtils.isEmpty(hivePopupDialogParams.subButtonText))
            findViewById<View>(Resource.getViewId(hivePopupDialogParams.context, "hive_default_popup_dialog_sub_button")).visibility =
                View.GONE

        if (TextUtils.isEmpty(hivePopupDialogParams.mainButtonText))
            findViewById<View>(Resource.getViewId(hivePopupDialogParams.context, "hive_default_popup_dialog_main_button")).visibility =
                View.GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun hivePopupDialogButtonSetting(hivePopupDialogParams: HivePopupDialogParams) {

        // The safe casts leave a view null when its id is absent or of another type, and later
        // uses of these four views skip a null one.
        val title = findViewById<View>(
            Resource.getViewId(
                hivePopupDialogParams.context,
                "hive_default_popup_dialog_title"
            )
        ) as? HiveTextView
        val message = findViewById<View>(
            Resource.getViewId(
                hivePopupDialogParams.context,
                "hive_default_popup_dialog_message"
            )
        ) as? TextView

        val subButton = findViewById<View>(
            Resource.getViewId(
                hivePopupDialogParams.context,
                "hive_default_popup_dialog_sub_button"
            )
        ) as? TextView
        val mainButton = findViewById<View>(
            Resource.getViewId(
                hivePopupDialogParams.context,
                "hive_default_popup_dialog_main_button"
            )
        ) as? TextView
        val closeButton = findViewById<HiveAnimationButton>(
            Resource.getViewId(
                hivePopupDialogParams.context,
                "hive_default_popup_dialog_close"
            )
        )

        if (TextUtils.isEmpty(hivePopupDialogParams.title))
            title?.visibility = View.GONE
        else
            title?.text = hivePopupDialogParams.title

        if (TextUtils.isEmpty(hivePopupDialogParams.message))
            message?.visibility = View.GONE
        else
            message?.text = hivePopupDialogParams.message

        if (!TextUtils.isEmpty(hivePopupDialogParams.subButtonText))
            subButton?.text = hivePopupDialogParams.subButtonText

        if (!TextUtils.isEmpty(hivePopupDialogParams.mainButtonText))
            mainButton?.text = hivePopupDialogParams.mainButtonText

        // The close button stays visible only when a listener for it was supplied.
        if (hivePopupDialogParams.closeButtonListener == null) {
            closeButton?.visibility = View.GONE
        }

        // Matches the clicked view by id to the sub, main or close listener and runs it on the
        // main looper; dismiss follows in every case, even when no listener is set or no id
        // matches.
        val clickListener = View.OnClickListener {
            Handler(Looper.getMainLooper()).post {

                when {
                    subButton?.id == it.id -> {
                        hivePopupDialogParams.subButtonListener?.onClick(it)
                    }
                    mainButton?.id == it.id -> {
                        hivePopupDialogParams.mainButtonListener?.onClick(it)
                    }
                    closeButton?.id == it.id -> {
                        hivePopupDialogParams.closeButtonListener?.onClick(it)
                    }
                }
                dismiss()
            }
        }

        subButton?.setTouchEffect(Color.argb(117, 255, 255, 255)) {
            clickListener.onClick(it)
        }
        mainButton?.setTouchEffect {
            clickListener.onClick(it)
        }
        // The animated close button reports clicks without a view, so closeButton itself is handed
        // to the router to match its id.
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClicked() {
                clickListener.onClick(closeButton)
            }
        })

        hivePopupDialogParams.cancelListener?.let { setOnCancelListener(it) }
        hivePopupDialogParams.dismissListener?.let { setOnDismissListener(it) }

        val scrollView = findViewById<View>(
                Resource.getViewId(
                    hivePopupDialogParams.context,
                    "hive_default_popup_scroll_view"
                )
            )

        // The first supplier offers the buttons that exist; the second picks the close button when
        // it is visible, else the sub button when the params flag it as gamepad cancel, else null;
        // the third returns the scroll view.
        HiveGamepad.setFocusSpec(window, GamepadFocusSpec(
            {
                listOfNotNull(subButton, mainButton, closeButton)
            },
            {
                if (closeButton != null && closeButton.isShown) {
                    closeButton
                } else if (subButton != null && hivePopupDialogParams.subButtonIsGamepadCancel) {
                    subButton
                } else {
                    null
                }
            },
            {
                scrollView
            }
        ))
    }


    class Builder(context: Context) : HivePopupDialog.Builder(context) {
        override fun create() = HiveDefaultPopupDialog(hivePopupDialogParams).apply {
            hivePopupDialogLoadLayout(hivePopupDialogParams)
            hivePopupDialogButtonSetting(hivePopupDialogParams)
        }

        /**
         * Parses the string in legacy HTML mode and reuses setMessage, casting its result back to
         * this Builder so calls keep chaining.
         */
        fun setHtmlMessage(message: String) : Builder {
            return setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)) as Builder
        }

        /**
         * Stored only; create attaches it to the dialog during button setup.
         */
        fun setCancelListener(listener : DialogInterface.OnCancelListener) : Builder {
            hivePopupDialogParams.cancelListener = listener
            return this
        }

        /**
         * Stored only; create attaches it to the dialog during button setup.
         */
        fun setDismissListener(listener : DialogInterface.OnDismissListener) : Builder {
            hivePopupDialogParams.dismissListener = listener
            return this
        }
    }
}
