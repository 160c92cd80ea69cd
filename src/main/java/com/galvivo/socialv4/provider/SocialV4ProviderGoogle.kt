/*
 * Adapts a Google sign-in module to the social provider interface. Account lookups go through
 * getMyGoogleProfile, which uses the current account if there is one, otherwise tries silent
 * sign-in once for the life of this object, and otherwise starts explicit sign-in; the result
 * reaches a profile listener. The scheme handlers and requestSocialConnect build JSON replies from
 * that result or from the current account. The module is looked up lazily once, and the
 * hasTriedSilentSignIn flag is shared by all calls. When no module is registered, profile requests
 * fail with code -6 and isConnected reports false.
 */
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.GoogleSignInModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.social.SocialHiveImpl
import org.json.JSONArray
import org.json.JSONObject

/**
 * Social Provider V4 - Google(+).
 */
object SocialV4ProviderGoogle : SocialV4ProviderAdapter(SocialV4.ProviderType.GOOGLE) {
    // Resolved once: the Credential Manager based module is preferred over the legacy Google Sign-In module.
    private val googleSignIn: GoogleSignInModule? by lazy {
        // The credential module is tried first, and the other module is used if it is absent or of
        // another type; the value is null when neither is registered. Lazy evaluation caches the
        // outcome, null included, so a module registered after first access is not seen.
        HiveModuleManager.getHiveModule(ProviderGoogleCredentialSignIn::class.java.name) as? ProviderGoogleCredentialSignIn
            ?: HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn
    }

    /**
     * Set before the first silent attempt and never reset here, so silent sign-in runs at most
     * once; every later lookup without an account goes straight to explicit sign-in.
     */
    private var hasTriedSilentSignIn = false

    override fun handleSocialRequestFriendsScheme(listener: SocialV4ProviderAdapter.SocialSchemeListener) {
        val jsonResult = JSONObject()
        try {
            jsonResult.put("service", getServiceName())
            jsonResult.put("type", "social/request_friends")
            // The friends array is always empty; no friend data is fetched.
            jsonResult.put("friends", JSONArray())
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialRequestFriendsScheme e:" + e.message)
        }
        // The listener is called even if a put threw, with whatever fields were added before it.
        listener.onResult(jsonResult)
    }

    override fun requestSocialConnect(listener: SocialV4ProviderAdapter.SocialV4RequestListener): Int {
        // Returns getMyGoogleProfile's value, which is always -9; the real outcome arrives through
        // listener.onComplete.
        return getMyGoogleProfile(object : SocialV4ProviderAdapter.SocialV4GoogleProfileListener {
            override fun onProfile(
                result: ResultAPI,
                profileList: ArrayList<SocialV4ProviderAdapter.SocialV4GoogleProfile>
            ) {
                // On sign-in failure the listener gets an empty object "{}" and no server request
                // is sent.
                if (result.isFailure) {
                    listener.onComplete(result, JSONObject().toString())
                    return
                }

                runCatching {
                    val jsonObject = JSONObject().apply {
                        put("service_type", getServiceName())
                        // user_data is read from the current account, not from profileList, so it
                        // holds uid, email, screen_name and picture, or the 2003 error object if
                        // there is no account.
                        put("user_data", getUserDataFromGoogleSignInApi())
                    }
                    // A null server response is passed on as an empty string.
                    SocialHiveImpl.asyncRequest("social/connect", jsonObject) { resultAPI, jsonResponse ->
                        listener.onComplete(resultAPI, jsonResponse?.toString() ?: "")
                    }
                }
            }
        })
    }

    override fun isConnected(): Boolean {
        // Connected means a module exists and it reports a current account.
        return getGoogleSignInApi()?.currentAccount != null
    }

    override fun disconnect() {
        // The sign-out outcome is only logged; callers receive no result from it.
        getGoogleSignInApi()?.signOut { success, msg ->
            LoggerImpl.d("SocialV4ProviderGoogle disconnect: $success($msg)")
        }
    }

    override fun getServiceName(): String = "googleplus"

    override fun handleSocialLogoutScheme(listener: SocialV4ProviderAdapter.SocialSchemeListener) {
        val jsonResult = JSONObject()
        try {
            jsonResult.put("service", getServiceName())
            jsonResult.put("type", "social/logout")
            jsonResult.put("error_code", 0)

            // result 1 means an account was present and sign-out was started; the reply does not
            // wait for the signOut callback.
            if (isConnected()) {
                disconnect()
                jsonResult.put("result", 1)
            } else {
                jsonResult.put("result", 0)
            }
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialLogoutScheme e:" + e.message)
        }
        listener.onResult(jsonResult)
    }

    override fun handleSocialRequestUserProfileScheme(listener: SocialV4ProviderAdapter.SocialSchemeListener) {
        getMyGoogleProfile(object : SocialV4ProviderAdapter.SocialV4GoogleProfileListener {
            override fun onProfile(
                result: ResultAPI,
                profileList: ArrayList<SocialV4ProviderAdapter.SocialV4GoogleProfile>
            ) {
                // result and profileList are ignored; if sign-in failed, the reply is the error
                // object with error_code 2003 from getUserDataFromGoogleSignInApi.
                listener.onResult(getUserDataFromGoogleSignInApi())
            }
        })
    }

    override fun handleSocialRequestUserTokenScheme(listener: SocialV4ProviderAdapter.SocialSchemeListener) {
        getMyGoogleProfile(object : SocialV4ProviderAdapter.SocialV4GoogleProfileListener {
            override fun onProfile(
                result: ResultAPI,
                profileList: ArrayList<SocialV4ProviderAdapter.SocialV4GoogleProfile>
            ) {
                val jsonResult = JSONObject()
                try {
                    jsonResult.put("service", getServiceName())
                    jsonResult.put("type", "social/request_user_token")

                    // Only the first profile is used; handleProfile always delivers a list of
                    // exactly one.
                    val profile = profileList.firstOrNull()
                    if (!result.isFailure && profile != null) {
                        jsonResult.put("token", profile.userToken)
                        jsonResult.put("error_code", 0)
                    } else {
                        // -9 covers both a failed sign-in and an empty profile list.
                        jsonResult.put("error_code", -9)
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("handleSocialRequestUserTokenScheme e:" + e.message)
                }
                listener.onResult(jsonResult)
            }
        })
    }

    override fun handleSocialIsAuthorizedScheme(listener: SocialV4ProviderAdapter.SocialSchemeListener) {
        val jsonResult = JSONObject()
        try {
            jsonResult.put("service", getServiceName())
            jsonResult.put("type", "social/is_authorized")
            jsonResult.put("error_code", 0)
            // Authorization is reported as integer 1 or 0, not as a boolean.
            jsonResult.put("is_authorized", if (isConnected()) 1 else 0)
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialIsAuthorizedScheme e:" + e.message)
        }
        listener.onResult(jsonResult)
    }

    override fun isAuthorized(listener: SocialV4ProviderAdapter.SocialV4RequestListener): Int {
        val result = runCatching {
            JSONObject().apply {
                put("is_authorized", if (isConnected()) 1 else 0)
                put("service", getServiceName())
                put("type", "social/is_authorized")
                put("error_code", 0)
            }
        }.getOrElse { JSONObject() }

        // This runs synchronously and always reports success with return 0; if building the JSON
        // fails, "{}" is sent.
        listener.onComplete(ResultAPI(), result.toString())
        return 0
    }

    /**
     * Attempts to silently authenticate the user, falling back to explicit sign-in on failure.
     * If not using google service feature, Google Sign-In api cannot be used.
     */
    private fun signInSilently(listener: SocialV4ProviderAdapter.SocialV4GoogleProfileListener) {
        // Called only from getMyGoogleProfile after the module was found there, so the null branch
        // is not taken on that path.
        getGoogleSignInApi()?.also { signIn ->
            signIn.silentSignIn { success, msg, account ->
                if (success && account != null) {
                    LoggerImpl.d("[SocialV4ProviderGoogle] silentSignIn Success.")
                    handleProfile(listener, account)
                } else {
                    LoggerImpl.w("[SocialV4ProviderGoogle] silentSignIn failed. : $msg\n Try signIn.")
                    // The listener gets one result from whichever attempt ends the chain.
                    signInExplicitly(listener)
                }
            }
        }
    }

    /**
     * Explicitly starts sign-in process.
     */
    private fun signInExplicitly(listener: SocialV4ProviderAdapter.SocialV4GoogleProfileListener) {
        getGoogleSignInApi()?.also { signIn ->
            signIn.signIn { success, msg, account ->
                if (success && account != null) {
                    LoggerImpl.d("[SocialV4ProviderGoogle] signIn Success.")
                    handleProfile(listener, account)
                } else {
                    LoggerImpl.w("[SocialV4ProviderGoogle] signIn failed. : $msg")
                    // Failure is reported as -8 with SocialGoogleResponseFailConnect, the module's
                    // message and an empty list.
                    listener.onProfile(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.SocialGoogleResponseFailConnect,
                            msg
                        ), arrayListOf()
                    )
                }
            }
        }
    }

    private fun handleProfile(
        listener: SocialV4ProviderAdapter.SocialV4GoogleProfileListener,
        account: GoogleSignInModule.GoogleAccount?
    ) {
        // With a null account the listener is not called; the callers here pass only non-null
        // accounts.
        account?.apply {
            LoggerImpl.d("[SocialV4ProviderGoogle] handleProfile")

            val profile = SocialV4ProviderAdapter.SocialV4GoogleProfile().also {
                // Missing account fields become empty strings, so the profile never holds null.
                it.userId = openId.orEmpty()
                it.userToken = openIdToken.orEmpty()
                it.email = email.orEmpty()
                it.displayName = displayName.orEmpty()
                it.profileImageUrl = photoUrl.orEmpty()
            }

            val profileList = arrayListOf(profile)
            listener.onProfile(ResultAPI(), profileList)
        }
    }

    /**
     * Delivers the signed-in user's profile to the listener, signing in silently first and
     * explicitly afterwards when no account is signed in.
     * If not using google service feature, Google Sign-In api cannot be used.
     */
    override fun getMyGoogleProfile(listener: SocialV4ProviderAdapter.SocialV4GoogleProfileListener): Int {
        // Example: the first call with no account sets the flag and signs in silently; a second
        // call with still no account signs in explicitly. The elvis branch runs only when the
        // module is null, because also returns the non-null module.
        getGoogleSignInApi()?.also { signIn ->
            val account = signIn.currentAccount

            if (account != null) {
                LoggerImpl.d("[SocialV4ProviderGoogle] getMyGoogleProfile, getCurrentAccount exist.")
                handleProfile(listener, account)
            } else if (hasTriedSilentSignIn) {
                signInExplicitly(listener)
            } else {
                hasTriedSilentSignIn = true
                signInSilently(listener)
            }
        } ?: listener.onProfile(
            ResultAPI(-6, ResultAPI.Code.SocialGoogleCancelConnect, "Google Sign-In is not available"),
            arrayListOf()
        )

        // The return value is always -9; results are delivered only through the listener.
        return -9
    }

    override fun getGoogleFriends(listener: SocialV4ProviderAdapter.SocialV4GoogleProfileListener): Int {
        // Returns only the user's own profile through the same path; no friend list is requested.
        return getMyGoogleProfile(listener)
    }

    fun getUserDataFromGoogleSignInApi(): JSONObject {
        return JSONObject().also { jsonObject ->
            getGoogleSignInApi()?.currentAccount?.also {
                runCatching {
                    jsonObject.put("uid", it.openId)
                    jsonObject.put("email", it.email)
                    jsonObject.put("screen_name", it.displayName)
                    jsonObject.put("picture", it.photoUrl)
                }.onFailure { e ->
                    LoggerImpl.w("getUserDataFromGoogleSignInApi e:" + e.message)
                }
            } ?: run {
                // Without a module or a current account, an error object with error_code 2003 is
                // returned instead of user data.
                runCatching {
                    jsonObject.put("service", getServiceName())
                    jsonObject.put("type", "social/request_user_profile")
                    jsonObject.put("error_code", 2003)
                    jsonObject.put("error_msg", "Can not get current Person.")
                }.onFailure { e ->
                    LoggerImpl.w("getUserDataFromGoogleSignInApi e:" + e.message)
                }
            }
        }
    }

    /**
     * If not using Google Service feature, Google Sign-In api cannot be used.
     *
     * 구글 서비스에 사용가능한 Google Sign-In 클래스 객체를 반환한다.
     * 실패 조건 : [구글 서비스 feature 를 선택하지 않았을 때]
     */
    private fun getGoogleSignInApi(): GoogleSignInModule? {
        return googleSignIn
    }
}
