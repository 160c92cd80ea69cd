package com.galvivo.module.interfaces.authv4

/** Gives a reCAPTCHA token proving the guest sign-in comes from a person. */
interface GoogleRecaptcha {
    fun executeRecaptcha(callback: (statusCode: Int?, token: String?) -> Unit)
}
