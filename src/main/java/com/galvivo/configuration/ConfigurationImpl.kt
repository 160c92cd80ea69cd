package com.galvivo.configuration

import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveTheme
import java.util.TimeZone

/** Settings the SDK sends to its platform server and reads internally. */
object ConfigurationImpl {
    var appId: String? = null
    var serverId: String? = null
    /** The SDK may exit the game itself (maintenance, blacklist). */
    var exitEventEnabled: Boolean = true

    val hiveLanguage: String get() = Configuration.gameLanguage
    val hiveTheme: HiveTheme get() = Configuration.hiveTheme
    val hiveTimeZone: String get() = TimeZone.getDefault().id

    /** Whether the under-13 rule holds back [feature] (every feature that asks, while it applies). */
    fun getAgeGateU13(@Suppress("UNUSED_PARAMETER") feature: String): Boolean = Configuration.ageGateU13
}
