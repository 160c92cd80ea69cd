package com.galvivo.auth

import com.galvivo.logger.LoggerImpl

/**
 * The first-generation sign-in. This build signs in only through AuthV4, so this keeps no state in
 * memory and a reset has nothing to clear.
 */
object AuthImpl {
    fun memoryReset() {
        LoggerImpl.d("[AuthImpl] memoryReset")
    }
}
