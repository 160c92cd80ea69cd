/*
 * Holds a titled list of form rows and applies bulk changes to all of them, including each Group's
 * sub items.
 */
package com.galvivo.analytics.consentmode.ui.model

data class ConsentModeUiModel(
    val title: String,
    val formList: List<ConsentFormUiModel>,
) {
    /**
     * A Group counts as checked only when it and all its sub items are checked, and an empty
     * formList yields true.
     */
    fun isAllChecked(): Boolean = formList.all {
        when (it) {
            is ConsentFormUiModel.Item -> it.isChecked
            is ConsentFormUiModel.Group -> it.isChecked && it.subItems.all { subItem -> subItem.isChecked }
        }
    }

    fun checkAll() {
        formList.forEach {
            it.isChecked = true
            if (it is ConsentFormUiModel.Group) {
                it.checkSubItems()
            }
        }
    }

    /**
     * Unlike Group.enable, this also enables every sub item.
     */
    fun enableAll() {
        formList.forEach {
            it.isEnabled = true
            if (it is ConsentFormUiModel.Group) {
                it.enableSubItems()
            }
        }
    }

    fun uncheckAll() {
        formList.forEach {
            it.isChecked = false
            if (it is ConsentFormUiModel.Group) {
                it.uncheckSubItems()
            }
        }
    }

    fun disableAll() {
        formList.forEach {
            it.isEnabled = false
            if (it is ConsentFormUiModel.Group) {
                it.disableSubItems()
            }
        }
    }
}
