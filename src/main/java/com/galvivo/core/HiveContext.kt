package com.galvivo.core

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Contexts whose resources resolve in the game language rather than the system's. */
object HiveContext {

    /** "zh-tw" and "zh_TW" give language and country; a plain "en" gives the language only. */
    fun localeOf(lang: String): Locale {
        val parts = lang.split('-', '_')
        return if (parts.size > 1) Locale(parts[0], parts[1].uppercase(Locale.ROOT)) else Locale(lang)
    }

    fun wrap(base: Context, lang: String): Context {
        val config = Configuration(base.resources.configuration)
        config.setLocale(localeOf(lang))
        return base.createConfigurationContext(config)
    }
}
