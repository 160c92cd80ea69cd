package com.galvivo.core

import com.galvivo.core.configuration.HiveTheme
import java.util.Locale

/** The SDK's settings, set by the game before it calls the SDK. */
object Configuration {
    /** "portrait", "landscape" or null for the orientation the game is in. */
    var hiveOrientation: String? = null
    var gameLanguage: String = Locale.getDefault().language.lowercase(Locale.ROOT)
        set(value) {
            field = value.lowercase(Locale.ROOT)
        }
    /** The player is under 13 where the age gate applies: features for adults stay off. */
    var ageGateU13: Boolean = false
    var hiveTheme: HiveTheme = HiveTheme.HiveLight
    var googleLegacySupport: Boolean = false
}
