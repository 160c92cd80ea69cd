package com.galvivo.core.configuration

/** Colour scheme of the SDK's own screens. */
enum class HiveTheme { HiveLight, HiveDark }
