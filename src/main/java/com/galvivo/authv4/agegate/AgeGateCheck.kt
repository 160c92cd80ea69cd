package com.galvivo.authv4.agegate

import android.content.Context
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.ui.HiveUiActivity
import kotlin.jvm.internal.Ref

/**
 * Shows the age gate popup. The birth date and the popup's state outlive the popup, so a popup
 * shown again (after its activity was destroyed) keeps the date entered so far.
 */
object AgeGateCheck {

    /** The order of the birth date fields on screen. */
    enum class ViewTypeYearMonthDay { Type_A_YYYY_MM_DD, Type_B_MM_DD_YYYY, Type_C_DD_MM_YYYY }

    private val isShowing = Ref.BooleanRef()
    private val dateOfBirth = Ref.ObjectRef<String?>()
    private val isBirthDateSelected = Ref.BooleanRef()

    fun show(context: Context, useCloseButton: Boolean, listener: AuthV4.AuthV4AgeGateListener) {
        if (isShowing.element) return listener.onAgeGateResult(ResultAPI(-3, ResultAPI.Code.AuthV4InProgress, "AgeGate Popup is showing."), null)
        HiveUiActivity.launch(context, AgeGatePopupLifecycle(isShowing, useCloseButton, dateOfBirth, listener, isBirthDateSelected))
    }
}
