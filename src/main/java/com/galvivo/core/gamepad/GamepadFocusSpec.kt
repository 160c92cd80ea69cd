package com.galvivo.core.gamepad

import android.view.View

/**
 * What focus mode navigates: the focusable views (the first shown one gets focus first), the view
 * that gamepad BACK clicks (none when null), and the view the right stick scrolls.
 */
class GamepadFocusSpec(
    val getFocusables: () -> List<View?>,
    val getDefaultFocus: () -> View?,
    val getScroll: () -> View? = { null },
) {
    constructor(focusableViews: () -> List<View?>, focusFirstView: () -> View?) :
        this(focusableViews, focusFirstView, { null })
}

// The trailing defaulted parameter keeps positional calls on the constructor.
fun GamepadFocusSpec(
    initialFocusProvider: () -> List<View?>,
    cancelViewProvider: () -> View?,
    scrollViewProvider: () -> View? = { null },
    @Suppress("UNUSED_PARAMETER") unused: Unit = Unit,
) = GamepadFocusSpec(initialFocusProvider, cancelViewProvider, scrollViewProvider)
