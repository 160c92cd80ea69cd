package com.galvivo

import android.content.Context
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveCoreInitializer

/** The game's view of the SDK configuration; the values live in [com.galvivo.core.Configuration]. */
object Configuration {

    const val hiveSDKVersion = "1.0.0"

    /** Hands the SDK its context; also starts tracking the game's activities. */
    @JvmStatic
    fun setContext(context: Context) = HiveCoreInitializer.init(context)

    /** The game's app id and server id, which the SDK sends with its requests. */
    @JvmStatic
    fun setAppId(appId: String) { ConfigurationImpl.appId = appId }

    @JvmStatic
    fun setServerId(serverId: String) { ConfigurationImpl.serverId = serverId }

    /** The game language, lower-case (e.g. "en"). */
    @JvmStatic
    fun getGameLanguage(): String = com.galvivo.core.Configuration.gameLanguage
}
