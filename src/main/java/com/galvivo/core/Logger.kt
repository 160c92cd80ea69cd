package com.galvivo.core

import com.galvivo.logger.LoggerImpl

/** The log of the core and UI code; it writes through [LoggerImpl]. */
object Logger {

    val logEnable: Boolean get() = LoggerImpl.logEnable

    fun v(tag: String, msg: String) = LoggerImpl.v(tag, msg)
    fun d(tag: String, msg: String) = LoggerImpl.d(tag, msg)
    fun w(tag: String, msg: String) = LoggerImpl.w(tag, msg)
    fun d(msg: String) = LoggerImpl.d(msg)
    fun i(msg: String) = LoggerImpl.i(msg)
    fun w(msg: String) = LoggerImpl.w(msg)
}
