package com.galvivo.core.gamepad

/** What a gamepad button does in the SDK's screens. */
enum class GamepadAction { CLICK, BACK }
