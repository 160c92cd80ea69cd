// Stand-in for the reCAPTCHA module: a fresh token per check; a test may have the next check fail.
package com.galvivo.module.interfaces.authv4

import java.util.UUID

class GoogleRecaptchaImpl : GoogleRecaptcha {
    companion object {
        @JvmField var failNext = false
    }

    override fun executeRecaptcha(callback: (statusCode: Int?, token: String?) -> Unit) {
        if (failNext) callback(-1, null).also { failNext = false } else callback(0, UUID.randomUUID().toString())
    }
}
