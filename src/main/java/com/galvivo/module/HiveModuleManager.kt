package com.galvivo.module

import com.galvivo.logger.LoggerImpl

/**
 * Finds the optional modules the game ships with: the module of the interface `a.b.Name` is the
 * class `a.b.NameImpl`, made once when it is first asked for. A module that is not there is null.
 */
object HiveModuleManager {

    private val modules = HashMap<String, Any>()

    @Synchronized
    fun getHiveModule(name: String): Any? = modules[name] ?: try {
        Class.forName(name + "Impl").getDeclaredConstructor().newInstance().also { modules[name] = it }
    } catch (e: ReflectiveOperationException) {
        LoggerImpl.d("[HiveModuleManager] no module for $name")
        null
    }
}
