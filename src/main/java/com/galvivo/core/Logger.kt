package com.galvivo.core

/** The log of the core and UI code: the SDK's log, [com.galvivo.logger.LoggerImpl]. */
typealias Logger = com.galvivo.logger.LoggerImpl
