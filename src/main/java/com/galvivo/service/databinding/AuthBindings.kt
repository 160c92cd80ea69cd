/*
 * Binding classes for two sign-in layouts: inflate builds the layout's root with no parent, and
 * each property looks its view up in that root once, while the binding is built. A view id missing
 * from the layout makes findViewById return null, which throws at construction because the
 * properties are non-null.
 */
package com.galvivo.service.databinding

import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvivo.service.R

// View bindings of the sign-in layouts, written as the view-binding generator would.

class HiveAuthv4AgegateDialogBinding private constructor(val root: ConstraintLayout) {
    /**
     * The three parts of the entered birth date, in layout order.
     */
    val hiveAgegateBirthDateFirst: AppCompatTextView = root.findViewById(R.id.hive_agegate_birth_date_first)
    val hiveAgegateBirthDateSecond: AppCompatTextView = root.findViewById(R.id.hive_agegate_birth_date_second)
    val hiveAgegateBirthDateThird: AppCompatTextView = root.findViewById(R.id.hive_agegate_birth_date_third)
    val hiveAgegateActiveButton: TextView = root.findViewById(R.id.hive_agegate_active_button)
    val hiveAgegateV2ActiveButton: TextView = root.findViewById(R.id.hive_agegate_v2_active_button)
    val hiveAgegateV2CancelButton: TextView = root.findViewById(R.id.hive_agegate_v2_cancel_button)

    companion object {
        // The root comes back unattached to any parent; the cast throws if the layout's root is
        // not a ConstraintLayout.
        fun inflate(inflater: LayoutInflater) =
            HiveAuthv4AgegateDialogBinding(inflater.inflate(R.layout.hive_authv4_agegate_dialog, null, false) as ConstraintLayout)
    }
}

class HiveAuthv4HelperConflictViewBinding private constructor(val root: ConstraintLayout) {
    val hiveHelperConflictDialogTitle: TextView = root.findViewById(R.id.hive_helper_conflict_dialog_title)
    val hiveHelperConflictDialogSubButton: TextView = root.findViewById(R.id.hive_helper_conflict_dialog_sub_button)
    val hiveHelperConflictDialogMainButton: TextView = root.findViewById(R.id.hive_helper_conflict_dialog_main_button)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            HiveAuthv4HelperConflictViewBinding(inflater.inflate(R.layout.hive_authv4_helper_conflict_view, null, false) as ConstraintLayout)
    }
}
