/*
 * On each activity start, silently re-checks Google sign-in, but only when the current player has
 * a Google user id, a provider check listener is registered and Google reports a login. If the
 * silently signed-in account's open id differs from the stored Google user id, it is sent as
 * device provider info to that listener, where the conflict lookup can begin.
 */
package com.galvivo.authv4.helper

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.provider.AuthV4ProviderGoogle
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

class OnStartListener : OnActivityLifecycle() {
    override fun onStart(activity: Activity) {
        super.onStart(activity)

        with(AuthV4HelperLegacy.currentPlayer()) {
            // The two takeIf calls turn the Boolean into true or null, so run executes only when
            // all three conditions hold.
            this?.providerInfoData?.get(AuthV4.ProviderType.GOOGLE)?.providerUserId?.isNotBlank() == true
        }.takeIf { AuthV4Impl.checkProviderListener != null && AuthV4ProviderGoogle.isLogIn }.takeIf { it == true }
            ?.run {
                AuthV4ProviderGoogle.getLoginSuccessObject()?.apply {
                    silentSignIn { isSuccess, message, account ->
                        account?.openId?.takeIf {
                            isSuccess && AuthV4ProviderGoogle.userId.isNotBlank()
                        }?.also {
                            // Only notify when the signed-in Google account differs from the logged-in one
                            if (it != AuthV4ProviderGoogle.userId) {
                                LoggerImpl.d("[AuthV4GoogleSignIn] notifyChangedProviderInfo()")
                                AuthV4Impl.checkProviderListener?.onDeviceProviderInfo(
                                    ResultAPI(), AuthV4.ProviderInfo(AuthV4.ProviderType.GOOGLE, it, googleAppId)
                                )
                            }
                        } ?: run {
                            LoggerImpl.w("[AuthV4GoogleSignIn] checkProvider failed. : $message")
                        }
                    }
                } ?: LoggerImpl.w("[AuthV4GoogleSignIn] googleSignInObject is null.")
            }
    }
}
