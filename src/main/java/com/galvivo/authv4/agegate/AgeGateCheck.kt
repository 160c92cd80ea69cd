package com.galvivo.authv4.agegate

import android.app.Activity
import android.content.Context
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.ui.HiveUiActivity
import kotlin.jvm.internal.Ref

/**
 * Shows the age gate popup. A gate the game shows starts empty; the birth date outlives the popup
 * only for the re-show of a popup whose activity was destroyed, which keeps the date entered so far.
 */
object AgeGateCheck {

    /** The order of the birth date fields on screen. */
    enum class ViewTypeYearMonthDay { Type_A_YYYY_MM_DD, Type_B_MM_DD_YYYY, Type_C_DD_MM_YYYY }

    private val isShowing = Ref.BooleanRef()
    private val dateOfBirth = Ref.ObjectRef<String?>()
    private val isBirthDateSelected = Ref.BooleanRef()

    fun show(context: Context, useCloseButton: Boolean, listener: AuthV4.AuthV4AgeGateListener) {
        if (isShowing.element) return listener.onAgeGateResult(ResultAPI(-3, ResultAPI.Code.AuthV4InProgress, "AgeGate Popup is showing."), null)
        if ((context as? Activity)?.isDestroyed != true) { dateOfBirth.element = null; isBirthDateSelected.element = false }
        HiveUiActivity.launch(context, AgeGatePopupLifecycle(isShowing, useCloseButton, dateOfBirth, listener, isBirthDateSelected))
    }
}
