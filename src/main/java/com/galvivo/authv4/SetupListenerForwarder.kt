/*
 * Passes a setup result through to an optional caller listener on the main looper, and marks setup
 * as no longer in progress.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * setup 결과를 상위 리스너에 전달하는 listener
 */
internal class SetupListenerForwarder(
    private val apiName: String,
    private val setupListener: AuthV4.AuthV4SetupListener?
) : AuthV4.AuthV4SetupListener {
    override fun onAuthV4Setup(
        result: ResultAPI,
        isAutoSignIn: Boolean,
        did: String?,
        providerTypeList: ArrayList<AuthV4.ProviderType>?
    ) {
        // The flag is cleared synchronously, before the posted callback runs, so a setup started
        // from within that callback is not seen as still in progress.
        AuthV4Impl.isInProgressSetup = false
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
            setupListener?.onAuthV4Setup(result, isAutoSignIn, did, providerTypeList)
        }
    }
}
