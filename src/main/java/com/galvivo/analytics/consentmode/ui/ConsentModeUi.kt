/*
 * Shows a consent form screen in a hosted activity, lets the user toggle consent items and groups,
 * and reports submit, close and privacy-policy actions to a listener. show stores isRequire and
 * the listener, then launches the host activity with this object as its lifecycle callback.
 * onCreate inflates the layout, wires the row and button callbacks, and calls refresh. Each toggle
 * changes consentModeUiModel in place, and refresh then rebinds the list and restyles the
 * select-all button. isShowing and launchActivity are set in onCreate and cleared in onDestroy, so
 * refresh and finish do nothing outside that window.
 */
package com.galvivo.analytics.consentmode.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.analytics.consentmode.R
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeBinding
import com.galvivo.analytics.consentmode.ui.model.ConsentFormUiModel
import com.galvivo.analytics.consentmode.ui.model.ConsentModeUiModel
import com.galvivo.analytics.consentmode.ui.model.OnConsentModeUiListener
import com.galvivo.core.gamepad.GamepadFocusSpec
import com.galvivo.core.gamepad.HiveGamepad
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect
import com.galvivo.ui.view.HiveAnimationButton

internal class ConsentModeUi(
    private val parentActivity: Activity,
    internal val consentModeUiModel: ConsentModeUiModel
) : OnActivityLifecycle() {

    /**
     * True from onCreate until onDestroy; show returns early and refresh runs only while it is
     * true.
     */
    private var isShowing: Boolean = false
    /**
     * Host activity handed to onCreate; null before it and after onDestroy, so finish and the
     * detail dialogs become no-ops then.
     */
    private var launchActivity: Activity? = null
    /**
     * Assigned in onCreate; reading it before the first onCreate throws, so refresh relies on
     * isShowing and launchActivity being set first.
     */
    private lateinit var binding: HiveConsentModeBinding
    private var itemAdapter: ConsentModeFormUi? = null

    /**
     * When true, the close button is hidden and back presses are swallowed without calling
     * onClose.
     */
    private var isRequire: Boolean = false
    private var listener: OnConsentModeUiListener? = null

    fun show(isRequire: Boolean = false, listener: OnConsentModeUiListener) {

        // A second call while already showing closes the new listener at once and keeps the first
        // one with its isRequire.
        if (isShowing) {
            listener.onClose()
            return
        }
        this.isRequire = isRequire
        this.listener = listener


        // The host activity is launched with this object as its callback, so its lifecycle arrives
        // in onCreate, onDestroy and onConfigurationChanged below.
        val intent = Intent().apply {
            putExtra(HiveUiActivity.HIVE_UI_ACTIVITY_CHILD_STYLE, "ConsentMode")
            putExtra(HiveUiActivity.IS_HIVE_UI_NOT_CLEAR_BACKGROUND, true)
        }
        HiveUiActivity.launch(parentActivity, intent, this)
    }

    /**
     * Does nothing unless the screen is showing, because launchActivity is null otherwise.
     */
    fun finish() {
        this.launchActivity?.finish()
    }

    private fun onClickAll() {

        // Example: with every item checked, a click unchecks and disables all of them and then
        // re-enables only ad_user_data; with any item unchecked, a click checks and enables all.
        val checked = consentModeUiModel.isAllChecked()
        if (checked) {
            consentModeUiModel.uncheckAll()
            consentModeUiModel.disableAll()

            // 항상 체크하게 될 항목은 비활성화 예외
            consentModeUiModel.formList.find {
                // Ids are lowercased before comparing, so the match ignores case.
                it.id.lowercase() == "ad_user_data"
            }?.isEnabled = true

        } else {
            consentModeUiModel.checkAll()
            consentModeUiModel.enableAll()
        }

        refresh()
    }

    private fun onSubmit() {
        // Passes the same model object the toggles have been changing, so the listener sees the
        // user's current choices.
        listener?.onSubmit(consentModeUiModel)
    }

    private fun onClose() {
        listener?.onClose()
    }

    /**
     * Skips work when the screen is not shown or the host activity is gone.
     */
    private fun refresh() {
        if (!isShowing) {
            return
        }
        val activity = launchActivity ?: return
        // Posted to the UI thread because it touches views and the adapter.
        activity.runOnUiThread {
            // Rebinds every row, since one toggle can change several items at once, such as a
            // group's sub-items or the forms tied to ad_user_data.
            itemAdapter?.notifyDataSetChanged()

            // 모두 해제 버튼 갱신
            val checked = consentModeUiModel.isAllChecked()
            if (checked) {
                binding.hiveConsentModeSubButton.text = Resource.getString("hive_consent_mode_text_cancel_all")

                // text color
                val typedValue = TypedValue()
                activity.theme.apply {
                    // resolveRefs is true, so resourceId holds the color resource the theme
                    // attribute points to, and getColor reads it.
                    resolveAttribute(R.attr.hiveConsentModeCancelAllTextColor, typedValue, true)
                    val iconColor = ContextCompat.getColor(activity, typedValue.resourceId)
                    binding.hiveConsentModeSubButton.setTextColor(iconColor)
                }

            } else {
                binding.hiveConsentModeSubButton.text = Resource.getString("hive_consent_mode_text_click_all")

                // text color
                val typedValue = TypedValue()
                activity.theme.apply {
                    // The color attribute comes from the shared ui module's R, not this module's.
                    resolveAttribute(com.galvivo.ui.R.attr.commonWhite, typedValue, true)
                    val iconColor = ContextCompat.getColor(activity, typedValue.resourceId)
                    binding.hiveConsentModeSubButton.setTextColor(iconColor)
                }
            }
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        this.launchActivity = activity
        // Set before anything else so the refresh call at the end of onCreate is not skipped.
        isShowing = true

        binding = HiveConsentModeBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)

        // hide system ui
        Util.hideSystemUI(activity.window)


        binding.hiveConsentModeTitle.text = consentModeUiModel.title

        binding.hiveConsentModeRecyclerView.apply {
            // The adapter calls back with positions that index consentModeUiModel.formList
            // directly, and with sub-item positions into a group's subItems.
            itemAdapter = ConsentModeFormUi(this@ConsentModeUi,object : ConsentModeFormUi.OnItemClickedListener {
                override fun onCheck(position: Int) {
                    val item = consentModeUiModel.formList[position]
                    // Checking a group checks and enables all its sub-items; unchecking unchecks
                    // and disables them.
                    item.isChecked = !item.isChecked

                    if (item is ConsentFormUiModel.Group) {
                        if (item.isChecked) {
                            item.checkSubItems()
                            item.enableSubItems()
                        } else {
                            item.uncheckSubItems()
                            item.disableSubItems()
                        }
                    }

                    // After the generic toggle, some ids carry extra rules that update other
                    // forms.
                    when (item.id.lowercase()) {
                        "ad_user_data" -> {
                            handleAdUserDataDependencies(item)
                        }
                    }

                    refresh()
                }

                // Opens a detail dialog with the item's title and description; nothing happens if
                // the host activity is gone.
                override fun onDetail(position: Int) {
                    val item = consentModeUiModel.formList[position]
                    launchActivity?.apply {
                        ConsentModeFormDetailUi(this, item.title, item.description).show()
                    }
                }

                // A sub-item toggle flips only that sub-item; the parent group's own checked state
                // is left as it is.
                override fun onCheckSubItem(parentPosition: Int, position: Int) {
                    val parentItem = consentModeUiModel.formList[parentPosition]
                    if (parentItem !is ConsentFormUiModel.Group) {
                        return
                    }

                    parentItem.subItems[position].apply {
                        isChecked = !isChecked
                    }
                    refresh()
                }

                override fun onDetailSubItem(parentPosition: Int, position: Int) {
                    val parentItem = consentModeUiModel.formList[parentPosition]
                    if (parentItem !is ConsentFormUiModel.Group) {
                        return
                    }

                    parentItem.subItems[position].apply {
                        launchActivity?.let {
                            ConsentModeFormDetailUi(it, title, description).show()
                        }
                    }
                }

                /**
                 * ad_user_data 항목의 의존성을 처리
                 */
                private fun handleAdUserDataDependencies(form: ConsentFormUiModel) {
                    // Repeats the id check, so calling it for any other form does nothing.
                    if (form.id.lowercase() != "ad_user_data") {
                        return
                    }

                    // Example: unchecking ad_user_data unchecks and disables ad_personalization
                    // and analytics_storage; checking it again only enables them, and they stay
                    // unchecked until tapped.
                    val depends = setOf("ad_personalization", "analytics_storage")
                    val relatedForms = consentModeUiModel.formList.filter { depends.contains(it.id.lowercase()) }

                    if (!form.isChecked) {
                        relatedForms.forEach { item ->
                            item.uncheck()
                            item.disable()
                        }
                    } else {
                        relatedForms.forEach { item ->
                            item.enable()
                        }
                    }
                }
            })
            adapter = itemAdapter
            setHasFixedSize(true)

            layoutManager = LinearLayoutManager(activity).apply {
                isAutoMeasureEnabled = false
            }
        }

        // Translucent white press color; the click toggles all items through onClickAll.
        binding.hiveConsentModeSubButton.setTouchEffect(color = Color.argb(117, 255, 255, 255)) {
            LoggerImpl.d("[ConsentModeUi] Clicks All Button")
            onClickAll()
        }

        binding.hiveConsentModeMainButton.setTouchEffect(onClick = {
            LoggerImpl.d("[ConsentModeUi] Submit Button")
            onSubmit()
        })

        // PRIVACY POLICY 버튼 클릭
        binding.hiveConsentModePrivacyPolicy.setVisibleEffect(1.0f, 0.8f, onClick = {
            LoggerImpl.d("[ConsentModeUi] PrivacyPolicy Button")
            this.listener?.onPrivacyPolicy()
        })

        // A required consent cannot be dismissed: the close button is removed from the layout and
        // gets no click listener.
        if (isRequire) {
            binding.hiveConsentModeButtonClose.visibility = View.GONE
            binding.hiveConsentModeButtonClose.isEnabled = false
        } else {
            binding.hiveConsentModeButtonClose.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                override fun onClick() {
                    onClose()
                }
            })
        }

        // The focus targets are passed as lambdas, so each lookup sees the rows and buttons as
        // they are then, not as they were in onCreate.
        HiveGamepad.setFocusSpec(
            activity.window,
            GamepadFocusSpec(
                { collectGamepadFocusTargets() },
                { binding.hiveConsentModeButtonClose },
                { binding.nestedScrollView },
            )
        )
        refresh()
    }

    /**
     * Collects buttons only from rows that are currently attached children, so rows scrolled out
     * of view are not included. Each row adds whichever check and detail buttons its layout has,
     * and the lookups that return null are skipped. Rows of a nested group list follow their
     * parent row.
     */
    private fun collectGamepadFocusTargets(): List<View> {
        val list = mutableListOf<View>()
        binding.hiveConsentModeRecyclerView.apply {
            for (index in 0 until childCount) {
                val itemView = getChildAt(index)

                itemView.findViewById<View>(R.id.hive_consent_mode_form_data_usage_btn_check)
                    ?.let { list.add(it) }
                itemView.findViewById<View>(R.id.hive_consent_mode_form_data_usage_btn_meatball)
                    ?.let { list.add(it) }

                itemView.findViewById<View>(R.id.hive_consent_mode_form_group_btn_check)
                    ?.let { list.add(it) }
                itemView.findViewById<View>(R.id.hive_consent_mode_form_group_btn_meatball)
                    ?.let { list.add(it) }

                itemView.findViewById<RecyclerView>(
                    R.id.hive_consent_mode_form_group_recyclerview
                )?.let { nested ->
                    for (i in 0 until nested.childCount) {
                        val child = nested.getChildAt(i)
                        child.findViewById<View>(R.id.hive_consent_mode_form_group_item_btn_check)
                            ?.let { list.add(it) }
                        child.findViewById<View>(R.id.hive_consent_mode_form_group_item_btn_meatball)
                            ?.let { list.add(it) }
                    }
                }
            }
        }

        // The bottom buttons come after all row targets, and the close button is added even when
        // it is gone.
        list.add(binding.hiveConsentModeSubButton)
        list.add(binding.hiveConsentModeMainButton)
        list.add(binding.hiveConsentModePrivacyPolicy)
        list.add(binding.hiveConsentModeButtonClose)
        return list
    }

    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[ConsentModeUi] onDestroy")
        // Reports a close only when both isCalledFinish and isRecreated return false.
        if (!isCalledFinish() && !isRecreated()) {
            onClose()
        }

        // Resetting these lets a later show open the screen again.
        isShowing = false
        launchActivity = null
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        LoggerImpl.d("[ConsentModeUi] onConfigurationChanged")
        // The activity is recreated rather than adjusted, and onCreate rebuilds the views from
        // consentModeUiModel, so the user's checks are kept.
        activity.recreate()
    }

    override fun onBackPressed(): Boolean {
        if (!isRequire) {
            onClose()
        }
        // The back press is always consumed, so with isRequire set it does nothing at all.
        return true
    }
}
