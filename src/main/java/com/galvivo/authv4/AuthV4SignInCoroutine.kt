/*
 * Starts a sign-in for the given provider type and routes it to the matching AuthV4Impl entry
 * point. It first decides whether an earlier session must be signed out, then raises the
 * in-progress flag. AUTO reuses the saved player info. GUEST gets a reCAPTCHA token, from the web
 * or from the GoogleRecaptcha module, before guest sign-in. Every other type goes to
 * signInProvider. The in-progress flag is cleared here only when reCAPTCHA is required but its
 * module is absent.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha

internal suspend fun signInCoroutine(
    reSignIn: Boolean,
    providerType: ProviderType,
    tokenFromWeb: String?,
    fApiName: String,
    listener: AuthV4.AuthV4SignInListener?
) {
    // The sign-out decision takes the saved auto-login setting along with reSignIn.
    AuthV4Impl.handleSignOutNeeded(reSignIn, AuthV4Account.savedAutoLoginEnabled())
    AuthV4Impl.isInProgressSign = true

    when (providerType) {
        ProviderType.AUTO -> {
            AuthV4Impl.internalSignInPlayer(AuthV4Account.readPlayerInfo(), fApiName, reSignIn, listener)
        }
        ProviderType.GUEST -> {
            // A non-blank web token takes precedence, so the reCAPTCHA module is never consulted
            // in that case.
            if (tokenFromWeb.isNullOrBlank().not()) {
                LoggerImpl.d(AuthV4.TAG, "[reCAPTCHA] Exist reCAPTCHA web token.")
                AuthV4Impl.internalSignInGuest(fApiName, tokenFromWeb, listener)
            } else {
                // Without a web token, a reCAPTCHA token is requested from the module if it is present
                (HiveModuleManager.getHiveModule(GoogleRecaptcha::class.java.name) as? GoogleRecaptcha)
                    ?.let { recaptcha ->
                        recaptcha.executeRecaptcha { statusCode, token ->
                            AuthV4Impl.internalSignInGuest(fApiName, token, listener)
                            LoggerImpl.d(AuthV4.TAG, "[reCAPTCHA] status code: $statusCode")
                        }
                    } ?: run {
                        // With reCAPTCHA required and no module, sign-in ends with
                        // CommonLibraryMissing (status -13) rather than going ahead without a
                        // token.
                        if (AuthV4Impl.isRecaptchaEnable()) {
                            LoggerImpl.w(AuthV4.TAG, "[reCAPTCHA] v3_app enabled, but Hive GoogleBase not contained")
                            AuthV4Impl.isInProgressSign = false
                            AuthV4Impl.onSignInFinish(
                                result = ResultAPI(
                                    status = -13,
                                    code = ResultAPI.Code.CommonLibraryMissing,
                                    msg = "HiveRecaptcha"
                                ),
                                playerInfo = null,
                                fApiName = fApiName,
                                listener = listener
                            )
                        } else {
                            // When reCAPTCHA is not required, guest sign-in proceeds with a null
                            // token.
                            AuthV4Impl.internalSignInGuest(fApiName, null, listener)
                            LoggerImpl.w(AuthV4.TAG, "[reCAPTCHA] Google Provider is null.")
                        }
                    }
            }
        }
        ProviderType.HIVE,
        ProviderType.FACEBOOK,
        ProviderType.GOOGLE,
        ProviderType.QQ,
        ProviderType.VK,
        ProviderType.WECHAT,
        ProviderType.APPLE,
        ProviderType.SIGNIN_APPLE,
        ProviderType.HUAWEI,
        ProviderType.FUNTAP,
        ProviderType.STEAM,
        ProviderType.ANIMATE_GO -> {
            AuthV4Impl.signInProvider(fApiName, providerType, listener)
        }
        else -> {
            // Types not listed above take the same path as the listed ones.
            AuthV4Impl.signInProvider(fApiName, providerType, listener)
        }
    }
}
