/*
 * Completes conflict resolution after the conflicting provider logs out. It clears the shared
 * conflict and sign-in state on AuthV4Impl, then reports success to the resolve-conflict listener
 * on the main thread.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl

internal class ResolveConflictLogoutListener(
    private val conflictProviderType: AuthV4.ProviderType,
    private val apiName: String,
    private val listener: AuthV4.AuthV4ResolveConflictListener
) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout: $result")
        // These three resets run whatever the logout result was, and they end the sign-in that was
        // in progress.
        AuthV4Impl.recentConflictPlayerInfo = null
        AuthV4Impl.recentCustomSignInAuthKey = null
        AuthV4Impl.isInProgressSign = false

        val logMsg = "[resolveConflict] $conflictProviderType Success"
        LoggerImpl.w(AuthV4.TAG, logMsg)
        // The logout result is only logged. The caller always receives code 0 Success.
        val result = ResultAPI(0, ResultAPI.Code.Success, logMsg)
        Android.runOnMainThread {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
            listener.onAuthV4ResolveConflict(result)
        }
    }
}
