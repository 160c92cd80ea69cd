package com.galvivo.ui.common.controller

/** A screen whose orientation can be locked for a while and unlocked again. */
interface HiveUiOrientationController {
    fun lockOrientation(targetOrientation: Int)
    fun unlockOrientation()
}
