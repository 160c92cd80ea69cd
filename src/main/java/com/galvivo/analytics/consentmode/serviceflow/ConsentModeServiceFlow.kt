/*
 * Drives a consent-mode dialog and turns the user's answer into a list of consent statuses for the
 * caller. On submit it writes the UI model back into the consent mode and calls consent with each
 * present section's retention period. It then finishes the UI and reports the collected statuses
 * through the listener. Closing a required dialog reopens it through the main looper. Closing an
 * optional one finishes the UI and reports a canceled result with an empty list. The
 * privacy-policy action opens the configured URL with a view intent.
 */
package com.galvivo.analytics.consentmode.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.Analytics
import com.galvivo.ResultAPI
import com.galvivo.analytics.consentmode.ui.ConsentModeUi
import com.galvivo.analytics.consentmode.ui.model.ConsentModeUiModel
import com.galvivo.analytics.consentmode.ui.model.OnConsentModeUiListener
import com.galvivo.analytics.consentmode.ui.model.genConsentModeUiModel
import com.galvivo.analytics.consentmode.ui.model.updateFromUiModel
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl

internal class ConsentModeServiceFlow(
    private val activity: Activity,
    private val consentMode: Analytics.ConsentMode
) {
    /**
     * Built once when the flow is constructed, so every show call reuses this UI instance and the
     * model generated here.
     */
    val consentModeUi = ConsentModeUi(activity, consentMode.genConsentModeUiModel())

    fun show(
        isRequire: Boolean = false,
        listener: Analytics.ConsentModeListener
    ) {
        LoggerImpl.d("[ConsentModeServiceFlow] show()")

        consentModeUi.show(isRequire, object : OnConsentModeUiListener {
            override fun onSubmit(consentModeUiModel: ConsentModeUiModel) {
                // The statuses gathered below are read from consentMode, so this update must come
                // first for them to reflect what the user submitted.
                consentMode.updateFromUiModel(consentModeUiModel)

                // Result order is user data, then personalization followed by its sub forms in
                // list order, then analytics storage; null sections are skipped, so the list can
                // be empty.
                val result = mutableListOf<Analytics.ConsentMode.ConsentStatus>()
                // UserData
                consentMode.adUserData?.let {
                    val status = it.consentStatus
                    status.consent(it.retentionPeriod)
                    result.add(status)
                }

                // Personalization
                consentMode.adPersonalization?.let {
                    val personalization = it.consentStatus
                    personalization.consent(it.retentionPeriod)
                    result.add(personalization)

                    // Sub Forms
                    val subForms = it.subForms
                    if (subForms != null) {
                        for (subForm in subForms) {
                            val subFormStatus = subForm.consentStatus
                            subFormStatus.consent(subForm.retentionPeriod)
                            result.add(subFormStatus)
                        }
                    }
                }

                // AnalyticsStorage
                consentMode.analyticsStorage?.let {
                    val storage = it.consentStatus
                    storage.consent(it.retentionPeriod)
                    result.add(storage)
                }

                consentModeUi.finish()

                // The submit path reports a default ResultAPI, while the cancel path in onClose
                // passes an explicit canceled code.
                listener.onConsentModeDismissed(ResultAPI(), result)
            }

            override fun onPrivacyPolicy() {
                openUrl(activity, consentMode.privacyPolicy)
            }

            override fun onClose() {
                // A required dialog cannot be dismissed. The same listener gets a new show call
                // posted to the main looper, so it runs after this close callback has returned;
                // finish is not called on this path.
                if (isRequire) {
                    Handler(Looper.getMainLooper()).post {
                        show(true, listener)
                    }
                } else {
                    consentModeUi.finish()
                    // Cancel reports the AnalyticsConsentModeCanceled code with an empty status
                    // list, so the caller gets no statuses for this dismissal.
                    listener.onConsentModeDismissed(
                        ResultAPI(
                            -6,
                            ResultAPI.Code.AnalyticsConsentModeCanceled
                        ),
                        mutableListOf()
                    )
                }
            }
        })
    }

    private fun openUrl(
        parentActivity: Activity,
        url: String
    ) {
        LoggerImpl.d("[ConsentModeServiceFlow] openUrl: $url")
        // A blank URL, whether empty or only whitespace, is logged and then ignored, so no intent
        // is built.
        if (url.isBlank()) {
            return
        }
        // ACTION_VIEW with the parsed URI lets the system choose the app that handles the URL's
        // scheme.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        activity.startActivityCatching(intent)
    }
}
