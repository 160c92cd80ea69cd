package com.galvivo.base

import com.galvivo.core.HiveCoreInitializer
import java.io.File
import java.util.Properties

/**
 * The SDK's persistent key-value settings, kept in a properties file of the app's files folder.
 * Values are read from the file on first use; [writeProperties] saves the changes.
 */
class Property private constructor() {

    companion object {
        @JvmField
        val INSTANCE = Property()
    }

    private val file: File?
        get() = if (HiveCoreInitializer.isInitContextInitialized()) File(HiveCoreInitializer.initContext.filesDir, "hive.properties") else null

    private val values: Properties by lazy {
        Properties().apply { file?.takeIf { it.exists() }?.inputStream()?.use { load(it) } }
    }

    @Synchronized
    fun getValue(key: String): String? = values.getProperty(key)

    @Synchronized
    fun getValue(key: String, default: String): String = values.getProperty(key, default)

    @Synchronized
    fun setValue(key: String, value: String) {
        values.setProperty(key, value)
    }

    @Synchronized
    fun writeProperties() {
        file?.outputStream()?.use { values.store(it, null) }
    }
}
