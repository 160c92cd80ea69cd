package com.galvivo.analytics.consentmode.ui.model

/**
 * What the consent form reports back to its flow.
 */
interface OnConsentModeUiListener {
    fun onSubmit(consentModeUiModel: ConsentModeUiModel)
    fun onPrivacyPolicy()
    fun onClose()
}
