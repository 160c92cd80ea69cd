package com.galvivo

import android.content.Context
import com.galvivo.core.HiveCoreInitializer

/** The game's view of the SDK configuration; the values live in [com.galvivo.core.Configuration]. */
object Configuration {

    const val hiveSDKVersion = "1.0.0"

    /** Hands the SDK its context; also starts tracking the game's activities. */
    @JvmStatic
    fun setContext(context: Context) = HiveCoreInitializer.init(context)

    /** The game language, lower-case (e.g. "en"). */
    @JvmStatic
    fun getGameLanguage(): String = com.galvivo.core.Configuration.gameLanguage
}
