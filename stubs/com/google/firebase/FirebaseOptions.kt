// Stand-in for the Firebase client options: the values that name an app to the push service.
package com.google.firebase

class FirebaseOptions private constructor(
    val apiKey: String,
    val applicationId: String,
    val projectId: String,
    val gcmSenderId: String?,
) {
    class Builder {
        private var apiKey = ""
        private var applicationId = ""
        private var projectId = ""
        private var gcmSenderId: String? = null

        fun setApiKey(value: String) = apply { apiKey = value }
        fun setApplicationId(value: String) = apply { applicationId = value }
        fun setProjectId(value: String) = apply { projectId = value }
        fun setGcmSenderId(value: String) = apply { gcmSenderId = value }

        fun build(): FirebaseOptions {
            // A blank id fails here with IllegalArgumentException, while Firebase throws
            // IllegalStateException and also rejects whitespace-only ids.
            require(applicationId.isNotEmpty()) { "ApplicationId must be set." }
            return FirebaseOptions(apiKey, applicationId, projectId, gcmSenderId)
        }
    }
}
