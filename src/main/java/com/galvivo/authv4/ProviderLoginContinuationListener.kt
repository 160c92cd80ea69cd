/*
 * Bridges a provider login callback into a suspended coroutine. It resumes with a default
 * ResultAPI on success, or with a provider login error on failure.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * provider login 후속 작업
 */
internal class ProviderLoginContinuationListener(private val cont: CancellableContinuation<ResultAPI>) :
    AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(result: ResultAPI) {
        if (result.isSuccess) {
            if (cont.isActive) {
                cont.resume(ResultAPI())
            }
        } else {
            if (cont.isActive) {
                // The provider's error message is wrapped in a fresh -8 AuthV4ProviderLoginError
                // result, so the original error code is not passed on.
                cont.resume(ResultAPI(-8, ResultAPI.Code.AuthV4ProviderLoginError, "AGO launchLogin failed: ${result.errorMessage}"))
            }
        }
    }
}
