/*
 * Holds the shared setup for the SDK's popups: a Builder fills one HivePopupDialogParams with
 * texts, listeners and a dialog type, and the subclass's create() builds the dialog from those
 * params. When constructed, the base dialog takes the params' context, drops the window title and
 * makes the window background transparent. Loading the layout and wiring the buttons are left to
 * the two abstract methods.
 */
package com.galvivo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

/**
 * A popup of the SDK: a subclass loads its layout and wires its buttons from the
 * [HivePopupDialogParams] its [Builder] collected.
 */
abstract class HivePopupDialog(params: HivePopupDialogParams) : Dialog(params.context) {

    init {
        // This runs in init, before any subclass can set content, because requestWindowFeature
        // must come before setContentView; subclasses should load their layout only after this.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Clears the default window background, so only what the layout draws is visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    abstract fun hivePopupDialogLoadLayout(hivePopupDialogParams: HivePopupDialogParams)

    abstract fun hivePopupDialogButtonSetting(hivePopupDialogParams: HivePopupDialogParams)

    class HivePopupDialogParams(val context: Context) {
        var title: CharSequence? = null
        var message: CharSequence? = null
        var subButtonText: CharSequence? = null
        var mainButtonText: CharSequence? = null
        var subButtonListener: View.OnClickListener? = null
        var mainButtonListener: View.OnClickListener? = null
        var closeButtonListener: View.OnClickListener? = null
        var cancelListener: DialogInterface.OnCancelListener? = null
        var dismissListener: DialogInterface.OnDismissListener? = null
        /** Gamepad cancel clicks the sub button when no close button is shown. */
        var subButtonIsGamepadCancel: Boolean = false
        var dialogType: NativeDialogType = NativeDialogType.DEFAULT

        enum class NativeDialogType { DEFAULT, PROMOTION_REVIEW, BLACKLIST }
    }

    abstract class Builder(context: Context) {
        /**
         * Every setter writes into this one object and returns the same Builder, so calls chain
         * and a later call to the same setter overwrites the earlier value.
         */
        val hivePopupDialogParams = HivePopupDialogParams(context)

        abstract fun create(): HivePopupDialog

        fun setTitle(title: CharSequence?): Builder = apply { hivePopupDialogParams.title = title }

        fun setMessage(message: CharSequence?): Builder = apply { hivePopupDialogParams.message = message }

        fun setSubButton(text: CharSequence?, onClickListener: View.OnClickListener): Builder = apply {
            hivePopupDialogParams.subButtonText = text
            hivePopupDialogParams.subButtonListener = onClickListener
        }

        fun setMainButton(text: CharSequence?, onClickListener: View.OnClickListener): Builder = apply {
            hivePopupDialogParams.mainButtonText = text
            hivePopupDialogParams.mainButtonListener = onClickListener
        }

        /** The close button is an icon, so [text] is not shown; the button shows only with a listener. */
        fun setCloseButton(text: CharSequence?, onClickListener: View.OnClickListener): Builder = apply {
            hivePopupDialogParams.closeButtonListener = onClickListener
        }

        fun setDialogType(dialogType: HivePopupDialogParams.NativeDialogType): Builder = apply {
            hivePopupDialogParams.dialogType = dialogType
        }
    }
}
