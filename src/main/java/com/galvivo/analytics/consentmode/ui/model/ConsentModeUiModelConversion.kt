/*
 * Maps a ConsentMode onto the UI model and writes the edited UI state back. The list is built in
 * the fixed order adUserData, adPersonalization, analyticsStorage, and any absent form is left
 * out. Enabled flags are derived from the grant status of other forms. The write-back matches rows
 * to forms by id and copies only isChecked into isGranted, so enabled flags are never stored.
 */
package com.galvivo.analytics.consentmode.ui.model

import com.galvivo.Analytics

/**
 * ConsentMode 모델을 UI 모델로 변환하는 함수
 */
fun Analytics.ConsentMode.genConsentModeUiModel() = ConsentModeUiModel(
    title, buildList {
        // adUserData is always enabled, and its grant status gates both rows that follow.
        adUserData?.let {
            add(
                ConsentFormUiModel.Item(
                    it.id, it.title, it.content, it.consentStatus.isGranted(),
                    true
                )
            )
        }
        // The group is enabled only if adUserData is granted, while its sub items follow the
        // group's own status. For example, adUserData denied and adPersonalization granted gives a
        // disabled group with enabled sub items. A null subForms becomes an empty list.
        adPersonalization?.let {
            add(
                ConsentFormUiModel.Group(
                    it.id,
                    it.title,
                    it.content,
                    it.consentStatus.isGranted(),
                    adUserData?.consentStatus?.isGranted() ?: false,
                    subItems = it.subForms?.map { subForm ->
                        ConsentFormUiModel.Item(
                            subForm.id,
                            subForm.title,
                            subForm.content,
                            subForm.consentStatus.isGranted(),
                            it.consentStatus.isGranted()
                        )
                    }?.toMutableList()
                        ?: mutableListOf()
                )
            )
        }
        analyticsStorage?.let {
            add(
                ConsentFormUiModel.Item(
                    id = it.id,
                    title = it.title,
                    description = it.content,
                    isChecked = it.consentStatus.isGranted(),
                    isEnabled = adUserData?.consentStatus?.isGranted() ?: false,
                )
            )
        }
    }
)

/**
 * UI 모델의 상태에 따라 ConsentMode를 업데이트하는 함수
 */
fun Analytics.ConsentMode.updateFromUiModel(uiModel: ConsentModeUiModel) {
    uiModel.formList.forEach { model ->
        when (model) {
            is ConsentFormUiModel.Item -> {
                val targetForm = findConsentFormById(model.id)

                targetForm?.consentStatus?.isGranted = model.isChecked
            }

            is ConsentFormUiModel.Group -> {
                val targetForm = findConsentFormById(model.id)

                targetForm?.let { form ->
                    form.consentStatus.isGranted = model.isChecked
                    // Sub items are matched only within this form's subForms, and unmatched ones
                    // are skipped.
                    model.subItems.forEach { subItem ->
                        (form.subForms?.find { subForm ->
                            subForm.id == subItem.id
                        })?.let {
                            it.consentStatus.isGranted = subItem.isChecked
                        }
                    }
                }
            }
        }
    }
}

/**
 * Top-level ids are tried in order and the first match wins, and only if none matches are
 * adPersonalization's subForms searched. A null form's branch compares against null, which a
 * String id never equals.
 */
private fun Analytics.ConsentMode.findConsentFormById(id: String) =
    when (id) {
        adUserData?.id -> adUserData
        adPersonalization?.id -> adPersonalization
        analyticsStorage?.id -> analyticsStorage
        else -> {
            adPersonalization?.subForms?.find { it.id == id }
        }
    }
