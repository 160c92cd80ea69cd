/*
 * Models each consent row as mutable UI state, either a standalone Item or a Group that owns a
 * list of Items. Check, uncheck and disable on a Group also change every sub item, but enable
 * changes only the Group itself. Because isChecked and isEnabled are constructor properties of
 * data classes, they count in equals and hashCode, so a model stops equalling its former copy once
 * it is toggled.
 */
package com.galvivo.analytics.consentmode.ui.model

/**
 * UI 모델들을 Sealed Class로 정의
 * Group 객체는 서브아이템 리스트를 가진다
 */
sealed class ConsentFormUiModel(
    open val id: String,
    open val title: String,
    open val description: String,
    open var isChecked: Boolean,
    open var isEnabled: Boolean,
) {
    /**
     * Leaf row whose four state methods change only its own flags.
     */
    data class Item(
        override val id: String,
        override val title: String,
        override val description: String,
        override var isChecked: Boolean = false,
        override var isEnabled: Boolean = true,
    ) : ConsentFormUiModel(
        id, title, description, isChecked, isEnabled
    ) {
        override fun check() {
            isChecked = true
        }

        override fun uncheck() {
            isChecked = false
        }

        override fun enable() {
            isEnabled = true
        }

        override fun disable() {
            isEnabled = false
        }
    }

    /**
     * Sub items are held by reference, so toggling through the Group changes the same Item objects
     * that any other holder of the list sees.
     */
    data class Group(
        override val id: String,
        override val title: String,
        override val description: String,
        override var isChecked: Boolean = false,
        override var isEnabled: Boolean = true,
        val subItems: List<Item>,
    ) : ConsentFormUiModel(id, title, description, isChecked, isEnabled) {
        override fun check() {
            isChecked = true
            checkSubItems()
        }

        override fun uncheck() {
            isChecked = false
            uncheckSubItems()
        }

        /**
         * Sub items keep their isEnabled here, so call enableSubItems as well to undo a disable.
         */
        override fun enable() {
            isEnabled = true
        }

        override fun disable() {
            isEnabled = false
            disableSubItems()
        }

        fun checkSubItems() {
            subItems.forEach { it.check() }
        }

        fun uncheckSubItems() {
            subItems.forEach { it.uncheck() }
        }

        fun enableSubItems() {
            subItems.forEach { it.enable() }
        }

        fun disableSubItems() {
            subItems.forEach { it.disable() }
        }
    }

    abstract fun check()
    abstract fun uncheck()
    abstract fun enable()
    abstract fun disable()
}
