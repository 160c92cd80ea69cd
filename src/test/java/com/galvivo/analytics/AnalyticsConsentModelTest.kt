/*
 * Checks the consent UI model in both directions. genConsentModeUiModel turns a ConsentMode of
 * three forms into UI items whose enabled and checked states follow the grants. updateFromUiModel
 * writes the checked states back into the same form objects. A second test drives Group and Item
 * directly through ConsentModeUiModel's bulk operations, to pin down how a group cascades to its
 * sub-items and when the model counts as all checked.
 */
package com.galvivo.analytics

import com.galvivo.Analytics.ConsentMode
import com.galvivo.Analytics.ConsentMode.ConsentForm
import com.galvivo.analytics.consentmode.ui.model.ConsentFormUiModel.Group
import com.galvivo.analytics.consentmode.ui.model.ConsentFormUiModel.Item
import com.galvivo.analytics.consentmode.ui.model.ConsentModeUiModel
import com.galvivo.analytics.consentmode.ui.model.genConsentModeUiModel
import com.galvivo.analytics.consentmode.ui.model.updateFromUiModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsConsentModelTest {

    /**
     * Builds a ConsentForm whose title and content come from id, so forms differ only by id and
     * grant; subForms stays null unless a nested list is given.
     */
    private fun form(id: String, granted: Boolean, subForms: List<ConsentForm>? = null) =
        ConsentForm(id, "$id title", "$id content", granted, 60, subForms)

    @Test
    fun modelIsBuiltFromTheConsentModeAndWrittenBack() {
        val sub = form("ad_personalization_sub", true)
        val mode = ConsentMode(
            "T", "", form("ad_user_data", false),
            form("ad_personalization", false, listOf(sub)), form("analytics_storage", true)
        )
        val model = mode.genConsentModeUiModel()
        // formList is destructured in the order the forms were passed to ConsentMode: user data,
        // personalization, storage.
        val (userData, personalization, storage) = model.formList
        assertTrue(userData.isEnabled)
        // Dependents are enabled only while user data is granted; sub-items only while their group is.
        assertFalse(personalization.isEnabled)
        assertFalse(storage.isEnabled)
        assertFalse((personalization as Group).subItems[0].isEnabled)
        assertTrue(personalization.subItems[0].isChecked)

        userData.check()
        personalization.uncheck()
        mode.updateFromUiModel(model)
        assertTrue(mode.adUserData.consentStatus.isGranted)
        assertFalse(mode.adPersonalization.consentStatus.isGranted)
        // sub is the same object nested in the mode, so this shows that unchecking the group
        // reached its sub-item and was written into the original form.
        assertFalse(sub.consentStatus.isGranted)
        assertTrue(mode.analyticsStorage.consentStatus.isGranted)
    }

    @Test
    fun groupCascadesAndAllRules() {
        val group = Group("g", "", "", subItems = listOf(Item("a", "", ""), Item("b", "", "")))
        val item = Item("i", "", "")
        val model = ConsentModeUiModel("", listOf(item, group))

        group.check()
        assertTrue(group.subItems.all { it.isChecked })
        item.check()
        assertTrue(model.isAllChecked())
        group.subItems[1].uncheck()
        // A group counts only when all its sub-items are checked too.
        assertFalse(model.isAllChecked())

        group.disable()
        assertTrue(group.subItems.none { it.isEnabled })
        group.enable()
        // Enabling a group leaves its sub-items disabled; only enableAll turns them back on.
        assertFalse(group.subItems[0].isEnabled)
        model.enableAll()
        assertTrue(group.subItems.all { it.isEnabled } && item.isEnabled)

        model.uncheckAll()
        assertEquals(listOf(false, false, false, false), listOf(item, group, *group.subItems.toTypedArray()).map { it.isChecked })
        model.checkAll()
        assertTrue(model.isAllChecked())
        model.disableAll()
        assertTrue(listOf(item, group, *group.subItems.toTypedArray()).none { it.isEnabled })
    }
}
